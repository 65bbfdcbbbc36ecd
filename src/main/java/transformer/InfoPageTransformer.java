package transformer;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.viewpager2.widget.ViewPager2;

/**
 * Fades and shrinks the intro pages as they slide: the page in the centre (position 0) is shown
 * fully, a page one width away (position -1 or 1) is transparent and at 85% size. Pages further
 * away are hidden.
 */
public class InfoPageTransformer implements ViewPager2.PageTransformer {

    private static final float MIN_SCALE = 0.85f;

    @Override
    public void transformPage(@NonNull View page, float position) {
        if (position <= -1f || position >= 1f) {
            page.setAlpha(0f);
            return;
        }
        float distance = Math.abs(position);
        float scale = 1f - (1f - MIN_SCALE) * distance;
        page.setAlpha(1f - distance);
        page.setScaleX(scale);
        page.setScaleY(scale);
    }
}
