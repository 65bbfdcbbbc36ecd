package app.model.transfer;

/**
 * The user details of a registration request: title holds the user's name, subtitle the phone
 * number and url the wallet type. code is sent by nobody.
 */
public class MerchantInfo2 {

    public String title;
    public String subtitle;
    public String code;
    public String url;

    public String getTitle() { return title; }
    public String getSubtitle() { return subtitle; }
    public String getUrl() { return url; }

    public void setTitle(String title) { this.title = title; }
    public void setSubtitle(String subtitle) { this.subtitle = subtitle; }
    public void setCode(String code) { this.code = code; }
    public void setUrl(String url) { this.url = url; }
}
