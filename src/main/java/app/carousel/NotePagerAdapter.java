/*
 * Feeds NoteFragment pages to a ViewPager and listens to its scrolling to resize neighbouring
 * pages. New fragments start at 0.9 for page 0 and 0.7 otherwise. During a scroll both visible
 * pages are looked up by the tag FragmentPagerAdapter assigned them and rescaled linearly between
 * those two values.
 */
package app.carousel;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.elnenor.token.R;
import org.elnenor.token.utils.CarouselLinearLayout;
import org.elnenor.token.utils.ErrorLogger;

import pager.NotePagerHolder;

public class NotePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    public float currentScale;
    public Context context;
    public FragmentManager fragmentManager;
    public int count = 0;
    public NotePagerHolder holder;

    public NotePagerAdapter(Context context, int count, FragmentManager fragmentManager, NotePagerHolder holder) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.count = count;
        this.context = context;
        this.holder = holder;
    }

    @Override
    public int getCount() {
        try {
            return count * 1;
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
            return 0;
        }
    }

    @Override
    public void onPageScrolled(int i, float v, int offsetPixels) {
        // With offset v, page i gets 0.9 - 0.2v and page i + 1 gets 0.7 + 0.2v; at v = 0.25 that
        // gives 0.85 and 0.75.
        if (v >= 0.0f && v <= 1.0f) {
            try {
                final CarouselLinearLayout cur = getPageLayout(i);
                final CarouselLinearLayout next = getPageLayout(i + 1);
                cur.setScaleBoth(0.9f - 0.19999999f * v);
                next.setScaleBoth(0.7f + 0.19999999f * v);
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        }
    }

    @Override
    public void onPageSelected(int i) {
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }

    @Override
    public Fragment getItem(int position) {
        try {
            if (position == 0) {
                currentScale = 0.9f; // just for first
            } else {
                currentScale = 0.7f; // remaining small
            }
            // In-range positions pass through the modulo unchanged; a zero count raises
            // ArithmeticException, which is logged before the fragment is still created.
            position = position % count;
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
        return NoteFragment.newInstance(context , position, currentScale); // scale affects size
    }

    // requires android:id for the pagerview
    // special tag for fragment retrieval
    public final String fragmentTag(int position) {
        // Matches the tag FragmentPagerAdapter gives a page when its item id equals its position,
        // so the pager view needs a stable id.
        return "android:switcher:" + holder.viewPager.getId() + ":"
                + position;
    }

    // each fragment might throw exception ..
    public final CarouselLinearLayout getPageLayout(int position) {
        return fragmentManager.findFragmentByTag(fragmentTag(position))
                .getView().findViewById(R.id.root_container);
    }
}
