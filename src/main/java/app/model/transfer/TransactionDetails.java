package app.model.transfer;

import java.io.Serializable;

/**
 * The device block of every request. DeviceInfo fills it once with the device's data, and
 * RequestBuilder.fillDeviceInfo copies each non-null field into its Tag: payerName to DEVICEID,
 * payeeName to GEOCODE, amount to LOCATION, currency to IP, remarks to TYPE, status to ID,
 * timestamp to OS, channel to APP, reference to CAPABILITY, mode to ISP, orderId to OSVERSION,
 * note to MANUFACTURER, message to MODEL, terminal to PACKAGENAME and token to MVERSION. region is
 * kept but not sent. All fields start null.
 */
public class TransactionDetails implements Serializable {

    public String payerName;
    public String payeeName;
    public String amount;
    public String currency;
    public String remarks;
    public String status;
    public String timestamp;
    public String channel;
    public String reference;
    public String orderId;
    public String note;
    public String message;
    public String terminal;
    public String region;
    public String token;
    public String mode;

    public String getPayerName() { return payerName; }
    public String getPayeeName() { return payeeName; }
    public String getAmount() { return amount; }
    public String getCurrency() { return currency; }
    public String getRemarks() { return remarks; }
    public String getStatus() { return status; }
    public String getTimestamp() { return timestamp; }
    public String getChannel() { return channel; }
    public String getReference() { return reference; }
    public String getOrderId() { return orderId; }
    public String getNote() { return note; }
    public String getMessage() { return message; }
    public String getTerminal() { return terminal; }
    public String getToken() { return token; }
    public String getMode() { return mode; }

    public void setPayerName(String payerName) { this.payerName = payerName; }
    public void setPayeeName(String payeeName) { this.payeeName = payeeName; }
    public void setAmount(String amount) { this.amount = amount; }
    public void setCurrency(String currency) { this.currency = currency; }
    public void setRemarks(String remarks) { this.remarks = remarks; }
    public void setStatus(String status) { this.status = status; }
    public void setTimestamp(String timestamp) { this.timestamp = timestamp; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setReference(String reference) { this.reference = reference; }
    public void setOrderId(String orderId) { this.orderId = orderId; }
    public void setNote(String note) { this.note = note; }
    public void setMessage(String message) { this.message = message; }
    public void setTerminal(String terminal) { this.terminal = terminal; }
    public void setRegion(String region) { this.region = region; }
    public void setToken(String token) { this.token = token; }
    public void setMode(String mode) { this.mode = mode; }
}
