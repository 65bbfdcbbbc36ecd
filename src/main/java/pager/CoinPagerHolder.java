package pager;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.utils.model.Token;

import app.carousel.CoinPagerAdapter;
import app.coins.CarouselHost;
import app.viewmodel.IndexViewModel;
import session.SessionManager;

/**
 * Coins tab of the wallet: one page per coin denomination held. The page shown is handed to the
 * wallet screen as the secondary index, so its detail sheet opens on that coin.
 */
public class CoinPagerHolder extends CarouselHost {

    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        List<Token> coins = SessionManager.getInstance().getCoins();
        return new CoinPagerAdapter(getContext(), coins != null ? coins.size() : 0, getChildFragmentManager(), this);
    }

    @Override
    protected int getPagerId() {
        return R.id.vp_coins_carousel;
    }

    @Override
    protected void onPageShown(int position) {
        new ViewModelProvider(requireActivity()).get(IndexViewModel.class).setSecondaryIndex(position);
    }
}
