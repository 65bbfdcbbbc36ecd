package sim;

/**
 * One SIM of the device. The key is its subscription id, which picks the SIM that sends an SMS.
 */
public class SimInfo {

    private String simKey;
    private String simId;
    private String carrierName;
    private String imei;
    private String serial;

    public String getSimKey() {
        return simKey;
    }

    public void setSimKey(String simKey) {
        this.simKey = simKey;
    }

    public String getSimId() {
        return simId;
    }

    public void setSimId(String simId) {
        this.simId = simId;
    }

    public String getCarrierName() {
        return carrierName;
    }

    public void setCarrierName(String carrierName) {
        this.carrierName = carrierName;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }
}
