package pages;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.utils.model.Token;

import app.coins.CarouselHost;
import app.coins2.DenominationPagerAdapter;
import session.SessionManager;

/**
 * Notes tab of the unload screen: one page per note denomination held, each swipe up picks one
 * note to redeem to the bank.
 */
public class NotesScreen extends CarouselHost {

    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        List<Token> held = SessionManager.getInstance().getTokens();
        return new DenominationPagerAdapter(getContext(), held != null ? held.size() : 0, getChildFragmentManager(), this);
    }

    @Override
    protected int getPagerId() {
        return R.id.vp_notes_carousel;
    }
}
