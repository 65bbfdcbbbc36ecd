/*
 * Shows one coin denomination as a carousel page and lets the user move coins between the page's
 * remaining stack and the session balance with vertical swipes. onAttach stores the context, then
 * onCreate loads denominations, images and counts from the session's wallet tokens, and
 * onCreateView picks the entry at the page position. A swipe up adds the coin's value to the
 * session balance and token map, and a swipe down takes it back. Both push the new balance to an
 * activity-scoped view model and play a sound, a vibration and a short slide of the coin.
 */
package app.coins2;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.content.Context;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.List;

import ui.gesture.SwipeTouchListener;
import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CarouselLinearLayout;
import org.elnenor.token.utils.model.Token;
import session.SessionManager;
import session.TokenEntry;
import viewmodel.BalanceViewModel;

public class CoinFragment extends Fragment {
    public Context context;
    public int screenHeight;
    public int screenWidth;
    public MediaPlayer player;
    public Vibrator vibrator;
    /**
     * Count shown on first display; a swipe down can never raise remaining above it.
     */
    public int maxCount = 0;
    /**
     * Coins still available on this page; onCreateView only sets it before initialized is true, so
     * it survives view recreation.
     */
    public int remaining = 0;
    public float density = 0;
    public int padding = 0;
    public boolean initialized;
    /**
     * Parallel lists filled by loadCoins: index i of drawableIds, counts and values describes the
     * same denomination, and the page position indexes all three.
     */
    public List<Integer> drawableIds;
    public List<Integer> counts;
    public List<Double> values;
    public AppCompatImageView coinImage;
    public AppCompatTextView countText;
    public BalanceViewModel viewModel;

    /**
     * Static entry point the swipe listener calls; it forwards unchanged to updateCoinCount on the
     * given fragment.
     */
    public static void handleTouch(CoinFragment diff2, int currentPage, Boolean touchdown, View rootView) {
        diff2.updateCoinCount(currentPage, touchdown, rootView);
    }

    /**
     * Packs the page position and its starting carousel scale into the arguments bundle, which
     * onCreateView reads back under the keys position and scale.
     */
    public static Fragment newInstance(Context context, int currentPage, float scale) {
        Bundle b = new Bundle();
        b.putInt("position", currentPage);
        b.putFloat("scale", scale);
        return Fragment.instantiate(context, CoinFragment.class.getName(), b);
    }

    /**
     * Needs an attached activity, so it is called from onCreate; the pixel sizes are kept for use
     * in onCreateView.
     */
    public final void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    public final void loadCoins() {
        drawableIds = new ArrayList<>();
        values = new ArrayList<>();
        counts = new ArrayList<>();
        // With no wallet tokens the three lists stay empty, and onCreateView then shows a
        // remaining count of zero and sets no image.
        if (SessionManager.getInstance().getWalletTokens() != null) {
            List<Token> tokenList = AppUtils.getInstance().mapToTokens(SessionManager.getInstance().getWalletTokens());
            for (int i = 0; i < tokenList.size(); i++) {
                // map each token's denomination text to its coin image and value
                switch (String.valueOf(tokenList.get(i).getDenomination())) {
                    // Only half and one units are matched, in any of the listed spellings; other
                    // denominations are skipped, so list positions can differ from the token
                    // list's positions.
                    case ".5":
                    case "0.5":
                    case "0.50": {
                        drawableIds.add(R.drawable.icon_fifty_paisa_new);
                        values.add(Double.valueOf(0.5));
                        counts.add(tokenList.get(i).getCount());
                        break;
                    }
                    case "1.0":
                    case "1.00": {
                        drawableIds.add(R.drawable.icon_coin_one);
                        values.add(Double.valueOf(1.0));
                        counts.add(tokenList.get(i).getCount());
                        break;
                    }
                }
            }
        }
    }

