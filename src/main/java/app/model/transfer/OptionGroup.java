package app.model.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a list-account-providers request: the status and the token service providers to
 * choose from, in reply order.
 */
public class OptionGroup extends ResultStatus {

    public List<TspRecord> items;

    public OptionGroup() {
        items = new ArrayList<>();
    }

    public void addItem(TspRecord item) { items.add(item); }

    public List<TspRecord> getItems() { return items; }
}
