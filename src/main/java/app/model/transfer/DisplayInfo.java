package app.model.transfer;

/**
 * Reply to a device-binding (create device) request. title and body are the keyword and the text
 * of the SMS the device sends, subtitle the binding token, and tag the number the SMS goes to.
 * The other values are kept as sent.
 */
public class DisplayInfo extends ResultStatus {

    public String id;
    public String title;
    public String body;
    public String subtitle;
    public String tag;
    public String expiresIn;
    public String verified;
    public String priority;
    public String channel;
    public String to;

    public String getTitle() { return title; }
    public String getBody() { return body; }
    public String getSubtitle() { return subtitle; }
    public String getTag() { return tag; }

    public void setId(String id) { this.id = id; }
    public void setTitle(String title) { this.title = title; }
    public void setBody(String body) { this.body = body; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setTag(String tag) { this.tag = tag; }
    public void setExpiresIn(String expiresIn) { this.expiresIn = expiresIn; }
    public void setVerified(String verified) { this.verified = verified; }
    public void setPriority(String priority) { this.priority = priority; }
    public void setChannel(String channel) { this.channel = channel; }
    public void setTo(String to) { this.to = to; }
}
