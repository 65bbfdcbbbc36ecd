/*
 * Shows one banknote denomination as a page of a scaling carousel, with its count and one serial
 * number. onCreate reads the display size and turns the session's tokens into four parallel lists
 * (image, face value, count, first serial) that a page position indexes. onCreateView takes the
 * entry for its "position" argument, sets the image and starting scale, and keeps the count and
 * serial in fields. onViewCreated then writes those fields into the text views and fetches an
 * activity-scoped BalanceViewModel. onAttach must store the context and onCreate must fill the
 * lists before the view methods read them.
 */
package app.carousel;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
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

import org.elnenor.token.R;
import org.elnenor.token.utils.AppUtils;
import org.elnenor.token.utils.CarouselLinearLayout;
import org.elnenor.token.utils.model.Token;

import session.SessionManager;
import viewmodel.BalanceViewModel;

public class NoteFragment extends Fragment {

    public int screenHeight;
    public int screenWidth;
    public double displayCount = 0;
    public double noteCount = 0;
    /**
     * Keeps its initial value when serialNos is empty, and is what the serial text view displays.
     */
    public String serialNo = "";
    public Context context;
    public AppCompatTextView countView;
    public AppCompatTextView serialView;
    public BalanceViewModel viewModel;
    public AppCompatImageView noteImage;
    /**
     * Entry k of noteImages, noteValues, noteCounts and serialNos belongs to the same note; a
     * page's position argument selects k.
     */
    public List<Integer> noteImages;
    public List<Integer> noteValues;
    public List<Integer> noteCounts;
    public List<String> serialNos;

