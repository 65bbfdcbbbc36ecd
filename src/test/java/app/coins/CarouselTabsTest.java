package app.coins;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;
import java.util.HashMap;

import org.elnenor.token.utils.model.Token;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.coins2.NoteCounterFragment;
import app.viewmodel.IndexViewModel;
import carousel.CoinFragment;
import carousel.NoteFragment;
import pager.NotePagerHolder;
import pages.NotesScreen;
import session.SessionManager;
import tabs.CoinListHost;
import tabs.NoteListHost;
import viewmodel.BalanceViewModel;

/**
 * The notes and coins tabs of the load, unload and wallet screens: what is swiped on a page
 * reaches the session's token map and the amount the screen shows, and the wallet's page is
 * handed on as the index its detail sheet opens at.
 */
@RunWith(RobolectricTestRunner.class)
public class CarouselTabsTest {

    private AppCompatActivity activity;

    @Before
    public void setUp() {
        // The phone plays the swipe sounds; here every sound file is a playable clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SessionManager.getInstance().setTokenMap(new HashMap<>());
        SessionManager.getInstance().setBalance(0);
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
    }

    // Shows the tab and returns its page at position
    private Fragment page(CarouselHost host, int position) {
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, host).commitNow();
        host.viewPager.measure(1080, 1920);
        host.viewPager.layout(0, 0, 1080, 1920);
        shadowOf(Looper.getMainLooper()).idle();
        return host.getChildFragmentManager().findFragmentByTag("android:switcher:" + host.viewPager.getId() + ":" + position);
    }

    private double shownAmount() {
        return new ViewModelProvider(activity).get(BalanceViewModel.class).getEventBus().getValue();
    }

    @Test
    public void loadTabsAddTheSwipedNotesAndCoins() {
        NoteFragment two = (NoteFragment) page(new NoteListHost(), 0);
        two.updateNoteCount(0, true, two.getView());
        two.updateNoteCount(0, true, two.getView());
        two.updateNoteCount(0, false, two.getView());
        CoinFragment half = (CoinFragment) page(new CoinListHost(), 0);
        half.updateCoinCount(0, true, half.getView());

        assertEquals(1, SessionManager.getInstance().getTokenMap().get("token_2.0").getCount());
        assertEquals(1, SessionManager.getInstance().getTokenMap().get("token_0.5").getCount());
        assertEquals(2.5, shownAmount(), 0.001);
    }

    @Test
    public void unloadTabTakesNoMoreNotesThanHeld() {
        SessionManager.getInstance().setTokens(Arrays.asList(new Token(500.0, 2, Arrays.asList("A1", "A2"))));
        NoteCounterFragment note = (NoteCounterFragment) page(new NotesScreen(), 0);
        for (int i = 0; i < 3; i++) {
            NoteCounterFragment.onNoteTouched(note, 0, true, note.getView());
        }

        assertEquals(2, SessionManager.getInstance().getTokenMap().get("token_500.0").getCount());
        assertEquals(1000.0, shownAmount(), 0.001);
    }

    @Test
    public void walletTabHandsOnThePageShown() {
        SessionManager.getInstance().setTokens(Arrays.asList(new Token(10.0, 1), new Token(100.0, 3)));
        NotePagerHolder notes = new NotePagerHolder();
        page(notes, 0);
        notes.viewPager.setCurrentItem(1);

        assertEquals(Integer.valueOf(1), new ViewModelProvider(activity).get(IndexViewModel.class).getPrimaryIndex().getValue());
    }
}
