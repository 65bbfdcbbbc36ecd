/*
 * Holds a pair of strings, first and second, read and written through plain getters and setters.
 */
package app.model;

public class DataHolder {

    public String first;

    public String second;

    public String getFirst() {
        return first;
    }

    public String getSecond() {
        return second;
    }

    public void setFirst(String first) {
        this.first = first;
    }

    public void setSecond(String second) {
        this.second = second;
    }

}