    /**
     * Position and scale are kept in the arguments Bundle, so they come back when the fragment is
     * recreated.
     */
    public static Fragment newInstance(Context context , int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);
        return Fragment.instantiate(context, NoteFragment.class.getName(), b);
    }

    /**
     * Depends on getActivity, so it is only usable once the fragment is attached; it fills the
     * pixel width and height.
     */
    public final void readScreenSize(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels ;
    }

    /**
     * All four lists are recreated on each call, so repeated calls do not duplicate entries.
     */
    public final void loadNotes() {
        noteImages = new ArrayList<>();
        noteValues = new ArrayList<>();
        noteCounts = new ArrayList<>();
        serialNos = new ArrayList<>();

        // If the session holds no token list, the lists stay empty and no position is valid for
        // onCreateView.
        if (SessionManager.getInstance().getTokens() != null) {
            List<Token> notesList = SessionManager.getInstance().getTokens();
            // The list goes through sortTokensAscending before the loop, so page positions follow
            // the order that call leaves.
            AppUtils.getInstance().sortTokensAscending(notesList);

            for (int noteIterator = 0; noteIterator < notesList.size(); noteIterator++) {
                // Each denomination is matched in both its one- and two-decimal text form;
                // unmatched denominations add nothing to any list, so they get no page.
                switch (String.valueOf(notesList.get(noteIterator).getDenomination())) {
                    case "2.00":
                    case "2.0":
                        //TWO item
                        noteImages.add(R.drawable.icon_note_two);
                        // noteValues stores the face value as an int, so 2.00 becomes 2.
                        noteValues.add(2);
                        noteCounts.add(notesList.get(noteIterator).getCount());
                        // Only the first serial number is kept; a blank entry is added when there
                        // is none, so serialNos keeps the same length as noteCounts.
                        if (notesList.get(noteIterator) != null && notesList.get(noteIterator).getSerialNumbers() != null
                                && notesList.get(noteIterator).getSerialNumbers().size() > 0) {
                            serialNos.add(notesList.get(noteIterator).getSerialNumbers().get(0));
                        } else {
                            serialNos.add("");
                        }
                        break;
                    case "5.00":
                    case "5.0":
                        //five item
                        noteImages.add(R.drawable.icon_note_five);
                        noteValues.add(5);
                        noteCounts.add(notesList.get(noteIterator).getCount());
                        // The same first-serial-or-blank rule as the other cases keeps index k
                        // aligned across the four lists.
                        if (notesList.get(noteIterator) != null && notesList.get(noteIterator).getSerialNumbers() != null
                                && notesList.get(noteIterator).getSerialNumbers().size() > 0) {
                            serialNos.add(notesList.get(noteIterator).getSerialNumbers().get(0));
                        } else {
                            serialNos.add("");
                        }
                        break;
                    case "10.00":
                    case "10.0":
                        //ten item
                        noteImages.add(R.drawable.icon_note_ten);
                        noteValues.add(10);
                        noteCounts.add(notesList.get(noteIterator).getCount());
                        // A missing or empty serial list still adds an entry, which keeps
                        // positions after this one pointing at the right note.
                        if (notesList.get(noteIterator) != null && notesList.get(noteIterator).getSerialNumbers() != null
                                && notesList.get(noteIterator).getSerialNumbers().size() > 0) {
                            serialNos.add(notesList.get(noteIterator).getSerialNumbers().get(0));
                        } else {
                            serialNos.add("");
                        }
                        break;
                    case "20.00":
                    case "20.0":
                        //twenty item
                        noteImages.add(R.drawable.icon_note_twenty);
                        noteValues.add(20);
                        noteCounts.add(notesList.get(noteIterator).getCount());
                        // The serial list is checked for null and emptiness before get(0), which
                        // would otherwise throw.
                        if (notesList.get(noteIterator) != null && notesList.get(noteIterator).getSerialNumbers() != null
                                && notesList.get(noteIterator).getSerialNumbers().size() > 0) {
                            serialNos.add(notesList.get(noteIterator).getSerialNumbers().get(0));
                        } else {
                            serialNos.add("");
                        }
                        break;
                    case "50.00":
                    case "50.0":
                        //fifty item
                        noteImages.add(R.drawable.icon_note_fifty);
                        noteValues.add(50);
                        noteCounts.add(notesList.get(noteIterator).getCount());
                        // Adds exactly one serial entry per matched token, like every other case.
                        if (notesList.get(noteIterator) != null && notesList.get(noteIterator).getSerialNumbers() != null
                                && notesList.get(noteIterator).getSerialNumbers().size() > 0) {
                            serialNos.add(notesList.get(noteIterator).getSerialNumbers().get(0));
                        } else {
                            serialNos.add("");
                        }
                        break;
                    case "100.00":
                    case "100.0":
                        //hundred item
                        noteImages.add(R.drawable.icon_note_hundred);
                        noteValues.add(100);
                        noteCounts.add(notesList.get(noteIterator).getCount());
                        // Either the first serial or a blank is added, never both, so the lists
                        // grow by one together.
                        if (notesList.get(noteIterator) != null && notesList.get(noteIterator).getSerialNumbers() != null
                                && notesList.get(noteIterator).getSerialNumbers().size() > 0) {
                            serialNos.add(notesList.get(noteIterator).getSerialNumbers().get(0));
                        } else {
                            serialNos.add("");
                        }
                        break;
                    case "200.00":
                    case "200.0":
                        //two hundred item
                        noteImages.add(R.drawable.icon_note_two_hundred);
                        noteValues.add(200);
                        noteCounts.add(notesList.get(noteIterator).getCount());
                        // This keeps the one-entry-per-list pattern so that serialNos.get(pos)
                        // matches noteCounts.get(pos).
                        if (notesList.get(noteIterator) != null && notesList.get(noteIterator).getSerialNumbers() != null
                                && notesList.get(noteIterator).getSerialNumbers().size() > 0) {
                            serialNos.add(notesList.get(noteIterator).getSerialNumbers().get(0));
                        } else {
                            serialNos.add("");
                        }
                        break;
                    case "500.00":
                    case "500.0":
                        //five hundred item
                        noteImages.add(R.drawable.icon_note_five_hundred);
                        noteValues.add(500);
                        noteCounts.add(notesList.get(noteIterator).getCount());
                        // The first serial becomes the text shown under the note image for this
                        // page.
                        if (notesList.get(noteIterator) != null && notesList.get(noteIterator).getSerialNumbers() != null
                                && notesList.get(noteIterator).getSerialNumbers().size() > 0) {
                            serialNos.add(notesList.get(noteIterator).getSerialNumbers().get(0));
                        } else {
                            serialNos.add("");
                        }
                        break;
                    case "2000.00":
                    case "2000.0":
                        //two thousand item
                        noteImages.add(R.drawable.icon_note_two_thousand);
                        noteValues.add(2000);
                        noteCounts.add(notesList.get(noteIterator).getCount());
                        // A blank entry here keeps the largest denomination aligned in serialNos
                        // like the others.
                        if (notesList.get(noteIterator) != null && notesList.get(noteIterator).getSerialNumbers() != null
                                && notesList.get(noteIterator).getSerialNumbers().size() > 0) {
                            serialNos.add(notesList.get(noteIterator).getSerialNumbers().get(0));
                        } else {
                            serialNos.add("");
                        }
                        break;
                }
            }
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Stored for onViewCreated, which casts it to AppCompatActivity to scope the view model.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The lists must be filled here, since onCreateView indexes them by position.
        readScreenSize();
        loadNotes();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // With no container there is no view, so onViewCreated is not called for this fragment.
        if (container == null) {
            return null;
        }

        int pos = getArguments().getInt("position");
        // The scale is applied directly; unlike the coin page, no padding is computed.
        float scale = getArguments().getFloat("scale");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
        LinearLayout l = (LinearLayout) inflater.inflate(R.layout.fragment_notes_item, container, false);

        CarouselLinearLayout root = l.findViewById(R.id.root_container);
        noteImage = l.findViewById(R.id.iv_notes);
        serialView = l.findViewById(R.id.tv_notes_item_serial_no);
        // pos must be below the number of matched notes, since noteCounts.get(pos) has no bounds
        // check.
        noteCount = noteCounts.get(pos);
        displayCount = noteCount;
        if (noteImages.size() > 0) {
            noteImage.setImageResource(noteImages.get(pos));
        }
        // Without this guard serialNo would stay at its initial value; with it, pos must also be
        // valid for serialNos.
        if (serialNos.size() > 0) {
            serialNo = serialNos.get(pos);
        }
        // Starting size from getItem: 0.9 for page 0 and 0.7 otherwise, later changed while
        // scrolling.
        root.setScaleBoth(scale);
        return l;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The provider is scoped to the activity, so every fragment of that activity gets the same
        // BalanceViewModel.
        viewModel = new ViewModelProvider((AppCompatActivity) context).get(BalanceViewModel.class);

        countView = view.findViewById(R.id.tv_note_count);

        countView.setVisibility(View.VISIBLE);
        // The count is stored as a double and cast to int for display, so 12.0 shows as "12".
        countView.setText("" + (int) displayCount);
        // serialView was found in onCreateView, which runs before this method.
        serialView.setVisibility(View.VISIBLE);
        serialView.setText(serialNo);
    }
}
