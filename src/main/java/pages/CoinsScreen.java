package pages;

import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.utils.model.Token;

import app.coins.CarouselHost;
import app.coins2.CoinPagerAdapter;
import session.SessionManager;

/**
 * Coins tab of the unload screen: one page per coin denomination held, each swipe up picks one
 * coin to redeem to the bank.
 */
public class CoinsScreen extends CarouselHost {

    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        List<Token> held = SessionManager.getInstance().getCoins();
        return new CoinPagerAdapter(getContext(), held != null ? held.size() : 0, getChildFragmentManager(), this);
    }

    @Override
    protected int getPagerId() {
        return R.id.vp_coins_carousel;
    }
}
