/*
 * Shows one coin denomination in the carousel and lets the user swipe its image up or down to move
 * coins between the page's stock and the session balance. onCreate loads the denomination lists
 * from the session coins, and onCreateView picks this page's image and count by its position
 * argument. applyCoin then updates the balance in SessionManager and the shared BalanceViewModel,
 * the visible count, and the token list kept on MainActivity. count is the starting stock,
 * coinCount the coins still on the page, and tokenSequence how many have been taken.
 */
package app.carousel2;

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

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import ui.gesture.SwipeTouchListener;
import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CarouselLinearLayout;
import org.elnenor.token.utils.model.Token;
import session.SessionManager;
import viewmodel.BalanceViewModel;

public class CoinFragment extends Fragment {

    /**
     * Display size in pixels, filled by readScreenSize in onCreate before any view is built; the
     * card size below is derived from it.
     */
    public int screenHeight;
    public int screenWidth;
    public BalanceViewModel viewModel;

    public Context context;
    /**
     * Starting stock for this denomination; a swipe down may raise coinCount back up to this limit
     * but never past it.
     */
    public int count = 0;
    public int coinCount = 0;
    public AppCompatTextView coinCountText;
    public int position = 0;
    public int tokenSequence = 0;
    public Vibrator vibrator;
    public AppCompatImageView coinImage;
    /**
     * Stops the count from being reloaded from coinCounts when the view is rebuilt for the same
     * fragment instance, so the swiped value of coinCount survives.
     */
    public boolean countInitialized;
    /**
     * Three parallel lists filled by loadCoins and indexed by page position: the image resource,
     * the coin value and the starting count of each recognized denomination.
     */
    public List<Integer> coinImages;
    public List<Double> coinValues;
    public List<Integer> coinCounts;
    public MediaPlayer sound;
    public Set<Token> tokens;
    /**
     * Holds the screen density only while the padding is computed, then the page scale read from
     * the arguments.
     */
    public float density = 0;
    public int padding = 0;

    public final void readScreenSize() {
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        // Needs the fragment to be attached to an activity, so it can only run from onCreate
        // onward.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    /**
     * Position and scale travel in the arguments bundle, so a fragment rebuilt by the system gets
     * the same values back.
     */
    public static Fragment newInstance(Context context, int pos, float scale) {
        Bundle args = new Bundle();
        args.putInt("position", pos);
        args.putFloat("scale", scale);
        return Fragment.instantiate(context, CoinFragment.class.getName(), args);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        readScreenSize();

        // Scoping the provider to the activity gives every coin page the same BalanceViewModel
        // instance, so all pages share one balance holder.
        viewModel = new ViewModelProvider((AppCompatActivity) context).get(BalanceViewModel.class);
        sound = MediaPlayer.create(context, R.raw.coin_sound);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        loadCoins();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    @SuppressLint("SetTextI18n")
    public View onCreateView(LayoutInflater inflater, @Nullable final ViewGroup container, Bundle savedInstanceState) {

        // With no parent container the page has nothing to show and returns no view.
        if (container == null) return null;

        // The position must be below the size of coinImages, or the list lookups below throw.
        final int index = getArguments().getInt("position");

        density = getResources().getDisplayMetrics().density;


        // Converts 55 or 60 dp to pixels and adds 0.5 to round; at density 2.0 the high case gives
        // (int) 110.5 = 110 px.
        if (AppUtils.getInstance().getDensityText(context).equalsIgnoreCase("high"))
            padding = (int) (55 * density + 0.5f);

        else padding = (int) (60 * density + 0.5f);


        // the density field is reused for the page scale
        density = getArguments().getFloat("scale");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                screenWidth / 2,
                screenHeight / 2
        );

        LinearLayout linearLayout1 = (LinearLayout) inflater.inflate(
                R.layout.fragment_coins_item,
                container,
                false
        );
        CarouselLinearLayout root = linearLayout1.findViewById(R.id.root_container);

        coinImage = linearLayout1.findViewById(R.id.iv_coins);
        coinImage.setImageResource(coinImages.get(index));

        coinCountText = linearLayout1.findViewById(R.id.tv_coin_count);

        position = index;

        if (!countInitialized) {
            count = coinCounts.get(index);
            coinCount = count;
            coinCountText.setVisibility(View.VISIBLE);
            coinCountText.setText("" + count);
            countInitialized = true;
        } else {
            coinCountText.setVisibility(View.VISIBLE);
            coinCountText.setText("" + coinCount);
        }

        // Only vertical swipes act: up takes a coin from the page and down puts one back, while
        // horizontal swipes do nothing here.
        coinImage.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeDown() {
                CoinFragment.handleTouch(CoinFragment.this, index, Boolean.FALSE, container.getRootView());
            }

            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeUp() {
                CoinFragment.handleTouch(CoinFragment.this, index, Boolean.TRUE, container.getRootView());
            }
        });


        // Applies the starting size the adapter assigned; onPageScrolled changes it later as the
        // pages are dragged.
        root.setPadding(padding, padding, padding, padding);
        root.setScaleBoth(density);

