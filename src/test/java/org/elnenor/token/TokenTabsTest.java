package org.elnenor.token;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.Arrays;

import org.elnenor.token.loadtoken.LoadTokenFragment2;
import org.elnenor.token.sendtoken.SendTokenFragment;
import org.elnenor.token.unloadtoken.UnloadTokenFragment2;
import org.elnenor.token.utils.model.Token;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.carousel2.NotesFragment;
import app.coins.CarouselHost;
import app.coins2.NoteCounterFragment;
import app.model.transfer.TxnDetails;
import app.viewmodel.IndexViewModel;
import carousel.NoteFragment;
import session.SessionManager;
import tsp.TspServer;
import wallet.UserWalletFragment;

/**
 * The notes tab of each token screen: a note swiped up on its page reaches the screen's amount
 * field and the tokens the screen sends (the session's token map for load and unload, the
 * activity's token list for send); held counts bound what can be taken; the wallet's page is
 * handed on as the index its detail sheet opens at.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenTabsTest {

    private TspServer server;
    private ActivityController<MainActivity> controller;
    private MainActivity activity;

    @Before
    public void setUp() throws Exception {
        server = new TspServer(0).start();
        System.setProperty("tsp.server.url", "http://127.0.0.1:" + server.port() + "/");
        // The phone plays the swipe sounds; here every sound file is a playable clip.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        SessionManager.getInstance().setTokens(Arrays.asList(new Token(10.0, 1), new Token(500.0, 2, Arrays.asList("S1", "S2"))));
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
    }

    @After
    public void stopServer() {
        server.stop();
        System.clearProperty("tsp.server.url");
    }

    // Shows the screen and returns its notes tab
    private CarouselHost notesTab(Fragment screen) {
        activity.getSupportFragmentManager().beginTransaction().replace(R.id.fl_main_activity, screen).commitNow();
        for (int i = 0; i < 3; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            activity.getWindow().getDecorView().measure(1080, 1920);
            activity.getWindow().getDecorView().layout(0, 0, 1080, 1920);
        }
        for (Fragment tab : screen.getChildFragmentManager().getFragments()) {
            if (tab instanceof CarouselHost && ((CarouselHost) tab).viewPager.getId() == R.id.vp_notes_carousel) {
                return (CarouselHost) tab;
            }
        }
        throw new AssertionError("no notes tab");
    }

    // The page at position of the notes pager whose pages the fragment holds
    @SuppressWarnings("unchecked")
    private static <T extends Fragment> T page(Fragment holder, int position) {
        return (T) holder.getChildFragmentManager().findFragmentByTag("android:switcher:" + R.id.vp_notes_carousel + ":" + position);
    }

    private String amountField(int id) {
        shadowOf(Looper.getMainLooper()).idle();
        return ((EditText) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void loadScreenGetsTheSwipedNotes() {
        LoadTokenFragment2 screen = new LoadTokenFragment2();
        CarouselHost tab = notesTab(screen);
        NoteFragment two = page(tab, 0);
        two.updateNoteCount(0, true, two.getView());
        two.updateNoteCount(0, true, two.getView());

        assertEquals(2, SessionManager.getInstance().getTokenMap().get("token_2.0").getCount());
        assertEquals("4.00", amountField(R.id.et_amount_load_token));
    }

    @Test
    public void unloadScreenTakesNoMoreNotesThanHeld() {
        UnloadTokenFragment2 screen = new UnloadTokenFragment2();
        CarouselHost tab = notesTab(screen);
        // the held notes sorted by value: 10, then 500
        NoteCounterFragment fiveHundred = page(tab, 1);
        for (int i = 0; i < 3; i++) {
            NoteCounterFragment.onNoteTouched(fiveHundred, 1, true, fiveHundred.getView());
        }

        assertEquals(2, SessionManager.getInstance().getTokenMap().get("token_500.0").getCount());
        assertEquals("1000.00", amountField(R.id.et_amount_unload_token));
    }

    @Test
    public void sendScreenGetsTheSwipedNotes() {
        SendTokenFragment screen = SendTokenFragment.newInstance(new TxnDetails());
        CarouselHost tab = notesTab(screen);
        // the send tab's pages belong to the send screen itself
        NotesFragment ten = page(screen, 0);
        ten.handleNoteTouch(0, true, ten.getView());

        assertEquals(1, activity.tokens.size());
        assertEquals(10.0, activity.tokens.get(0).getDenomination(), 0.001);
        assertEquals("10.00", amountField(R.id.et_amount_send_token));

        // a 500 is taken, the app goes to the background and back, and the second 500 is taken
        NotesFragment fiveHundred = page(screen, 1);
        fiveHundred.handleNoteTouch(1, true, fiveHundred.getView());
        controller.pause().stop().start().resume();
        fiveHundred.handleNoteTouch(1, true, fiveHundred.getView());
        assertEquals(2, activity.tokens.get(1).getCount());
    }

    @Test
    public void walletHandsOnThePageShown() {
        UserWalletFragment screen = UserWalletFragment.newInstance();
        CarouselHost tab = notesTab(screen);
        tab.viewPager.setCurrentItem(1);

        assertEquals(Integer.valueOf(1), new ViewModelProvider(activity).get(IndexViewModel.class).getPrimaryIndex().getValue());
    }
}
