package app.model.transfer;

/**
 * No defaults: question, answer, nonce and salt all start null.
 */
public class ChallengeInfo {

    public String question;
    public String answer;
    public String nonce;
    public String salt;

    public ChallengeInfo() {}

    public void setNonce(String nonce) { this.nonce = nonce; }
    public void setQuestion(String question) { this.question = question; }
    public void setSalt(String salt) { this.salt = salt; }
    public void setAnswer(String answer) { this.answer = answer; }
}
