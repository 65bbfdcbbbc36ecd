package model;

import app.model.transfer.Amount;
import app.model.transfer.ResultStatus;

/**
 * Reply to a wallet-recovery request: the status, the recovered user's details, the wallet
 * amount, and the TOKEN, SIGN or CODE credential. The amount starts empty and is filled in place.
 */
public class WalletRecoverResponse extends ResultStatus {

    public String name;
    public String userId;
    public String walletAddress;
    public String vpa;
    public String mobile;
    public String kycType;
    public String accountLinkId;
    public String token;
    public String sign;
    public String code;
    public Amount amount;

    public WalletRecoverResponse() {
        amount = new Amount();
    }

    public Amount getAmount() { return amount; }

    public void setName(String name) { this.name = name; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setWalletAddress(String walletAddress) { this.walletAddress = walletAddress; }
    public void setVpa(String vpa) { this.vpa = vpa; }
    public void setMobile(String mobile) { this.mobile = mobile; }
    public void setKycType(String kycType) { this.kycType = kycType; }
    public void setAccountLinkId(String accountLinkId) { this.accountLinkId = accountLinkId; }
    public void setToken(String token) { this.token = token; }
    public void setSign(String sign) { this.sign = sign; }
    public void setCode(String code) { this.code = code; }
}
