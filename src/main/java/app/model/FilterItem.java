package app.model;

/**
 * One transaction type in the history filter sheet: its label and whether it is the chosen one.
 * FilterAdapter reads the label with a() and the choice with b().
 */
public class FilterItem {
    private final String label;
    private boolean selected;

    public FilterItem(String label, boolean selected) {
        this.label = label;
        this.selected = selected;
    }

    /** The label shown on the row. */
    public String a() {
        return label;
    }

    /** Whether this row is the chosen filter. */
    public boolean b() {
        return selected;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
