/*
 * Holds one string value, which is null until setValue runs.
 */
package app.model.transfer;

public class TextValue {

    public String value;

    public TextValue() {}

    public String getValue() {return value;}

    public void setValue(String value) {this.value = value;}
}
