/*
 * Onboarding and account steps; ordinal() values shift if the constants are reordered.
 */
package app.wallet;

public enum OnboardingStep {
    IDENTITY,
    SET_PIN,
    SET_FORGET_PIN_FULL,
    SET_FORGET_PIN_MIN,
    CHANGE_PIN,
    FULL_KYC,
    MIN_KYC,
    PAY,
    DEREGISTER,
    FORGET,
    AADHAAR,
    OTP
}
