package carousel;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.utils.model.Token;

import app.coins.CarouselHost;
import app.carousel2.CoinCarouselAdapter;
import session.SessionManager;

/**
 * Coins tab of the send screen: one page per coin denomination held, each swipe up takes one
 * coin for the payment. The pages live in the send screen's fragment manager, so their parent is
 * the send screen.
 */
public class CoinCarouselHost extends CarouselHost {

    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        List<Token> held = SessionManager.getInstance().getCoins();
        return new CoinCarouselAdapter(getContext(), held != null ? held.size() : 0, getParentFragmentManager(), this);
    }

    @Override
    protected int getPagerId() {
        return R.id.vp_coins_carousel;
    }
}
