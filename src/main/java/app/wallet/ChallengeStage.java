/*
 * Stage names for a three-step challenge flow, as lowercase strings.
 */
package app.wallet;

public interface ChallengeStage {
    String initialStage = "initial";
    String challengeStage = "challenge";
    String rotateStage = "rotate";
}
