/*
 * Holds a mutable pair of label and value strings, with a copy constructor that takes both fields
 * from another pair.
 */
package wallet.model;

public class LabelPair {
    public String label;
    public String value;

    /**
     * Copies the references; strings are immutable, so the copy is independent.
     */
    public LabelPair(LabelPair labelPair){
        label = labelPair.label;
        value = labelPair.value;
    }
    public LabelPair(String label, String value) {
        this.label = label;
        this.value = value;
    }

    /**
     * Get the value
     * @return string
     */
    public String getValue() {
        return value;
    }

    /**
     * Get the label
     * @return string
     */
    public String getLabel() {
            return label;
    }
}
