package tabs;

import androidx.fragment.app.FragmentPagerAdapter;

import org.elnenor.token.R;

import app.coins.CarouselHost;
import carousel.CoinPagerAdapter;

/**
 * Coins tab of the load screen: every coin denomination, each swipe up adds one coin to the
 * tokens to load.
 */
public class CoinListHost extends CarouselHost {

    // One page per coin a wallet can load: 0.50 and 1.00
    public static int itemCount = 2;

    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        return new CoinPagerAdapter(getContext(), getChildFragmentManager(), this);
    }

    @Override
    protected int getPagerId() {
        return R.id.vp_coins_carousel;
    }
}
