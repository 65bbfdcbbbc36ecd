/*
 * Holds a challenge question with its answer, nonce and salt, plus a phone number, user id, vpa
 * and wallet address. All of these are strings that start null and are written only through
 * setters; there are no getters, so readers go to the public fields.
 */
package app.model.transfer;

public class ChallengeInfo {

    public String question;
    public String answer;
    public String nonce;
    public String salt;
    // the user the challenge is for
    public String phoneNumber;
    public String userId;
    public String userVpa;
    public String walletAddress;

    public ChallengeInfo() {}

    public void setNonce(String nonce) { this.nonce = nonce; }
    public void setQuestion(String question) { this.question = question; }
    public void setSalt(String salt) { this.salt = salt; }
    public void setAnswer(String answer) { this.answer = answer; }
    public void setPhoneNumber(String phoneNumber) { this.phoneNumber = phoneNumber; }
    public void setUserId(String userId) { this.userId = userId; }
    public void setUserVpa(String userVpa) { this.userVpa = userVpa; }
    public void setWalletAddress(String walletAddress) { this.walletAddress = walletAddress; }
}
