package org.elnenor.token.network.model;

/**
 * A dispute to raise: the user, the disputed transaction, what the dispute is about, its title
 * and the user's remarks. All five are sent and must be non-null.
 */
public class DisputeDetails {

    public String userId;
    public String txnId;
    public String disputeOf;
    public String disputeTitle;
    public String remarks;

    public DisputeDetails(String userId, String txnId, String disputeOf, String disputeTitle, String remarks) {
        this.userId = userId;
        this.txnId = txnId;
        this.disputeOf = disputeOf;
        this.disputeTitle = disputeTitle;
        this.remarks = remarks;
    }

    public String getUserId() { return userId; }

    public String getTxnId() { return txnId; }

    public String getDisputeOf() { return disputeOf; }

    public String getDisputeTitle() { return disputeTitle; }

    public String getRemarks() { return remarks; }
}
