/*
 * Shows one coin denomination as a carousel page and turns vertical swipes on the coin image into
 * deposits and withdrawals against the shared session. The page position from the arguments bundle
 * picks both the picture and the value. A swipe up adds the value to the SessionManager balance
 * and counts the coin in its token map. A swipe down takes one back when a count exists and
 * otherwise shows a snackbar. Each new balance is pushed into the activity-scoped
 * BalanceViewModel. onAttach must run before onCreate, which needs the stored context, and
 * onViewCreated must run before any swipe, since updateCoinCount uses the view model.
 */
package carousel;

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
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CarouselLinearLayout;
import session.SessionManager;
import session.TokenEntry;
import ui.gesture.SwipeTouchListener;
import viewmodel.BalanceViewModel;

public class CoinFragment extends Fragment
{
    /**
     * Parallel to coinValues: index i holds the picture for the coin worth coinValues[i], and the
     * page position indexes both, so it must be 0 or 1.
     */
    public int[] coinDrawables = new int[]{R.drawable.icon_fifty_paisa_new, R.drawable.icon_coin_one};
    public double[] coinValues = new double[]{0.50, 1.00};
    public AppCompatImageView coinImage;
    public BalanceViewModel viewModel;
    public Context context;
    public MediaPlayer coinSound;
    public Vibrator vibrator;
    public int screenHeight;
    public int screenWidth;
    public float density = 0.0f;
    public int padding = 0;

    /**
     * A public no-argument constructor lets the framework recreate the fragment; its page data
     * comes only from the arguments bundle.
     */
    public CoinFragment()
    {
    }

    /**
     * Packs the page position and starting scale into the arguments that onCreateView reads back
     * under the keys position and scale.
     */
    public static Fragment newInstance(Context context, int pos, float scale)
    {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);

