package session;

/**
 * A denomination picked on a carousel and how many of it are picked; the values of
 * SessionManager's token map.
 */
public class TokenEntry {

    private double denomination;
    private int count;

    public double getDenomination() {
        return denomination;
    }

    public void setDenomination(double denomination) {
        this.denomination = denomination;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}
