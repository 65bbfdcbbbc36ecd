package masking;

/**
 * Masking of account numbers, phone numbers and VPAs.
 */
public class MaskUtils {

    /**
     * Pads text on the left with maskChars up to length characters, e.g. ("1234", 10, "X") gives
     * "XXXXXX1234". Text already that long comes back as it is.
     */
    public static String mask(String text, int length, String maskChars) {
        StringBuilder masked = new StringBuilder();
        while (masked.length() + text.length() < length) {
            masked.append(maskChars);
        }
        return masked.append(text).toString();
    }
}
