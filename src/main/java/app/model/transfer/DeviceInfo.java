/*
 * Describes the calling device: its id, app and OS versions, model and a trusted flag. It starts
 * untrusted with an empty id and app version, while osVersion and deviceModel stay null until set;
 * there are no getters.
 */
package app.model.transfer;

public class DeviceInfo {

    public String deviceId;
    public String appVersion;
    public String osVersion;
    public String deviceModel;
    public boolean trusted;

    public DeviceInfo() {
        trusted = false;
        deviceId = "";
        appVersion = "";
    }

    public void setDeviceId(String deviceId) { this.deviceId = deviceId; }
    public void setAppVersion(String appVersion) { this.appVersion = appVersion; }
    public void setOsVersion(String osVersion) { this.osVersion = osVersion; }
    public void setDeviceModel(String deviceModel) { this.deviceModel = deviceModel; }
    public void setTrusted(boolean trusted) { this.trusted = trusted; }
}
