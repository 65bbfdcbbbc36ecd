/*
 * Feeds NoteCounterFragment pages to the ViewPager held by a NotesScreen and, as that pager's page
 * change listener, resizes pages while the user drags. Each page fragment gets its position and a
 * starting scale from getItem. During scrolling the live page layouts are looked up in the
 * FragmentManager under the tag FragmentPagerAdapter assigns to its fragments.
 */
package app.coins2;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.elnenor.token.R;
import org.elnenor.token.utils.CarouselLinearLayout;
import org.elnenor.token.utils.ErrorLogger;

import pages.NotesScreen;

public class DenominationPagerAdapter extends FragmentPagerAdapter
        implements
        ViewPager.OnPageChangeListener {
    public NotesScreen viewModel;
    public int count = 0;
    public float pageScale;
    public Context context;
    public FragmentManager fragmentManager;

    public DenominationPagerAdapter(Context context, int screenWidth, FragmentManager fm
            , NotesScreen viewModel) {
        super(fm);
        this.fragmentManager = fm;
        // The number of pages is whatever value the caller passes as screenWidth.
        this.count = screenWidth;
        this.context = context;
        this.viewModel = viewModel;
    }

    @Override
    public int getCount() {
        int i = 0;
        try {
            i = count * 1;
        } catch (NullPointerException e) {
            ErrorLogger.getInstance().logException(e);
        }
        return i;
    }

    @Override
    public void onPageScrolled(int currentPage, float positionOffset, int
            positionOffsetPixels) {
        // As the offset goes from 0 to 1 the current page scales from 0.9 down to 0.7 and the next
        // from 0.7 up to 0.9; at offset 0.25 they are 0.85 and 0.75. The previous page stays at
        // 0.7.
        if (positionOffset >= 0f && positionOffset <= 1f) {
            try {
                CarouselLinearLayout cur = findPageLayout(currentPage);
                CarouselLinearLayout next = findPageLayout(currentPage + 1);

                if (currentPage > 0) {
                    CarouselLinearLayout before = findPageLayout(currentPage - 1);
                    before.setScaleBoth(0.7f);
                }
                cur.setScaleBoth(0.9f - (0.19999999f * positionOffset));
                next.setScaleBoth(0.7f + 0.19999999f * positionOffset);
            } catch (NullPointerException e) {
                ErrorLogger.getInstance().logException(e);
            }

        }
    }


    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageSelected(int position) {
    }

    @Override
    public Fragment getItem(int pos) {

        try {
            // Page 0 opens at the larger 0.9 scale and every other page at 0.7.
            if (pos == 0) {
                this.pageScale = 0.9f;
            } else {
                this.pageScale = 0.7f;
            }
            pos = pos % count;
        } catch (NullPointerException e) {
            ErrorLogger.getInstance().logException(e);
        }
        return NoteCounterFragment.newInstance(context, pos, pageScale);
    }

    /**
     * @param position current position of fragment
     * @return tag of page
     */
    public final String buildTag(int position) {
        // Same tag FragmentPagerAdapter gives the fragments it adds for a pager with this id,
        // which findPageLayout relies on.
        return "android:switcher:" + this.viewModel.viewPager.getId() + ":" + position;

    }


    /**
     * @param position position of fragment
     * @return layout of fragment
     */
    public final CarouselLinearLayout findPageLayout(int position) {
        return ((CarouselLinearLayout) fragmentManager.findFragmentByTag(buildTag(position)).getView()
                .findViewById(R.id.root_container));
    }
}
