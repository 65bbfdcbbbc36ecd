package app.model;

/**
 * One row of the profile menu. ProfileAdapter reads the title with c(), the subtitle with b() and
 * the icon's drawable id with a(); the title is also what the menu dispatches on.
 */
public class ProfileItem {
    private final String title;
    private final String subtitle;
    private final int iconRes;

    public ProfileItem(String title, String subtitle, int iconRes) {
        this.title = title;
        this.subtitle = subtitle;
        this.iconRes = iconRes;
    }

    /** The icon's drawable resource id. */
    public int a() {
        return iconRes;
    }

    /** The subtitle; empty for none. */
    public String b() {
        return subtitle;
    }

    /** The title. */
    public String c() {
        return title;
    }
}
