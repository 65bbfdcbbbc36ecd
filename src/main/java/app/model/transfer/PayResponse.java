/*
 * Serializable reply to a payment, holding a success flag, an error code, a message, an Amount,
 * two ItemLists, header ids, the payer's TransactionRecord, change tokens, a signing credential
 * and a list of DataItems. The constructor creates the Amount, both ItemLists and the data-item
 * list and sets success false with an empty code and message. orgId, msgId, payerTransaction,
 * changeTokens and signCred start null. findArpcSignature scans the data items, and toString
 * prints the scalar fields.
 */
package app.model.transfer;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class PayResponse implements Serializable {

    public boolean success;
    public String errCode;
    public String message;
    public Amount amount;
    public ItemList itemList;
    public ItemList entryList;
    public String orgId;
    public String msgId;
    public TransactionRecord payerTransaction;
    public String changeTokens;
    public String signCred;
    public List<DataItem> dataItems;

    public PayResponse() {
        success = false;
        errCode = "";
        message = "";
        amount = new Amount();
        itemList = new ItemList();
        entryList = new ItemList();
        dataItems = new ArrayList<>();
    }


    public void addDataItem(DataItem dataItem) {
        dataItems.add(dataItem);
    }

    public Amount getAmount() { return amount; }

    public ItemList getItemList() { return itemList; }

    /**
     * Returns the first item whose type equals ARPC and whose subtype equals SIGNATURE, ignoring
     * case. Items with a null type or subtype are skipped, and null comes back when none match or
     * when the public list was set to null. For a list holding (arpc, Signature) and then (ARPC,
     * SIGNATURE), the first item is returned.
     */
    public DataItem findArpcSignature() {
        if (dataItems != null) {
            for (DataItem item : dataItems) {
                if (item.getType() != null && item.getType().equalsIgnoreCase("ARPC") &&
                        item.getSubType() != null && item.getSubType().equalsIgnoreCase("SIGNATURE")) {
                    return item;
                }
            }
        }
        return null;
    }

    public String getErrCode() { return errCode; }
    public String getMessage() { return message; }
    public String getMsgId() { return msgId; }
    public ItemList getEntryList() { return entryList; }
    public TransactionRecord getPayerTransaction() { return payerTransaction; }
    public boolean isSuccess() { return success; }

    public void setChangeTokens(String changeTokens) { this.changeTokens = changeTokens; }

    public void setErrCode(String errCode) { this.errCode = errCode; }
    public void setMessage(String message) { this.message = message; }
    public void setMsgId(String msgId) { this.msgId = msgId; }
    public void setOrgId(String orgId) { this.orgId = orgId; }
    public void setSignCred(String credSign) { this.signCred = credSign; }
    public void setSuccess(boolean success) { this.success = success; }
    public void setPayerTransaction(TransactionRecord payerTxn) { this.payerTransaction = payerTxn; }


    @Override
    public String toString() {
        // Leaves out amount, both ItemLists and the data items; payerTransaction is printed
        // through its own toString, and null fields print as null.
        return "PayResponse{" +
                "status=" + success +
                ", errCode='" + errCode + '\'' +
                ", msg='" + message + '\'' +
                ", orgId='" + orgId + '\'' +
                ", msgId='" + msgId + '\'' +
                ", payerTransaction=" + payerTransaction +
                ", changeTokens='" + changeTokens + '\'' +
                ", signCred='" + signCred + '\'' +
                '}';
    }
}
