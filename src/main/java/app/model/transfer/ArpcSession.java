package app.model.transfer;

import java.util.ArrayList;
import java.util.List;

/**
 * Reply to a wallet sync: the status and the credentials of its Ref. The first credential carries
 * the wallet state the app registers with its vault.
 */
public class ArpcSession extends ResultStatus {

    public List<DataItem> creds;

    public ArpcSession() {
        creds = new ArrayList<>();
    }

    public void addCred(DataItem cred) { creds.add(cred); }

    /**
     * The first credential, or null when the reply carried none.
     */
    public DataItem getData() { return creds.isEmpty() ? null : creds.get(0); }
}
