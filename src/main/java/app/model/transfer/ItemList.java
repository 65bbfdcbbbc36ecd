/*
 * Serializable wrapper for a ValueCount list; getItems returns the list made in the constructor,
 * so callers add entries through it.
 */
package app.model.transfer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ItemList implements Serializable {

    public ArrayList<ValueCount> items;

    public ItemList() {
        items = new ArrayList<>();
    }

    public List<ValueCount> getItems() {
        return items;
    }
}
