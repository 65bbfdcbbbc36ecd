package app.model.transfer;

import java.io.Serializable;

/**
 * A key, a value and a label, such as a bank's name, masked account number and holder name.
 * All three start null.
 */
public class LabeledValue implements Serializable {

    public String key;
    public String value;
    public String label;

    public String getKey() { return key; }
    public String getValue() { return value; }
    public String getLabel() { return label; }

    public void setKey(String key) { this.key = key; }
    public void setValue(String value) { this.value = value; }
    public void setLabel(String label) { this.label = label; }
}
