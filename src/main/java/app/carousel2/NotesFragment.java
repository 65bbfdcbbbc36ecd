/*
 * Shows one banknote denomination as a carousel page, with a count of notes still available.
 * loadNoteValues fills parallel lists from the session's tokens during onCreate, and onCreateView
 * indexes them with the page position. A swipe up takes a note, adding its value to the
 * SessionManager balance and lowering the count. A swipe down returns a note, subtracting its
 * value and raising the count back toward its initial value. Each accepted move pushes the new
 * balance to the activity-scoped BalanceViewModel and records a Token(amount, tokenIndex) in the
 * hosting MainActivity's tokens list. The context stored in onAttach is needed by onCreate and
 * every handler.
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

import org.elnenor.token.MainActivity;
import org.elnenor.token.R;
import org.elnenor.token.sendtoken.SendTokenFragment;
import org.elnenor.token.utils.CarouselLinearLayout;
import org.elnenor.token.utils.model.Token;
import org.elnenor.token.utils.AppUtils;
import session.SessionManager;
import viewmodel.BalanceViewModel;
import ui.gesture.SwipeTouchListener;

public class NotesFragment extends Fragment {

    public Set<Token> tokenSet;

    /**
     * These three lists are parallel: every match in loadNoteValues appends to all three together,
     * so index i names one denomination's value, starting count and drawable.
     */
    public List<Double> noteValues;
    public List<Integer> noteCounts;
    public List<Integer> noteResIds;

    public AppCompatImageView noteImage;
    public AppCompatTextView noteCountText;

    public int screenHeight, screenWidth;
    /**
     * currentCount stays between 0 and initialCount, because up swipes need currentCount above 0
     * and down swipes need it below initialCount.
     */
    public int initialCount = 0, currentCount = 0;
    /**
     * Set after the first onCreateView, so a recreated view shows currentCount instead of
     * reloading it from noteCounts.
     */
    public boolean countLoaded;

    public Context context;

    public SendTokenFragment sendTokenFragment;

    public Vibrator vibrator;
    public MediaPlayer mediaPlayer;

    /**
     * Up swipes increment this counter and down swipes decrement it, and onResume recomputes it
     * from the two counts.
     */
    public int tokenIndex = 0;
    public int position = 0;

    public BalanceViewModel viewModel;

    /**
     * The position and scale stored in the Bundle are read back in onCreateView; position must be
     * a valid index into the lists that loadNoteValues builds.
     */
    public static Fragment newInstance(Context context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);

        return Fragment.instantiate(context, NotesFragment.class.getName(), b);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // This context is later cast to AppCompatActivity for the ViewModel owner and to
        // MainActivity for the tokens list.
        this.context = context;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readScreenSize();
        mediaPlayer = MediaPlayer.create(context, R.raw.money_add_sound);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);

        // The lists must be filled here, before onCreateView reads noteCounts and noteResIds at
        // position.
        loadNoteValues();

        // A parent that is not a SendTokenFragment throws ClassCastException here, while having no
        // parent fragment stores null.
        sendTokenFragment = (SendTokenFragment) getParentFragment();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        // Scoping the ViewModel to the activity means every note page shares one BalanceViewModel.
        viewModel = new ViewModelProvider((AppCompatActivity) context).get(BalanceViewModel.class);

        int position = getArguments().getInt("position");
        float scale = getArguments().getFloat("scale");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 2);

        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_notes_item, container, false);
        CarouselLinearLayout rootContainer = linearLayout.findViewById(R.id.root_container);
        noteImage = linearLayout.findViewById(R.id.iv_notes);
        noteCountText = linearLayout.findViewById(R.id.tv_note_count);
        this.position = position;

        // On the first view, for example, noteCounts.get(position) of 3 sets both counts to 3;
        // later views keep showing whatever currentCount has reached.
        if (!countLoaded) {
            initialCount = noteCounts.get(position);
            currentCount = initialCount;

            noteCountText.setVisibility(View.VISIBLE);
            noteCountText.setText("" + initialCount);

            countLoaded = true;
        } else {
            noteCountText.setVisibility(View.VISIBLE);
            noteCountText.setText("" + currentCount);
        }
        
        noteImage.setImageResource(noteResIds.get(position));
        // The listener captures the local position and container; left and right swipes do nothing
        // here.
        noteImage.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeDown() {
                handleNoteTouch(position, false, container.getRootView());
            }

            @Override
            public void onSwipeLeft() {

            }

            @Override
            public void onSwipeRight() {

            }

            @Override
            public void onSwipeUp() {
                handleNoteTouch(position, true, container.getRootView());
            }
        });
        rootContainer.setScaleBoth(scale);
        return linearLayout;
    }

    /**
     * touched is unboxed in the first test, so passing null throws. Both paths play the animation,
     * sound and vibration before any balance check, so a rejected return still gives this
     * feedback.
     */
    public final void handleNoteTouch(int index, Boolean touched, View v){
        double amount = noteValues.get(index);
        double balance = SessionManager.getInstance().getBalance();
        Token token;


        // An up swipe with currentCount 0 skips this branch and then returns in the else branch
        // without any effect.
        if (touched && currentCount > 0) {

            // Animate the notes
            ObjectAnimator up = ObjectAnimator.ofFloat(noteImage, "translationY",
                    -100f, 0f);

            up.setDuration(100);
            up.setInterpolator(null);

            up.start();

            mediaPlayer.start();
            vibrator.vibrate(100);

            // Example: a balance of 30 with a 50 note becomes 80, currentCount goes from 3 to 2,
            // and tokenIndex goes from 0 to 1, giving Token(50, 1). A negative session balance
            // blocks the take.
            if (balance >= 0) {
                SessionManager.getInstance().setBalance(balance + amount);
                viewModel.setBalance(SessionManager.getInstance().getBalance());
                currentCount -= 1;
                tokenIndex ++;
                noteCountText.setText(String.valueOf(currentCount));
                token = (new Token(amount, tokenIndex));

            } else {
                return;
            }
        } else {
            if (touched) {
                return;
            }
            ObjectAnimator down = ObjectAnimator.ofFloat(noteImage, "translationY",
                    100f, 0f);

            down.setDuration(100);
            down.setInterpolator(null);

            down.start();

            mediaPlayer.start();
            vibrator.vibrate(100);
            // Example: a balance of 80 minus 50 gives 30, which is accepted if currentCount 2 is
            // below initialCount 3. A balance of 30 minus 50 gives -20, so the snackbar shows and
            // the session balance is left unchanged.
            balance -= amount;
            if (balance >= 0 && currentCount < initialCount) {
                SessionManager.getInstance().setBalance(balance);
                viewModel.setBalance(SessionManager.getInstance().getBalance());
                currentCount += 1;
                tokenIndex --;
                noteCountText.setText(String.valueOf(currentCount));
                token = (new Token(amount, tokenIndex));
            } else {
                AppUtils.getInstance().showSnackbar(context, v.getRootView(),
                        context.getResources().getString(R.string.snack_message_invalid_amount),
                        context.getResources().getString(R.string.button_ok),
                        R.color.white, R.color.red, R.color.black);

                return;
            }
        }

        // Denominations are matched with exact double equality against amount. Every matching
        // entry gets the new token, or is removed when a return brings tokenIndex to 0. When
        // nothing matches, or the list is empty, the token is appended.
        if(((MainActivity) context).tokens.size() != 0){
            boolean updatedToken = false;
            for(int i=0 ; i<((MainActivity) context).tokens.size(); i++){
                if(((MainActivity) context).tokens.get(i).getDenomination() == amount){
                    // Only a removal can drop a note's token from the list
                    if(!touched && tokenIndex == 0)
                        ((MainActivity) context).tokens.remove(((MainActivity) context).tokens.get(i));
                    else
                        ((MainActivity) context).tokens.set(i,token);
                    updatedToken = true;
                }
            }
            if(!updatedToken)
                ((MainActivity) context).tokens.add(token);
        }else{
            ((MainActivity) context).tokens.add(token);
        }
    }

    /**
     * Each call rebuilds every list from scratch, and a null session token list leaves them empty.
     * A token is matched on its String.valueOf text, such as "50.0" or "50.00". A denomination
     * outside the nine listed cases adds nothing, so it gets no entry in any list.
     */
    public final void loadNoteValues() {
        tokenSet = new HashSet<>();
        noteResIds = new ArrayList<>();
        noteValues = new ArrayList<>();
        noteCounts = new ArrayList<>();

        if(SessionManager.getInstance().getTokens() != null){
            List<Token> tokens = AppUtils.getInstance().sortTokensByValue(SessionManager.getInstance().getTokens());

            for (int i = 0; i < tokens.size(); i++) {
                switch (String.valueOf(tokens.get(i).getDenomination())) {
                    case "2000.00":
                    case "2000.0":
                        noteResIds.add(R.drawable.icon_note_two_thousand);
                        noteValues.add(2000.0D);
                        noteCounts.add(tokens.get(i).getCount());
                        break;

                    case "2.00":
                    case "2.0":
                        noteResIds.add(R.drawable.icon_note_two);
                        noteValues.add(2.0D);
                        noteCounts.add(tokens.get(i).getCount());
                        break;

                    case "5.00":
                    case "5.0":
                        noteResIds.add(R.drawable.icon_note_five);
                        noteValues.add(5.0D);
                        noteCounts.add(tokens.get(i).getCount());
                        break;

                    case "10.00":
                    case "10.0":
                        noteResIds.add(R.drawable.icon_note_ten);
                        noteValues.add(10.0D);
                        noteCounts.add(tokens.get(i).getCount());
                        break;

                    case "20.00":
                    case "20.0":
                        noteResIds.add(R.drawable.icon_note_twenty);
                        noteValues.add(20.0D);
                        noteCounts.add(tokens.get(i).getCount());
                        break;

                    case "50.00":
                    case "50.0":
                        noteResIds.add(R.drawable.icon_note_fifty);
                        noteValues.add(50.0D);
                        noteCounts.add(tokens.get(i).getCount());
                        break;

                    case "100.00":
                    case "100.0":
                        noteResIds.add(R.drawable.icon_note_hundred);
                        noteValues.add(100.0D);
                        noteCounts.add(tokens.get(i).getCount());
                        break;

                    case "200.00":
                    case "200.0":
                        noteResIds.add(R.drawable.icon_note_two_hundred);
                        noteValues.add(200.0D);
                        noteCounts.add(tokens.get(i).getCount());
                        break;

                    case "500.00":
                    case "500.0":
                        noteResIds.add(R.drawable.icon_note_five_hundred);
                        noteValues.add(500.0D);
                        noteCounts.add(tokens.get(i).getCount());
                        break;
                }
            }
        }
    }

    /**
     * The width and height of the Device Screen
     */
    public final void readScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        // getActivity() is dereferenced here, so the fragment must be attached; the sizes are in
        // pixels.
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

        this.screenHeight = displayMetrics.heightPixels;
        this.screenWidth = displayMetrics.widthPixels;
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the player created in onCreate and nulls the field, so a repeated call skips
        // the release.
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Example: with initialCount 3 and currentCount 1 after two up swipes, tokenIndex becomes 2.
     * The next token then carries 3 after another up swipe or 1 after a down swipe.
     */
    @Override
    public void onResume() {
        super.onResume();
        // Each resume sets tokenIndex to the notes taken so far, matching currentCount.
        tokenIndex = initialCount - currentCount;
    }

}
