/*
 * Immutable name-and-number pair: both fields are set once by the constructor, never checked for
 * null, and only read afterwards.
 */
package contacts;

/**
 * A phone contact: display name and number.
 */
public class ContactItem {

    private final String name;
    private final String number;

    public ContactItem(String name, String number) {
        this.name = name;
        this.number = number;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }
}
