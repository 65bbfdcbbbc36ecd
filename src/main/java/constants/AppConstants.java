package constants;

/**
 * App-wide settings.
 */
public class AppConstants {

    /**
     * Window setting applied when MainActivity starts: true keeps the wallet's screens out of
     * screenshots and the recents view (FLAG_SECURE).
     */
    public static final boolean DEFAULT_SETTING = true;
}
