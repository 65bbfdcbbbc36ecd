/*
 * Wraps a mutable list of LabelPair entries; list stays null until setList is called.
 */
package wallet.model;

import java.util.ArrayList;

public class PairList {

    public ArrayList<LabelPair> list;

    public ArrayList<LabelPair> getList() {
        return list;
    }

    public void setList(ArrayList<LabelPair> list) {
        this.list = list;
    }
}
