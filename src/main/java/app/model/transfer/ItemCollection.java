package app.model.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a get-all-disputes request: the status and one ExtraInfo per dispute, in reply order.
 */
public class ItemCollection extends ResultStatus {

    public List<ExtraInfo> items;

    public ItemCollection() {
        items = new ArrayList<>();
    }

    public void addItem(ExtraInfo item) { items.add(item); }

    public List<ExtraInfo> getItems() { return items; }
}
