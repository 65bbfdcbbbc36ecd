/*
 * Supplies CoinFragment pages to a ViewPager and, as its scroll listener, enlarges the incoming
 * page while shrinking the outgoing one. getItem gives each fragment a starting scale of 0.9 for
 * the first page and 0.7 for the rest. onPageScrolled later finds live pages through the tag
 * FragmentPagerAdapter gives them and interpolates between those same two sizes.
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

import pager.CoinPagerHolder;

public class CoinPagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {
    public float currentScale;
    public Context context;
    public FragmentManager fragmentManager;
    public int count = 0;
    public CoinPagerHolder holder;

    public CoinPagerAdapter(Context context, int count, FragmentManager fragmentManager, CoinPagerHolder holder) {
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
        // v is the offset toward page i + 1: at v = 0.5 both pages get 0.8, and at v = 1 the
        // current page reaches 0.7 while the next reaches 0.9, so the two swap sizes.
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
    public void onPageSelected(int position) {
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public Fragment getItem(int position) {
        try {
            if (position == 0) {
                currentScale = 0.9f; // just for first
            } else {
                currentScale = 0.7f; // remaining small
            }
            // The modulo leaves in-range positions unchanged; a zero count throws
            // ArithmeticException, which is logged, and the position is passed on as it came.
            position = position % count;
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
        return CoinFragment.newInstance(context , position, currentScale); // scale affects size
    }

    // requires android:id for the pagerview
    // special tag for fragment retrieval
    public final String fragmentTag(int position) {
        return "android:switcher:" + holder.viewPager.getId() + ":"
                + position;
    }

    // each fragment might throw exception ..
    public final CarouselLinearLayout getPageLayout(int position) {
        return fragmentManager.findFragmentByTag(fragmentTag(position))
                .getView().findViewById(R.id.root_container);
    }

}