    /**
     * The value comes from the page position, so currentPage must be within the lists built by
     * loadCoins.
     */
    public final void updateCoinCount(int currentPage, Boolean touchdown, View rootView) {
        double amountToAdd = values.get(currentPage);

        double newAmount = SessionManager.getInstance().getBalance();
        // Swipe up acts only while coins remain and the stored balance is not negative. Example:
        // balance 2.0, coin 0.5, remaining 3 gives balance 2.5 and remaining 2. With no coins left
        // nothing happens and no message is shown.
        if (touchdown && remaining > 0) {
            if (newAmount >= 0) {
                newAmount = newAmount + amountToAdd;
                SessionManager.getInstance().setBalance(newAmount);
                viewModel.setBalance(SessionManager.getInstance().getBalance());
                remaining--;
                countText.setText(String.valueOf(remaining));
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(coinImage, "translationY", -100f, 0f);
                oa1.setDuration(100);
                oa1.setInterpolator(null);
                oa1.start();
                player.start();
                vibrator.vibrate(100L);
                // The key is built from the double, so a half coin uses token_0.5 and a one coin
                // token_1.0; an existing entry's count goes up by one, otherwise a new entry is
                // stored.
                if (SessionManager.getInstance().getTokenMap().containsKey("token_" + amountToAdd)) {
                    SessionManager.getInstance().getTokenMap().get("token_" + amountToAdd).setCount(SessionManager.getInstance().getTokenMap().get("token_" + amountToAdd).getCount() + 1);
                } else {
                    TokenEntry tokenEntry = new TokenEntry();
                    tokenEntry.setDenomination(amountToAdd);
                    tokenEntry.setCount(tokenEntry.getCount() + 1);
                    SessionManager.getInstance().getTokenMap().put("token_" + amountToAdd, tokenEntry);
                }
            }
        } else if (!touchdown) {
            // Swipe down returns a coin only if the balance stays at or above zero and remaining
            // is below maxCount. Continuing the example, balance 2.5 and remaining 2 become 2.0
            // and 3; another swipe down then fails because remaining equals maxCount.
            newAmount = newAmount - amountToAdd;
            if (newAmount >= 0 && remaining < maxCount) {
                SessionManager.getInstance().setBalance(newAmount);
                viewModel.setBalance(SessionManager.getInstance().getBalance());
                remaining++;
                countText.setText(String.valueOf(remaining));
                ObjectAnimator oa1 = ObjectAnimator.ofFloat(coinImage, "translationY", 100f, 0f);
                oa1.setDuration(100);
                oa1.setInterpolator(null);
                oa1.start();
                player.start();
                vibrator.vibrate(100L);
                if (SessionManager.getInstance().getTokenMap().containsKey("token_" + amountToAdd)) {
                    SessionManager.getInstance().getTokenMap().get("token_" + amountToAdd).setCount(SessionManager.getInstance().getTokenMap().get("token_" + amountToAdd).getCount() - 1);
                    // An entry whose count reaches zero is removed, so fully returned
                    // denominations do not stay in the map.
                    if (SessionManager.getInstance().getTokenMap().get("token_" + amountToAdd).getCount() == 0) {
                        SessionManager.getInstance().getTokenMap().remove("token_" + amountToAdd);
                    }
                }
            } else {
                // Reached when the return would make the balance negative or the stack is already
                // full.
                AppUtils.getInstance().showSnackbar(context, rootView.getRootView(), context.getResources().getString(R.string.snack_message_invalid_amount), context.getResources().getString(R.string.button_ok), R.color.white, R.color.red, R.color.black);
            }
        }


    }

    @Override
    public void onAttach(Context ctx) {
        super.onAttach(ctx);
        // Kept for onCreate, which needs it for the media player and the vibrator service before
        // any view exists.
        this.context = ctx;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        //    load screen dimens
        readScreenSize();
        // Must run before onCreateView, which reads these lists and the screen size.
        loadCoins();
        player = MediaPlayer.create(context, R.raw.coin_sound);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }


    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {

        // No container means there is no page to show, so no view is built.
        if (container == null) {
            return null;
        }

        final int currentPage = this.getArguments().getInt("position");

        density = getResources().getDisplayMetrics().density;
        float dp;
        // Padding is 55 dp when the density text is high, otherwise 60 dp, converted to pixels
        // with rounding: 60 dp at density 2.0 gives 120.5, cast down to 120.
        if (AppUtils.getInstance().getDensityText(context).equalsIgnoreCase("high")) {
            dp = 55.0f;
        } else {
            dp = 60.0f;
        }
        padding = (int) (dp * density + 0.5f);
        // From here density holds the carousel scale from the arguments, not the display density,
        // and is applied to the root container below.
        density = this.getArguments().getFloat("scale");

        final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
                (int) (screenWidth / 2), (int) (screenHeight / 2));

        //load current bill image, according to the position
        LinearLayout rootCoins = (LinearLayout) inflater.inflate(R.layout.fragment_coins_item, container, false);
        CarouselLinearLayout rootContainer = rootCoins.findViewById(R.id.root_container);

        coinImage = rootCoins.findViewById(R.id.iv_coins);
        countText = rootCoins.findViewById(R.id.tv_coin_count);
        // Counts are read from the list only on the first view creation; later creations reuse
        // remaining, so a page scrolled out and back keeps its swiped count.
        if (!initialized && counts.size() > 0) {
            remaining = counts.get(currentPage);
            maxCount = remaining;
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(maxCount));
            initialized = true;
        } else {
            countText.setVisibility(View.VISIBLE);
            countText.setText(String.valueOf(remaining));
        }
        if (drawableIds.size() > 0) {
            coinImage.setImageResource(drawableIds.get(currentPage));
        }
        // Only vertical swipes act: up adds a coin to the balance, down returns one; the
        // horizontal handlers are empty.
        coinImage.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeUp() {
                handleTouch(CoinFragment.this, currentPage, true, container.getRootView());
            }

            @Override
            public void onSwipeDown() {
                handleTouch(CoinFragment.this, currentPage, false, container.getRootView());
            }

        });
        rootContainer.setPadding(padding, padding, padding, padding);
        rootContainer.setScaleBoth(density);

        return rootCoins;
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the native player once; clearing the field makes this check and the one in
        // onStop skip it afterwards.
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing and rewinding to the start makes the next swipe play the sound from its
        // beginning.
        if (player != null && player.isPlaying()) {
            player.pause();
            player.seekTo(0);
        }
    }

    @Override
    public void onViewCreated(View v, Bundle sis) {
        super.onViewCreated(v, sis);
        // The owner is the host activity, so fragments of that activity share one
        // BalanceViewModel; the context must be an AppCompatActivity, and this runs before any
        // swipe can reach updateCoinCount.
        viewModel = new ViewModelProvider((AppCompatActivity) context).get(BalanceViewModel.class);
    }
}
