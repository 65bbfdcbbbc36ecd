/*
 * Plain data holder for a login message, with five string fields and matching accessors; XStream
 * uses the alias LoginApp as its XML element name.
 */
package landenex.cbdc.web.vo;

import com.thoughtworks.xstream.annotations.XStreamAlias;

@XStreamAlias("LoginApp")
public class LoginApp {

	public String phone;
	public String appPin;
	public String msgid;
	public String token;
	public String deviceId;
	/**
	 * The accessors only read and write fields, with no validation or trimming.
	 */
	public String getAppPin() {
		return appPin;
	}

	public String getDeviceId() {
		return deviceId;
	}

	public String getMsgid() {
		return msgid;
	}

	public String getPhone() {
		return phone;
	}

	public String getToken() {
		return token;
	}

	public void setAppPin(String appPin) {
		this.appPin = appPin;
	}

	public void setDeviceId(String deviceId) {
		this.deviceId = deviceId;
	}

	public void setMsgid(String msgid) {
		this.msgid = msgid;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setToken(String token) {
		this.token = token;
	}
}
