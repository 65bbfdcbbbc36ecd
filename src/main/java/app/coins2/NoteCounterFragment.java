/*
 * Shows one banknote denomination as a carousel page and lets the user swipe the note to move
 * notes between an on-screen stack and the session balance. onCreate builds four index-aligned
 * lists from the session's tokens. onCreateView picks one entry using the "position" argument and
 * wires up the swipe gestures. adjustNotes then updates, together, the on-screen count, the
 * balance held by SessionManager, the shared BalanceViewModel and the session token map. A swipe
 * up moves one note off the stack into the balance; a swipe down takes it back, bounded by the
 * starting count and a non-negative balance.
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

public class NoteCounterFragment extends Fragment {
    public AppCompatImageView note; // Note IMAGE
    public AppCompatTextView serialNoTextView, noteCountTextView; // Note SERIAL NUMBER
    public BalanceViewModel viewModel;
    // CURRENT DENOMINATION Count & INITIAL DENOMINATION Count
    public int ndenomCount, idenomCount = 0;
    /**
     * Parallel lists filled by loadTokens: index i of each list describes the same recognised
     * token, so one position indexes all of them. noteDenomCountList holds each token's starting
     * count.
     */
    public List<Integer> noteDenomImages, noteDenomCountList; // NOTE IMAGE
    /**
     * Denomination values as doubles; each value is both the amount added to or taken from the
     * balance and the basis of the "token_" map key.
     */
    public List<Double> noteDimenVals;
    public List<String> noteSerialNoList; // NOTE SERIAL NUMBER
    /**
     * Set by the first onCreateView, so a later view recreation on the same instance keeps the
     * current count instead of resetting it from the list.
     */
    public boolean hasInitialize;
    // MEDIAPLAYER OBJECT //
    public MediaPlayer moneySound;
    public Vibrator rumbler;
    /**
     * Assigned in onAttach, which runs before onCreate uses it for the MediaPlayer and the
     * vibrator service.
     */
    public Context context;
    public int screenWidth;
    public int screenHeight;
    /**
     * Serial number for this page's note, chosen in onCreateView and displayed in onViewCreated;
     * it stays empty when the token has no serial numbers.
     */
    public String noteSerialNo = "";

    public NoteCounterFragment() {
        // Required empty public constructor
    }

    /**
     * Entry point used by the swipe callbacks; it only forwards to adjustNotes on the given
     * instance.
     */
    public static void onNoteTouched(NoteCounterFragment fragment, int pos, Boolean swipeIncrement, View view) {
        fragment.adjustNotes(pos, swipeIncrement, view); // Note Animation [UP or DOWN according to swipe]
    }

    /**
     * The arguments travel in a Bundle so they are still available when the framework recreates
     * the fragment. onCreateView reads "position" as the index into the lists and "scale" for the
     * carousel container.
     */
    public static Fragment newInstance(Context context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);
        return Fragment.instantiate(context, NoteCounterFragment.class.getName(), b);
    }

    /**
     * Stores the display size in pixels. It needs an attached activity, which is why onCreate
     * calls it rather than the constructor.
     */
    public final void loadScreenSize() {
        DisplayMetrics displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }

    // Load all denominations value and their images and and their counts into the lists
    public final void loadTokens() {
        // All four lists are rebuilt from scratch on each call, so calling it again does not
        // append duplicates.
        noteDenomImages = new ArrayList<>();
        noteDimenVals = new ArrayList<>();
        noteDenomCountList = new ArrayList<>();
        noteSerialNoList = new ArrayList<>();

        // With no session tokens, all four lists stay empty.
        if (SessionManager.getInstance().getTokens() != null) {
            List<Token> listTokens = AppUtils.getInstance().sortTokensByValue(SessionManager.getInstance().getTokens());

            // Tokens are walked in the order sortTokensByValue returns, and that order becomes the
            // page order of the positions. Each matching case appends exactly one element to each
            // of the four lists, keeping them aligned. A denomination whose text form matches no
            // case is skipped, so positions count only recognised tokens.
            for (int i = 0; i < listTokens.size(); i++) {
                // The denomination is compared as text, so both a one-decimal and a two-decimal
                // spelling are listed. For example, a value printing as "500.0" selects the
                // five-hundred image and adds 500.0 to noteDimenVals.
                switch (String.valueOf(listTokens.get(i).getDenomination())) {
                    case "2000.0":
                    case "2000.00":
                        noteDenomImages.add(R.drawable.icon_note_two_thousand);
                        noteDimenVals.add(Double.valueOf("2000.0"));
                        noteDenomCountList.add(listTokens.get(i).getCount()); // COUNT OF THAT DENOMINATION

                        if (listTokens.get(i) != null && listTokens.get(i).getSerialNumbers() != null
                                && listTokens.get(i).getSerialNumbers().size() > 0) {
                            // Only the first serial number is kept for display. Otherwise an empty
                            // string is added, so noteSerialNoList keeps the same length as the
                            // other lists.
                            noteSerialNoList.add(listTokens.get(i).getSerialNumbers().get(0));
                        } else {
                            noteSerialNoList.add("");
                        }
                        break;

                    case "500.0":
                    case "500.00":
                        noteDenomImages.add(R.drawable.icon_note_five_hundred);
                        noteDimenVals.add(Double.valueOf("500.0"));
                        noteDenomCountList.add(listTokens.get(i).getCount()); // COUNT OF THAT DENOMINATION

                        if (listTokens.get(i) != null && listTokens.get(i).getSerialNumbers() != null
                                && listTokens.get(i).getSerialNumbers().size() > 0) {
                            noteSerialNoList.add(listTokens.get(i).getSerialNumbers().get(0));
                        } else {
                            noteSerialNoList.add("");
                        }
                        break;

                    case "200.0":
                    case "200.00":
                        noteDenomImages.add(R.drawable.icon_note_two_hundred);
                        noteDimenVals.add(Double.valueOf("200.0"));
                        noteDenomCountList.add(listTokens.get(i).getCount()); // COUNT OF THAT DENOMINATION

                        if (listTokens.get(i) != null && listTokens.get(i).getSerialNumbers() != null
                                && listTokens.get(i).getSerialNumbers().size() > 0) {
                            noteSerialNoList.add(listTokens.get(i).getSerialNumbers().get(0));
                        } else {
                            noteSerialNoList.add("");
                        }
                        break;

                    case "100.0":
                    case "100.00":
                        noteDenomImages.add(R.drawable.icon_note_hundred);
                        noteDimenVals.add(Double.valueOf("100.0"));
                        noteDenomCountList.add(listTokens.get(i).getCount()); // COUNT OF THAT DENOMINATION

                        if (listTokens.get(i) != null && listTokens.get(i).getSerialNumbers() != null
                                && listTokens.get(i).getSerialNumbers().size() > 0) {
                            noteSerialNoList.add(listTokens.get(i).getSerialNumbers().get(0));
                        } else {
                            noteSerialNoList.add("");
                        }
                        break;

                    case "50.0":
                    case "50.00":
                        noteDenomImages.add(R.drawable.icon_note_fifty);
                        noteDimenVals.add(Double.valueOf("50.0"));
                        noteDenomCountList.add(listTokens.get(i).getCount()); // COUNT OF THAT DENOMINATION

                        if (listTokens.get(i) != null && listTokens.get(i).getSerialNumbers() != null
                                && listTokens.get(i).getSerialNumbers().size() > 0) {
                            noteSerialNoList.add(listTokens.get(i).getSerialNumbers().get(0));
                        } else {
                            noteSerialNoList.add("");
                        }
                        break;

                    case "20.0":
                    case "20.00":
                        noteDenomImages.add(R.drawable.icon_note_twenty);
                        noteDimenVals.add(Double.valueOf("20.0"));
                        noteDenomCountList.add(listTokens.get(i).getCount()); // COUNT OF THAT DENOMINATION

                        if (listTokens.get(i) != null && listTokens.get(i).getSerialNumbers() != null
                                && listTokens.get(i).getSerialNumbers().size() > 0) {
                            noteSerialNoList.add(listTokens.get(i).getSerialNumbers().get(0));
                        } else {
                            noteSerialNoList.add("");
                        }
                        break;

                    case "10.0":
                    case "10.00":
                        noteDenomImages.add(R.drawable.icon_note_ten);
                        noteDimenVals.add(Double.valueOf("10.0"));
                        noteDenomCountList.add(listTokens.get(i).getCount()); // COUNT OF THAT DENOMINATION

                        if (listTokens.get(i) != null && listTokens.get(i).getSerialNumbers() != null
                                && listTokens.get(i).getSerialNumbers().size() > 0) {
                            noteSerialNoList.add(listTokens.get(i).getSerialNumbers().get(0));
                        } else {
                            noteSerialNoList.add("");
                        }
                        break;

                    case "5.0":
                    case "5.00":
                        noteDenomImages.add(R.drawable.icon_note_five);
                        noteDimenVals.add(Double.valueOf("5.0"));
                        noteDenomCountList.add(listTokens.get(i).getCount()); // COUNT OF THAT DENOMINATION

                        if (listTokens.get(i) != null && listTokens.get(i).getSerialNumbers() != null
                                && listTokens.get(i).getSerialNumbers().size() > 0) {
                            noteSerialNoList.add(listTokens.get(i).getSerialNumbers().get(0));
                        } else {
                            noteSerialNoList.add("");
                        }
                        break;

                    case "2.0":
                    case "2.00":
                        noteDenomImages.add(R.drawable.icon_note_two);
                        noteDimenVals.add(Double.valueOf("2.0"));
                        noteDenomCountList.add(listTokens.get(i).getCount()); // COUNT OF THAT DENOMINATION

                        if (listTokens.get(i) != null && listTokens.get(i).getSerialNumbers() != null
                                && listTokens.get(i).getSerialNumbers().size() > 0) {
                            noteSerialNoList.add(listTokens.get(i).getSerialNumbers().get(0));
                        } else {
                            noteSerialNoList.add("");
                        }
                        break;
                }
            }
        }
    }

    /**
     * @param pos        NOTE COUNT INCREMENT/DECREMENT ACCORDING TO NOTE DENOMINATION AND COUNT
     * @param IncNoteCnt INCREMENT/DECREMENT # OF NOTES
     * @param noteView   VIEW WHOSE ROOT SHOWS THE ERROR SNACKBAR
     */

    public final void adjustNotes(int pos, Boolean IncNoteCnt, View noteView) {
        // pos must be a valid index into noteDimenVals; it comes from the position argument given
        // to newInstance.
        double dimenVal = noteDimenVals.get(pos);
        double balAmount = SessionManager.getInstance().getBalance();

        // Swipe up: acts only while at least one note remains on the stack; at zero the swipe is
        // ignored with no animation, sound or message.
        if (IncNoteCnt && ndenomCount > 0) {
            ObjectAnimator slideDown = ObjectAnimator.ofFloat(note, "translationY", -100f, 0f);
            slideDown.setDuration(100);
            // A null interpolator makes the animator run linearly, so the note slides from 100 px
            // above back to its place in 100 ms.
            slideDown.setInterpolator(null);
            slideDown.start();
            moneySound.start();
            rumbler.vibrate(100); // FOR VIBRATING FEEDBACK
            // Example: with balance 300.0, note value 500.0 and ndenomCount 3, the balance becomes
            // 800.0, the count shown becomes 2 and the "token_500.0" entry rises by one.
            if (balAmount >= 0) {
                SessionManager.getInstance().setBalance(balAmount + dimenVal);
                // The ViewModel is refreshed from SessionManager so observers see exactly the
                // value just stored.
                viewModel.setBalance(SessionManager.getInstance().getBalance());
                --ndenomCount; // DECREMENT DENOM COUNTER
                noteCountTextView.setText(String.valueOf(ndenomCount));

                // MANUALLY ADDING DENOMINATIONS AND THEIR COUNTS
                if (SessionManager.getInstance().getTokenMap().containsKey("token_" + dimenVal)) {
                    SessionManager.getInstance().getTokenMap().get("token_" + dimenVal).setCount(SessionManager.getInstance().getTokenMap().get("token_" + dimenVal).getCount() + 1);
                } else {
                    TokenEntry tokenEntry = new TokenEntry();
                    tokenEntry.setDenomination(dimenVal);
                    tokenEntry.setCount(tokenEntry.getCount() + 1);
                    SessionManager.getInstance().getTokenMap().put("token_" + dimenVal, tokenEntry);
                }
            }
        } else if (!IncNoteCnt) {
            ObjectAnimator slideUp = ObjectAnimator.ofFloat(note, "translationY", 100f, 0f);
            slideUp.setDuration(100);
            slideUp.setInterpolator(null);
            slideUp.start();
            moneySound.start();
            rumbler.vibrate(100);  // FOR VIBRATING FEEDBACK
            double afterDedu = balAmount - dimenVal;
            // Both limits must hold: the balance may not go negative, and the stack may not grow
            // past the count it started with. Example: balance 300.0 and note 500.0 give afterDedu
            // of -200.0, so the snackbar appears and nothing changes.
            if (afterDedu >= 0 && ndenomCount < idenomCount) {
                SessionManager.getInstance().setBalance(afterDedu);
                viewModel.setBalance(SessionManager.getInstance().getBalance());
                ++ndenomCount;
                noteCountTextView.setText(String.valueOf(ndenomCount));

                // MANUALLY ADDING DENOMINATIONS AND THEIR COUNTS
                if (SessionManager.getInstance().getTokenMap().containsKey("token_" + dimenVal)) {
                    SessionManager.getInstance().getTokenMap().get("token_" + dimenVal).setCount(SessionManager.getInstance().getTokenMap().get("token_" + dimenVal).getCount() - 1);
                    if (SessionManager.getInstance().getTokenMap().get("token_" + dimenVal).getCount() == 0) {
                        SessionManager.getInstance().getTokenMap().remove("token_" + dimenVal);
                    }
                }
            } else {
                // The snackbar is attached to the root of the passed view, and its message and
                // button text come from string resources.
                AppUtils.getInstance().showSnackbar(context, noteView.getRootView(), context.getResources().getString(R.string.snack_message_invalid_amount), context.getResources().getString(R.string.button_ok), R.color.white, R.color.red, R.color.black);
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        this.context=context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters here: the screen size and lists must be ready before onCreateView reads
        // them, and context must already be set by onAttach for the two calls below.
        loadScreenSize();
        loadTokens();
        // CHANGE AUDIO AS REQUIRED
        moneySound = MediaPlayer.create(context, R.raw.money_add_sound);
        // The vibrator backs the 100 ms feedback pulse given on each handled swipe.
        rumbler = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE); // FOR VIBRATION IF REQUIRED
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Without a container no view is created, so onViewCreated is not called and no gesture
        // handlers are attached.
        if (container == null) {
            return null;
        }

        final int position = getArguments().getInt("position");
        float scale = getArguments().getFloat("scale");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
        LinearLayout linearLayout = (LinearLayout) inflater.inflate(R.layout.fragment_notes_item, container, false);
        CarouselLinearLayout rootContainer = linearLayout.findViewById(R.id.root_container);

        note = linearLayout.findViewById(R.id.iv_notes);
        serialNoTextView = linearLayout.findViewById(R.id.tv_notes_item_serial_no);
        noteCountTextView = linearLayout.findViewById(R.id.tv_note_count);

        // INITIAL DENOMINATION COUNT
        if (!hasInitialize) {
            // On the first view creation both counters take the token's starting count.
            // idenomCount then stays fixed as the upper bound for swipe down, while ndenomCount
            // changes with each swipe.
            idenomCount = noteDenomCountList.get(position);
            ndenomCount = noteDenomCountList.get(position);

            noteCountTextView.setVisibility(View.VISIBLE);
            noteCountTextView.setText(idenomCount + "");
            hasInitialize = true;
        } else {
            // A recreated view shows the current count rather than the starting one.
            noteCountTextView.setVisibility(View.VISIBLE);
            noteCountTextView.setText(ndenomCount + "");
        }

        ////////// loads up images //////////
        if (noteDenomImages.size() > 0)
            note.setImageResource(noteDenomImages.get(position));
        if (noteSerialNoList.size() > 0)
            noteSerialNo = noteSerialNoList.get(position);

        // Only vertical swipes do anything. Up passes TRUE and down passes FALSE to adjustNotes,
        // together with the container's root view for the snackbar; left and right are left empty.
        note.setOnTouchListener(new SwipeTouchListener(context) {
            @Override
            public void onSwipeLeft() {
            }

            @Override
            public void onSwipeRight() {
            }

            @Override
            public void onSwipeUp() {
                NoteCounterFragment.onNoteTouched(NoteCounterFragment.this, position, Boolean.TRUE, container.getRootView());
            }

            @Override
            public void onSwipeDown() {
                NoteCounterFragment.onNoteTouched(NoteCounterFragment.this, position, Boolean.FALSE, container.getRootView());
            }
        });

        // Applies the scale argument from newInstance to the carousel container.
        rootContainer.setScaleBoth(scale);
        return linearLayout;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        // Releases the player's native resources; setting the field to null prevents a second
        // release.
        if (moneySound != null) {
            moneySound.release();
            moneySound = null;
        }
        super.onDestroy();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The ViewModel is scoped to the activity, so every note page in that activity shares one
        // BalanceViewModel instance; context must be an AppCompatActivity for the cast.
        viewModel = new ViewModelProvider((AppCompatActivity) context).get(BalanceViewModel.class); // VIEWMODEL
        // Serial number View
        serialNoTextView.setVisibility(View.VISIBLE);
        // Shows the serial number picked in onCreateView, or an empty text when the token has
        // none.
        serialNoTextView.setText(noteSerialNo);
    }

}
