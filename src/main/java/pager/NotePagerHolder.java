package pager;

import androidx.fragment.app.FragmentPagerAdapter;
import androidx.lifecycle.ViewModelProvider;

import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.utils.model.Token;

import app.carousel.NotePagerAdapter;
import app.coins.CarouselHost;
import app.viewmodel.IndexViewModel;
import session.SessionManager;

/**
 * Notes tab of the wallet: one page per note denomination held. The page shown is handed to the
 * wallet screen as the primary index, so its detail sheet opens on that denomination.
 */
public class NotePagerHolder extends CarouselHost {

    @Override
    protected FragmentPagerAdapter createPagerAdapter() {
        List<Token> notes = SessionManager.getInstance().getTokens();
        return new NotePagerAdapter(getContext(), notes != null ? notes.size() : 0, getChildFragmentManager(), this);
    }

    @Override
    protected int getPagerId() {
        return R.id.vp_notes_carousel;
    }

    @Override
    protected void onPageShown(int position) {
        new ViewModelProvider(requireActivity()).get(IndexViewModel.class).setPrimaryIndex(position);
    }
}
