package tabs;

import androidx.fragment.app.FragmentPagerAdapter;

import org.elnenor.token.R;

import app.coins.CarouselHost;
import carousel.NotePagerAdapter;

/**
 * Notes tab of the load screen: every note denomination, each swipe up adds one note to the
 * tokens to load.
 */
public class NoteListHost extends CarouselHost {

    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        return new NotePagerAdapter(getContext(), getChildFragmentManager(), this);
    }

    @Override
    protected int getPagerId() {
        return R.id.vp_notes_carousel;
    }
}