        return Fragment.instantiate(context, CoinFragment.class.getName(), b);
    }

    /**
     * Reads the display size in pixels through the host activity, so it can run only once the
     * fragment is attached.
     */
    public final void loadScreenSize()
    {
        DisplayMetrics dpMetric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dpMetric);
        screenHeight = dpMetric.heightPixels;
        screenWidth = dpMetric.widthPixels;
    }

    /**
     * Applies one coin to the session under the key token_ plus the value as a double, such as
     * token_0.5 or token_1.0; add credits a coin and otherwise one is taken back, while v only
     * supplies the root view for the snackbar.
     */
    public final void updateCoinCount(int pos, Boolean add, View v)
    {
        double coinValue = coinValues[pos];
        double currentBalance = SessionManager.getInstance().getBalance();
        TokenEntry entry;

        if(add)
        {
            // A negative balance blocks deposits entirely, with no animation, sound or vibration.
            if(currentBalance >= 0.0)
            {
                // The image starts 100 px higher and drops back to rest over 100 ms; a null
                // interpolator makes the motion linear.
                ObjectAnimator pushAnim = ObjectAnimator.ofFloat(coinImage, "translationY", -100, 0);
                pushAnim.setDuration(100);
                pushAnim.setInterpolator(null);
                pushAnim.start();

                coinSound.start();
                vibrator.vibrate(100);

                // Session state is written first and the view model is then fed the stored
                // balance; for example 1.5 plus a 0.5 coin stores 2.0 and the token_0.5 count
                // rises by one.
                SessionManager.getInstance().setBalance(currentBalance + coinValue);
                viewModel.setBalance(SessionManager.getInstance().getBalance());
                if(SessionManager.getInstance().getTokenMap().containsKey("token_" + coinValue))
                {
                    SessionManager.getInstance().getTokenMap().get("token_" + coinValue).setCount(SessionManager.getInstance().getTokenMap().get("token_" + coinValue).getCount() + 1);
                }
                else
                {
                    // First coin of this denomination: a new entry is created and its count raised
                    // by one from its initial value.
                    entry = new TokenEntry();
                    entry.setDenomination(coinValue);
                    entry.setCount(entry.getCount() + 1);
                    SessionManager.getInstance().getTokenMap().put("token_" + coinValue, entry);
                }
            }
        }
        else
        {
            if(SessionManager.getInstance().getTokenMap().containsKey("token_" + coinValue))
            {
                if(SessionManager.getInstance().getTokenMap().get("token_" + coinValue).getCount() > 0)
                {
                    ObjectAnimator pushAnim = ObjectAnimator.ofFloat(coinImage, "translationY", 100, 0);
                    pushAnim.setDuration(100);
                    pushAnim.setInterpolator(null);
                    pushAnim.start();

                    coinSound.start();
                    vibrator.vibrate(100);

                    SessionManager.getInstance().setBalance(currentBalance - coinValue);
                    viewModel.setBalance(SessionManager.getInstance().getBalance());
                    // Entries reaching zero are dropped, so the map keeps only denominations with
                    // coins left; a later withdrawal of that coin reaches the missing-key
                    // snackbar.
                    SessionManager.getInstance().getTokenMap().get("token_" + coinValue).setCount(SessionManager.getInstance().getTokenMap().get("token_" + coinValue).getCount()-1);
                    if(SessionManager.getInstance().getTokenMap().get("token_" + coinValue).getCount() == 0)
                    {
                        SessionManager.getInstance().getTokenMap().remove("token_" + coinValue);
                    }
                }
                else
                {
                    // Reached when an entry exists but its count is not positive; the session is
                    // left unchanged.
                    AppUtils.getInstance().showSnackbar(context, v.getRootView(),context.getResources().getString(R.string.snack_message_invalid_amount),context.getResources().getString(R.string.button_ok),R.color.white, R.color.red, R.color.black);
                }
            }
            else
            {
                AppUtils.getInstance().showSnackbar(context, v.getRootView(),context.getResources().getString(R.string.snack_message_invalid_amount),context.getResources().getString(R.string.button_ok),R.color.white, R.color.red, R.color.black);
            }
        }
    }

    @Override
    public void onAttach(Context context)
    {
        super.onAttach(context);
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        loadScreenSize();
        // One player per fragment, reused for every swipe and released in onDestroy.
        coinSound = MediaPlayer.create(context, R.raw.coin_sound);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        if (container == null)
        {
            return null;
        }

        density = getResources().getDisplayMetrics().density;
        float paddingDistance = 0;
        if(AppUtils.getInstance().getDensityText(context).equalsIgnoreCase("high"))
        {
            paddingDistance = 55.0f;
        }
        else
        {
            paddingDistance = 60.0f;
        }
        // Converts the dp padding to pixels with rounding: 55 dp at density 2.0 gives 110.5,
        // truncated to 110 px.
        padding = (int) (paddingDistance * (density) + 0.5f);

        int pos = this.getArguments().getInt("position");
        final float scale = this.getArguments().getFloat("scale");

        LinearLayout.LayoutParams coinLayoutParams = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
        LinearLayout l = (LinearLayout) inflater.inflate(R.layout.fragment_coins_item, container, false);
        CarouselLinearLayout root = l.findViewById(R.id.root_container);
        coinImage = l.findViewById(R.id.iv_coins);
        coinImage.setImageResource(coinDrawables[pos]);
        // Only vertical swipes act; the left and right handlers are empty.
        coinImage.setOnTouchListener(new SwipeTouchListener(this.context) {
            @Override
            public void onSwipeLeft() {
            }
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeUp()
            {
                updateCoinCount(pos, true, container.getRootView());
            }
            @Override
            public void onSwipeDown()
            {
                updateCoinCount(pos, false, container.getRootView());
            }
        });

        // Applies the pager's starting scale; CoinPagerAdapter later rescales root_container while
        // scrolling.
        root.setPadding(padding, padding, padding, padding);
        root.setScaleBoth(scale);
        return l;
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        if(coinSound != null)
        {
            // Stopped and released once the fragment is gone, and nulled so onStop skips it.
            coinSound.stop();
            coinSound.release();
            coinSound = null;
        }
    }

    @Override
    public void onStop()
    {
        super.onStop();
        if(coinSound != null && coinSound.isPlaying())
        {
            // Pausing and rewinding makes the next start play the sound from the beginning.
            coinSound.pause();
            coinSound.seekTo(0);
        }
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState)
    {
        super.onViewCreated(rootView, savedInstanceState);
        // Scoped to the activity, so every page fragment of that activity shares one
        // BalanceViewModel; context must be an AppCompatActivity or the cast fails.
        viewModel = new ViewModelProvider((AppCompatActivity) context).get(BalanceViewModel.class);
    }
}