        return linearLayout1;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releasing the player frees its resources, and the field is cleared so later null checks
        // skip it.
        if (sound != null) {
            sound.release();
            sound = null;
        }
    }

    @Override
    public void onResume() {
        // Example: a stock of 5 with 3 left gives a sequence of 2, so the next coin taken is
        // recorded as 3.
        super.onResume();
        // The sequence follows the coins taken from this page so far.
        tokenSequence = count - coinCount;
    }

    public final void loadCoins() {

        // The lists are rebuilt from scratch, so a repeated call does not append a second copy of
        // the entries.
        tokens = new HashSet<>();
        coinImages = new ArrayList<>();
        coinValues = new ArrayList<>();
        coinCounts = new ArrayList<>();
        List<Token> tokenList;

        // With no session coins, all three lists stay empty.
        if (SessionManager.getInstance().getCoins() != null) {
            // Sorting by value fixes the page order, so page positions follow the sorted
            // denominations.
            tokenList = AppUtils.getInstance().sortTokensByValue(SessionManager.getInstance().getCoins());

            for (int i = 0; i < tokenList.size(); i++) {
                // The denomination is matched by its string form. Only the spellings listed for
                // 0.50 and 1.0 add an entry, and any other denomination is skipped, so list
                // indexes can differ from tokenList indexes.
                switch (String.valueOf(tokenList.get(i).getDenomination())) {
                    case ".5":
                    case "0.5":
                    case "0.50":
                        coinImages.add(R.drawable.icon_fifty_paisa_new);
                        coinValues.add(0.50);
                        coinCounts.add(tokenList.get(i).getCount());
                        break;
                    case "1.0":
                    case "1.00":
                        coinImages.add(R.drawable.icon_coin_one);
                        coinValues.add(1.0);
                        coinCounts.add(tokenList.get(i).getCount());
                    default:
                        break;
                }
            }
        }
    }

    /**
     * Static entry point used by the swipe callbacks; it forwards to applyCoin on the given
     * fragment.
     */
    public static void handleTouch(CoinFragment fragment, int index, Boolean operation, final View rootView) {
        fragment.applyCoin(index, operation, rootView);
    }

    /**
     * An operation of TRUE means a swipe up and FALSE a swipe down; index picks the coin value
     * from coinValues.
     */
    public final void applyCoin(int index, Boolean operation, final View rootView) {
        double coinValue = coinValues.get(index);
        double balance = SessionManager.getInstance().getBalance();

        Token token;

        // Taking a coin needs at least one left on the page; it adds the coin's value to the
        // balance and counts one more coin taken.
        if (operation && coinCount > 0) {

            if (!(balance - (coinValue * 0) >= 0)) return;

            // A 100 ms move from 100 px above back to rest gives visual feedback for the take.
            ObjectAnimator yAnim = ObjectAnimator.ofFloat(
                    coinImage,
                    "translationY", -(100), 0
            );
            yAnim.setDuration(100);
            yAnim.setInterpolator(null);
            yAnim.start();

            sound.start();
            vibrator.vibrate(100);
            // The session is written first and the view model then reads the stored value back, so
            // both hold the same balance.
            SessionManager.getInstance().setBalance(balance + (coinValue * 1));
            viewModel.setBalance(SessionManager.getInstance().getBalance());
            coinCount--;
            coinCountText.setText(String.valueOf(coinCount));
            tokenSequence++;
            // The new token records the coin value and how many coins of it are now taken.
            token = new Token(coinValue, tokenSequence);
            boolean added = false;

            // Every entry in the MainActivity list with the same denomination is overwritten by
            // the new token, and if none matches the token is appended. This keeps the latest
            // taken count for each denomination.
            if (((MainActivity) context).tokens.size() != 0) {
                for (int i = 0; i < ((MainActivity) context).tokens.size(); i++) {
                    if (((MainActivity) context).tokens.get(i).getDenomination() == coinValue) {
                        ((MainActivity) context).tokens.set(i, token);
                        added = true;
                    }
                }
                if (!added) {
                    ((MainActivity) context).tokens.add(token);
                }

            } else {
                ((MainActivity) context).tokens.add(token);
            }
        } else {
            // Putting a coin back needs the balance to cover its value and the page to be below
            // its starting stock; for example, a balance of 0.30 cannot return a 0.50 coin.
            if (!operation && (balance - coinValue >= 0) && coinCount < count) {

                ObjectAnimator yAnim = ObjectAnimator.ofFloat(
                        coinImage,
                        "translationY", (100), 0
                );
                yAnim.setDuration(100);
                yAnim.setInterpolator(null);
                yAnim.start();

                sound.start();
                vibrator.vibrate(100);
                SessionManager.getInstance().setBalance(balance - (coinValue * 1));
                viewModel.setBalance(SessionManager.getInstance().getBalance());
                coinCount++;
                coinCountText.setText(String.valueOf(coinCount));
                tokenSequence--;

                token = new Token(coinValue, tokenSequence);
                boolean deleted = false;

                if (((MainActivity) context).tokens.size() != 0) {
                    for (int i = 0; i < ((MainActivity) context).tokens.size(); i++) {
                        if (((MainActivity) context).tokens.get(i).getDenomination() == coinValue) {
                            // When the sequence drops back to 0, no coin of this value is taken
                            // any more, so its entry is removed instead of updated.
                            if (tokenSequence == 0) {
                                ((MainActivity) context).tokens.remove(((MainActivity) context).tokens.get(i));
                            } else {
                                ((MainActivity) context).tokens.set(i, token);
                            }
                            deleted = true;
                        }
                    }
                    if (!deleted) {
                        ((MainActivity) context).tokens.add(token);
                    }

                } else {
                    ((MainActivity) context).tokens.add(token);
                }
            } else {
                // Only a refused swipe down shows the invalid-amount message; a refused swipe up
                // does nothing.
                if (!operation) {
                    AppUtils.getInstance().showSnackbar(
                            this.context,
                            rootView.getRootView(),
                            this.context.getResources().getString(R.string.snack_message_invalid_amount),
                            this.context.getResources().getString(R.string.button_ok),
                            R.color.white,
                            R.color.red,
                            R.color.black
                    );
                }
            }
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Pausing and rewinding lets the next start play the sound from its beginning.
        if (sound != null && sound.isPlaying()) {
            sound.pause();
            sound.seekTo(0);
        }
    }
}
