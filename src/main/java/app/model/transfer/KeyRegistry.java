package app.model.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a ListKeys, GetToken or GetWalletKey request: the status and the keys the server
 * handed out, in reply order.
 */
public class KeyRegistry extends ResultStatus {

    public List<KeyRecord> keys;

    public KeyRegistry() {
        keys = new ArrayList<>();
    }

    public void addKey(KeyRecord key) { keys.add(key); }

    public List<KeyRecord> getKeys() { return keys; }
}
