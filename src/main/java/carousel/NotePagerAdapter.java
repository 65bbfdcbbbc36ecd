/*
 * Feeds eight NoteFragment pages to a ViewPager and, as its page listener, resizes pages during
 * scrolling so the focused page looks larger. getItem gives page 0 a starting scale of 0.9 and the
 * others 0.7. onPageScrolled blends current and next page between those sizes. Pages are found
 * through the fragment manager by their pager tag.
 */
package carousel;

import android.content.Context;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import org.elnenor.token.R;
import org.elnenor.token.utils.CarouselLinearLayout;
import org.elnenor.token.utils.ErrorLogger;
import tabs.NoteListHost;

/**
 * NotePagerAdapter class is used to add scrolling functionality onto layout
 */
@SuppressWarnings("deprecation")
public class NotePagerAdapter extends FragmentPagerAdapter implements ViewPager.OnPageChangeListener
{
    public Context context;
    public FragmentManager fragmentManager;
    public float scale;
    public NoteListHost host;

    public NotePagerAdapter(Context cont, FragmentManager fm, NoteListHost host)
    {
        super(fm);
        fragmentManager = fm;
        context = cont;
        this.host = host;
    }

    @Override
    public int getCount()
    {
        // One page per note denomination
        return 8;
    }

    @Override
    public void onPageScrolled(int i, float v, int i1)
    {
        if (v >= 0 && v <= 1)
        {
            try
            {
                CarouselLinearLayout cur = getPageLayout(i);
                CarouselLinearLayout next = getPageLayout(i + 1);

                // Keep the previous page small, grow the next one and shrink the current one as the pager scrolls
                if(i > 0)
                {
                    CarouselLinearLayout previous = getPageLayout(i-1);
                    // Resetting the page behind the current one to 0.7 on each scroll frame keeps
                    // it at side size.
                    previous.setScaleBoth(0.7f);
                }

                // At offset 0.5 both pages sit near 0.8, midway between the 0.9 focus size and the
                // 0.7 side size.
                cur.setScaleBoth(0.9f - 0.19999999f * v);
                next.setScaleBoth(0.7f + 0.19999999f * v);
            }
            catch (NullPointerException e)
            {
                // A page with no fragment or view yet, or one past the last page, throws in its
                // lookup; the error is logged and this frame's rescale stops.
                ErrorLogger.getInstance().logException(e);
            }
        }
    }

    @Override
    public void onPageSelected(int i)
    {

    }

    @Override
    public void onPageScrollStateChanged(int i)
    {

    }

    @Override
    public Fragment getItem(int i)
    {
        try
        {
            if (i == 0)
            {
                // Scale is a field overwritten on each call; only the first page starts at focus
                // size.
                scale = 0.9f;
            }
            else
            {
                scale = 0.7f;
            }

            // Keeps the index within the eight denominations: position 9 would map to 1.
            i = i % 8;
        }
        catch (NullPointerException e)
        {
            ErrorLogger.getInstance().logException(e);
        }
        return NoteFragment.newInstance(context, i , scale);
    }

    // Tag under which the pager adapter registers the page fragment at this position
    public final String getFragmentTag(int position)
    {
        return "android:switcher:" + host.viewPager.getId() + ":" + position;
    }

    public final CarouselLinearLayout getPageLayout(int i)
    {
        // Throws NullPointerException when no fragment holds that tag or it has no view yet;
        // onPageScrolled depends on catching this.
        return (CarouselLinearLayout) fragmentManager.findFragmentByTag(getFragmentTag(i)).getView().findViewById(R.id.root_container);
    }
}
