package app.coins;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * A notes or coins tab: a ViewPager with one page per denomination. The page adapter is also the
 * pager's page-change listener, so it scales the pages next to the current one while scrolling.
 */
public abstract class CarouselHost extends Fragment {

    // The page adapters read its id to build the tags of their pages
    public ViewPager viewPager;

    /**
     * The page adapter of this tab. It must implement ViewPager.OnPageChangeListener.
     */
    protected abstract FragmentPagerAdapter createPagerAdapter();

    /**
     * Id of the pager view; the notes and coins tabs of one screen use different ids.
     */
    protected abstract int getPagerId();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        viewPager = new ViewPager(requireContext());
        viewPager.setId(getPagerId());
        // Keeps the neighbouring pages built, so the adapter can find and scale them
        viewPager.setOffscreenPageLimit(3);
        return viewPager;
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        FragmentPagerAdapter adapter = createPagerAdapter();
        viewPager.setAdapter(adapter);
        viewPager.addOnPageChangeListener((ViewPager.OnPageChangeListener) adapter);
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                onPageShown(position);
            }
        });
    }

    /**
     * Called with the position of the page the pager settles on; tabs that pass it on override
     * this.
     */
    protected void onPageShown(int position) {
    }
}
