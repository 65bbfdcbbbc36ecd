/*
 * Shows one coin denomination as a page of a scaling carousel. onCreate reads the display size and
 * turns the session's coin tokens into three parallel lists (image, value, count) indexed by page
 * position. onCreateView picks the entry named by the "position" argument and applies its image, a
 * 55dp padding and the starting scale; onViewCreated then writes the count into the text view and
 * fetches a BalanceViewModel scoped to the host activity. Lifecycle order matters: onAttach stores
 * the context that onViewCreated casts, and onCreate must fill the lists before onCreateView
 * indexes them.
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

public class CoinFragment extends Fragment {

    public int screenHeight;
    public int screenWidth;
    public double displayCount = 0;
    public double coinCount = 0;
    public float scale = 0;
    public int padding = 0;
    public Context context;
    public AppCompatTextView countView;
    public BalanceViewModel viewModel;
    public AppCompatImageView coinImage;
    public List<Integer> coinImages;
    public List<Double> coinValues;
    public List<Integer> coinCounts;

    /**
     * Position and scale travel in the arguments Bundle, so the fragment gets them back when the
     * system recreates it.
     */
    public static Fragment newInstance(Context context, int pos, float scale) {
        Bundle b = new Bundle();
        b.putInt("position", pos);
        b.putFloat("scale", scale);
        return Fragment.instantiate(context, CoinFragment.class.getName(), b);
    }

    /**
     * Needs an attached activity, so it runs from onCreate; it stores the display size in pixels.
     */
    public final void readScreenSize(){
        DisplayMetrics displaymetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);
        screenHeight = displaymetrics.heightPixels;
        screenWidth = displaymetrics.widthPixels ;
    }

    /**
     * The lists are rebuilt on every call, and each matched token adds to all three, so one index
     * addresses the same coin in each.
     */
    public final void loadCoins() {
        coinImages = new ArrayList<>();
        coinValues = new ArrayList<>();
        coinCounts = new ArrayList<>();

        if (SessionManager.getInstance().getCoins() != null) {
            List<Token> coinsList = SessionManager.getInstance().getCoins();
            AppUtils.getInstance().sortTokensAscending(coinsList);

            for (int coinIterator = 0; coinIterator < coinsList.size(); coinIterator++) {
                // Both one- and two-decimal spellings are matched so a denomination maps to the
                // same item either way; any other denomination is skipped and gets no slot.
                switch (String.valueOf(coinsList.get(coinIterator).getDenomination())) {
                    case "0.50":
                    case "0.5":
                        //fifty paisa item
                        coinImages.add(R.drawable.icon_fifty_paisa_new);
                        coinValues.add(0.5);
                        coinCounts.add(coinsList.get(coinIterator).getCount());
                        break;

                    case "1.00":
                    case "1.0":
                        //one rupee item
                        coinImages.add(R.drawable.icon_coin_one);
                        coinValues.add(1.0);
                        coinCounts.add(coinsList.get(coinIterator).getCount());
                        break;
                }
            }
        }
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
        loadCoins();
    }

    @SuppressLint("SetTextI18n")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null) {
            return null;
        }

        // pos must be below the number of matched coins, because coinCounts.get(pos) is called
        // without a bounds check.
        int pos = getArguments().getInt("position");
        scale = getArguments().getFloat("scale");

        // 55dp padding in pixels
        scale = getResources().getDisplayMetrics().density;
        // At this point scale holds the display density: at density 2.0, 55 * 2.0 + 0.5 = 110.5 is
        // truncated to 110 px, and the added 0.5 makes the cast round to nearest.
        padding = (int) (55 * scale + 0.5f);
        // Reloads scale from the arguments so that setScaleBoth receives the carousel scale rather
        // than the density.
        scale = getArguments().getFloat("scale");

        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 2, screenHeight / 2);
        LinearLayout l = (LinearLayout) inflater.inflate(R.layout.fragment_coins_item, container, false);

        CarouselLinearLayout root = l.findViewById(R.id.root_container);
        coinImage = l.findViewById(R.id.iv_coins);
        coinCount = coinCounts.get(pos);
        displayCount = coinCount;
        if (coinImages.size() > 0) {
            coinImage.setImageResource(coinImages.get(pos));
        }
        root.setPadding(padding, padding, padding, padding);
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

        // Scoping to the activity shares one BalanceViewModel with other fragments of the same
        // activity; the cast requires the host to be an AppCompatActivity.
        viewModel = new ViewModelProvider((AppCompatActivity) context).get(BalanceViewModel.class);

        countView = view.findViewById(R.id.tv_coin_count);

        countView.setVisibility(View.VISIBLE);
        // The double count is truncated to an int, so 3.0 shows as "3".
        countView.setText("" + (int) displayCount);
    }
}
