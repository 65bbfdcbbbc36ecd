/*
 * Shows one banknote as a carousel page and turns vertical swipes on its image into deposits and
 * withdrawals against the shared session, in the same way as the coin page. The page position
 * picks both the picture and the integer value. A swipe up credits the SessionManager balance and
 * counts the note in its token map, and a swipe down takes one back when counted or else shows a
 * snackbar. Each new balance goes to the activity-scoped BalanceViewModel. onAttach must precede
 * onCreate, which needs the stored context, and onViewCreated must precede any swipe. Unlike the
 * coin page, animation, sound and vibration play before the session checks.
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CarouselLinearLayout;
import session.SessionManager;
import session.TokenEntry;
import ui.gesture.SwipeTouchListener;
import viewmodel.BalanceViewModel;

public class NoteFragment extends Fragment
{
    /**
     * Parallel to noteValues, both indexed by page position from 0 to 7.
     */
    public final int[] noteDrawables = new int[]{R.drawable.icon_note_two, R.drawable.icon_note_five, R.drawable.icon_note_ten, R.drawable.icon_note_twenty, R.drawable.icon_note_fifty, R.drawable.icon_note_hundred, R.drawable.icon_note_two_hundred, R.drawable.icon_note_five_hundred};
    public final Integer[] noteValues = new Integer[]{2, 5, 10, 20, 50, 100, 200, 500};
    public AppCompatImageView noteImage;
    public BalanceViewModel viewModel;
    public Context context;
    public MediaPlayer moneySound;
    public Vibrator vibrator;
    public int screenHeight;
    public int screenWidth;
    public HashMap<String, TokenEntry> tokenCounts = new HashMap<>();
    public int currentCount = 0;
    /**
     * Per-page counts indexed by position; onCreateView reads them only when the list is
     * non-empty.
     */
    public List<Integer> savedCounts = new ArrayList<>();
    public int pendingCount = 0;

    public NoteFragment()
    {
    }

    public static Fragment newInstance(Context context, int pos, float scale)
    {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);

        return Fragment.instantiate(context, NoteFragment.class.getName(), b);
    }

    public final void loadScreenSize()
    {
        DisplayMetrics dpMetric = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dpMetric);
        screenHeight = dpMetric.heightPixels;
        screenWidth = dpMetric.widthPixels;
    }

    /**
     * The Integer value widens to double, so keys read like token_2.0 or token_500.0, in the same
     * token map and key format the coin page uses.
     */
    public final void updateNoteCount(int pos, Boolean add, View v)
    {
        double noteValue = noteValues[pos];
        double currentBalance = SessionManager.getInstance().getBalance();
        TokenEntry entry;

        if(add)
        {
            // Feedback runs before the balance guard, so a swipe up animates, plays and vibrates
            // even when a negative balance blocks the deposit.
            ObjectAnimator pushAnim = ObjectAnimator.ofFloat(noteImage, "translationY", -100, 0);
            pushAnim.setDuration(100);
            pushAnim.setInterpolator(null);
            pushAnim.start();

            moneySound.start();
            vibrator.vibrate(100);

            if(currentBalance >= 0.0)
            {
                // Example: balance 12.5 plus a 20 note stores 32.5 and raises the token_20.0 count
                // by one, creating the entry with a count of one when absent.
                SessionManager.getInstance().setBalance(currentBalance + noteValue);
                viewModel.setBalance(SessionManager.getInstance().getBalance());

                if(SessionManager.getInstance().getTokenMap().containsKey("token_" + noteValue))
                {
                    SessionManager.getInstance().getTokenMap().get("token_" + noteValue).setCount(SessionManager.getInstance().getTokenMap().get("token_" + noteValue).getCount() + 1);
                }
                else
                {
                    entry = new TokenEntry();
                    entry.setDenomination(noteValue);
                    entry.setCount(entry.getCount() + 1);
                    SessionManager.getInstance().getTokenMap().put("token_" + noteValue, entry);
                }
            }
        }
        else
        {
            // Here too the image bounces and the sound plays before the checks, so a refused
            // withdrawal gives this feedback along with the snackbar.
            ObjectAnimator pushAnim = ObjectAnimator.ofFloat(noteImage, "translationY", 100, 0);
            pushAnim.setDuration(100);
            pushAnim.setInterpolator(null);
            pushAnim.start();

            moneySound.start();
            vibrator.vibrate(100);

            if(SessionManager.getInstance().getTokenMap().containsKey("token_" + noteValue))
            {
                if(SessionManager.getInstance().getTokenMap().get("token_" + noteValue).getCount() > 0)
                {
                    SessionManager.getInstance().setBalance(currentBalance - noteValue);
                    viewModel.setBalance(SessionManager.getInstance().getBalance());
                    // Removing the entry at zero keeps only denominations with notes left; a later
                    // swipe down on that note reaches the missing-key snackbar.
                    SessionManager.getInstance().getTokenMap().get("token_" + noteValue).setCount(SessionManager.getInstance().getTokenMap().get("token_" + noteValue).getCount()-1);
                    if(SessionManager.getInstance().getTokenMap().get("token_" + noteValue).getCount() == 0)
                    {
                        SessionManager.getInstance().getTokenMap().remove("token_" + noteValue);
                    }
                }
                else
                {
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
        // One player per fragment, reused for each swipe and released in onDestroy.
        moneySound = MediaPlayer.create(context, R.raw.money_add_sound);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        // No page view is built without a parent container.
        if (container == null)
        {
            return null;
        }

        int pos = this.getArguments().getInt("position");
        final float scale = this.getArguments().getFloat("scale");

        LinearLayout.LayoutParams noteLayoutParams = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
        LinearLayout l = (LinearLayout) inflater.inflate(R.layout.fragment_notes_item, container, false);
        CarouselLinearLayout root = l.findViewById(R.id.root_container);
        noteImage = l.findViewById(R.id.iv_notes);
        noteImage.setImageResource(noteDrawables[pos]);

        // Whenever savedCounts is non-empty it must hold at least pos + 1 entries, or get throws.
        if(savedCounts.size() > 0)
        {
            currentCount = savedCounts.get(pos);
        }

        // Only vertical swipes act; the left and right handlers are empty.
        noteImage.setOnTouchListener(new SwipeTouchListener(this.context) {
            @Override
            public void onSwipeLeft() {
            }
            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeUp()
            {
                updateNoteCount(pos, true, container.getRootView());
            }
            @Override
            public void onSwipeDown()
            {
                updateNoteCount(pos, false, container.getRootView());
            }
        });
        // Sets the starting scale chosen by the adapter; unlike the coin page, no padding is
        // applied.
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
        // The player is released before the superclass teardown and nulled so it is not released
        // twice.
        if (moneySound != null)
        {
            moneySound.release();
            moneySound = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop()
    {
        super.onStop();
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
