/*
 * Feeds note pages to a ViewPager and, listening to its scrolling, blends page sizes. The page
 * being left shrinks from 0.9 to 0.7 while the next one grows from 0.7 to 0.9. Pages are
 * NotesFragment instances created with a starting scale. During scrolling their root layouts are
 * found again by the fragment tags the pager's manager uses, which are built from host.viewPager's
 * id.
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

import carousel.NotesCarouselHost;

@SuppressWarnings("deprecation")
public class ScaledCarouselAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener {

    public int pageCount = 0;
    public FragmentManager fragmentManager;
    /**
     * Overwritten by each getItem call; it only carries the starting scale into the new fragment.
     */
    public float scale;
    public Context context;
    public NotesCarouselHost host;

    public ScaledCarouselAdapter(Context context, int pageCount, FragmentManager fragmentManager, NotesCarouselHost host) {
        super(fragmentManager);
        this.fragmentManager = fragmentManager;
        this.pageCount = pageCount;
        this.context = context;
        this.host = host;
    }

    @Override
    public int getCount() {
        return 1 * (pageCount);
    }

    @Override
    public Fragment getItem(int position) {

        try {
            // The first page starts at the focused size, and every other page starts at the
            // resting size.
            if (position == 0)
                scale = 0.9f;
            else
                scale = 0.7f;
            // A zero pageCount makes the modulo throw; the exception is logged and the position is
            // passed on unchanged.
            position = position % (pageCount);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }

        return NotesFragment.newInstance(context, position, scale);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        if (positionOffset >= 0f && positionOffset <= 1f) {

            try {
                // Throws if a page has no fragment or view yet, for example the page after the
                // last one. The catch logs it, and every page keeps its previous scale for that
                // callback.
                CarouselLinearLayout cur = pageAt(position);
                CarouselLinearLayout next = pageAt(position + 1);

                // The page behind the current one is held at the resting size of 0.7.
                if (position > 0) {
                    CarouselLinearLayout prev = pageAt(position - 1);
                    prev.setScaleBoth(0.7f);
                }

                // At an offset of 0.25 the current page is 0.9 − 0.05 = 0.85 and the next is 0.7 +
                // 0.05 = 0.75.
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
        // Uses the tag pattern FragmentPagerAdapter gives each fragment, with the position as the
        // default item id.
        return ("android:switcher:" + host.viewPager.getId() + ":" + pageNumber);

    }
}
