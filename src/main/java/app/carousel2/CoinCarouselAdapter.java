/*
 * Supplies coin pages to a ViewPager and, as its page-change listener, resizes pages while the
 * user drags, so the page in focus moves toward 0.9 scale and its neighbour toward 0.7. getItem
 * builds each CoinFragment with a starting scale. onPageScrolled later finds those fragments' root
 * layouts through the tags the pager's fragment manager gives them. That lookup needs
 * host.viewPager to be set and to have its id.
 */
package app.carousel2;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.elnenor.token.R;
import org.elnenor.token.utils.CarouselLinearLayout;
import org.elnenor.token.utils.ErrorLogger;

import carousel.CoinCarouselHost;

@SuppressWarnings("deprecation")
public class CoinCarouselAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public int pageCount = 0;
    public FragmentManager fragmentManager;
    /**
     * Last scale chosen in getItem; every call overwrites it, and it only feeds the new fragment's
     * arguments.
     */
    public float scale;
    public Context context;
    public CoinCarouselHost host;

    public CoinCarouselAdapter(Context context, int pageCount, FragmentManager fragmentManager, CoinCarouselHost host) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.pageCount = pageCount;
        this.context = context;
        this.host = host;
    }

    @Override
    public int getCount() {
        return 1 * pageCount;
    }

    @Override
    public Fragment getItem(int position) {

        try {
            // Only page 0 starts enlarged, since it is the page shown first; every other page
            // starts at the resting size.
            if (position == 0)
                scale = 0.9f;
            else
                scale = 0.7f;
            // With pageCount zero the modulo throws ArithmeticException, which is logged, and the
            // unchanged position is still passed on.
            position = position % (pageCount);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }

        return CoinFragment.newInstance(context, position, scale);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset >= 0f && positionOffset <= 1f) {

            try {
                // If any page looked up here has no fragment or view yet, such as the page after
                // the last one, the lookup throws. The catch logs it, and no page is rescaled in
                // that callback.
                CarouselLinearLayout cur = pageAt(position);
                CarouselLinearLayout next = pageAt(position + 1);

                if (position > 0) {
                    CarouselLinearLayout prev = pageAt(position - 1);
                    prev.setScaleBoth(0.7f);
                }

                // The offset runs from 0 to 1 across a drag, so at 0.5 the current page is 0.9 −
                // 0.1 ≈ 0.8 and the next is 0.7 + 0.1 ≈ 0.8, meeting halfway.
                cur.setScaleBoth(0.9f - (0.19999999f * positionOffset));
                next.setScaleBoth(0.7f + (0.19999999f * positionOffset));
            } catch (Exception e) {
                ErrorLogger.getInstance().logException(e);
            }
        }
    }

    @Override
    public void onPageSelected(int i) {
    }

    public final CarouselLinearLayout pageAt(int position) {
        Fragment fragment = fragmentManager.findFragmentByTag(tagFor(position));
        View view = fragment.getView();
        return view.findViewById(R.id.root_container);
    }

    public final String tagFor(int pageNumber) {
        // Follows the tag pattern FragmentPagerAdapter gives its fragments, with the position as
        // the default item id, so pageAt finds the pages this adapter created.
        return ("android:switcher:" + host.viewPager.getId() + ":" + pageNumber);
    }
}
