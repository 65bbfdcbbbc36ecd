package landenex.cbdc.web.vo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * Request VO for setting the app passcode at registration, with the same fields as LoginApp;
 * XStream writes it as a RegCustomer element whose children are the field names.
 */
@XStreamAlias("RegCustomer")
public class RegCustomer {
    public String phone;
    public String appPin;
    public String msgid;
    public String token;
    public String deviceId;

    public String getAppPin() {
        return appPin;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setAppPin(String appPin) {
        this.appPin = appPin;
    }

    public void setMsgid(String msgid) {
        this.msgid = msgid;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }
}
