/*
 * Reply built on ResultStatus that carries descriptive fields (subject, detail, category, note,
 * tag, rank and group name) and, in a second block, the fields of a dispute. Its constructor
 * assigns nothing beyond what ResultStatus sets, so success is false, errCode and message are
 * empty, and every field declared here starts null. Several fields have setters but no getters,
 * detail, txnId, amount, disputeOf and time among them, so readers use the public fields.
 */
package app.model.transfer;

import java.io.Serializable;

public class ExtraInfo extends ResultStatus implements Serializable {


    public String subject;
    public String detail;
    public String category;
    public String note;
    public String tag;
    public String rank;
    public String groupName;

    // the dispute, as a reply describes it
    public String disputeId;
    public String txnId;
    public String amount;
    public String disputeStatus;
    public String resolutionMessage;
    public String disputeOf;
    public String time;


    /**
     * The empty body still runs the ResultStatus constructor first, and that is what makes errCode
     * and message empty rather than null.
     */
    public ExtraInfo() {}

    public String getCategory() { return category; }

    public String getSubject() { return subject; }

    public String getRank() { return rank; }

    public String getNote() { return note; }

    public String getGroupName() { return groupName; }

    public String getTag() { return tag; }

    public void setCategory(String category) { this.category = category; }

    public void setSubject(String subject) { this.subject = subject; }

    public void setRank(String rank) { this.rank = rank; }

    public void setNote(String note) { this.note = note; }

    public void setGroupName(String groupName) { this.groupName = groupName; }

    public void setTag(String tag) { this.tag = tag; }

    public void setDetail(String detail) { this.detail = detail; }

    public String getDisputeId() { return disputeId; }

    public String getDisputeStatus() { return disputeStatus; }

    public String getResolutionMessage() { return resolutionMessage; }

    public void setDisputeId(String disputeId) { this.disputeId = disputeId; }

    public void setTxnId(String txnId) { this.txnId = txnId; }

    public void setAmount(String amount) { this.amount = amount; }

    public void setDisputeStatus(String disputeStatus) { this.disputeStatus = disputeStatus; }

    public void setResolutionMessage(String resolutionMessage) { this.resolutionMessage = resolutionMessage; }

    public void setDisputeOf(String disputeOf) { this.disputeOf = disputeOf; }

    public void setTime(String time) { this.time = time; }
}
