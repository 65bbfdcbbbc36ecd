/*
 * Runs an onboarding pager that advances on its own and ends by handing over to the SIM selection
 * screen; every check treats page index 2 as the last page. A shared handler drives
 * autoSlideRunnable. The first slide is posted 3 seconds after resume. Each page selection,
 * whether from the timer, a swipe or a button, cancels the pending slide and posts a new one 5
 * seconds out, and onPause cancels it. The button label set on the last page is the state
 * handleStartClick reads to decide whether to advance or leave.
 */
package org.elnenor.token.login;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.Fragment;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;

import app.onboarding.InfoPagerAdapter;
import transformer.InfoPageTransformer;

import org.elnenor.token.R;
import org.elnenor.token.onboarding.SimSelectionFragment;
import org.elnenor.token.utils.AppUtils;

public class InfoFragment extends Fragment {
    private Context context;
    private ViewPager2 pager;
    private TabLayout tabLayout;
    private AppCompatButton startButton;
    private AppCompatTextView skipView;
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment, so
     * posted slides run there.
     */
    private Handler handler = new Handler();
    // Moves the pager on by one page; on the last page the skip option is hidden.
    private Runnable autoSlideRunnable = new Runnable() {
        @Override
        public void run() {
            // Each page change made here fires onPageSelected, which posts the next run, so the
            // slide keeps repeating without this runnable re-posting itself.
            pager.setCurrentItem(pager.getCurrentItem() + 1, true);
            if (pager.getCurrentItem() == 2) {
                skipView.setVisibility(View.GONE);
                // The label is state as well as text: handleStartClick compares the button text
                // with this string to choose between leaving and advancing.
                startButton.setText(context.getResources().getString(R.string.button_start_registration));
            }
        }
    };

    public static InfoFragment newInstance() {
        InfoFragment fragment = new InfoFragment();
        return fragment;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // Kept for resource lookups and for AppUtils calls that cast it to AppCompatActivity, so
        // the host activity must be one.
        this.context = context;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        AppUtils.getInstance().setWindowBackground((AppCompatActivity) context, R.color.white);
        AppUtils.getInstance().setLightStatusBar((AppCompatActivity) context, 0);
        return inflater.inflate(R.layout.fragment_info, container, false);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-armed on every resume, because onPause removed any pending slide.
        handler.postDelayed(autoSlideRunnable, 3000);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Cancelling here stops the runnable from moving the pager while the fragment is not in
        // the foreground.
        handler.removeCallbacks(autoSlideRunnable);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        pager = view.findViewById(R.id.vp_info);
        tabLayout = view.findViewById(R.id.tl_info);
        startButton = view.findViewById(R.id.btn_start);
        skipView = view.findViewById(R.id.tv_skip);
        startButton.setOnClickListener(this::handleStartClick);
        skipView.setOnClickListener(this::handleSkipClick);
        InfoPagerAdapter pagerAdapter = new InfoPagerAdapter(context);
        pager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        pager.setPageTransformer(new InfoPageTransformer());
        pager.setAdapter(pagerAdapter);
        pager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
            @Override
            public void onPageSelected(int position) {
                super.onPageSelected(position);
                // Removing before posting keeps at most one slide pending, so a manual swipe
                // restarts the 5-second countdown instead of adding a second timer.
                handler.removeCallbacks(autoSlideRunnable);
                handler.postDelayed(autoSlideRunnable, 5000);
                // Repeats the last-page setup so that swipes and tab taps reach the same state as
                // the timer and the buttons.
                if (position == 2) {
                    skipView.setVisibility(View.GONE);
                    startButton.setText(context.getResources().getString(R.string.button_start_registration));
                }
            }
        });
        // attach() creates one tab per adapter page and keeps tab selection and pager position in
        // step.
        new TabLayoutMediator(tabLayout, pager,
                (tab, position) -> configureTab(tab, position)).attach();
    }

    private void handleStartClick(View view) {
        // The label, not the page index, is checked first: once any path has set the registration
        // label, a tap leaves at once.
        if (startButton.getText().toString().equals(context.getResources().getString(R.string.button_start_registration))) {
            AppUtils.getInstance().replaceFragment(context, SimSelectionFragment.newInstance(), "SIM_SELECTION_FRAGMENT", R.id.fl_main_activity, false, true);
        } else {
            // This covers reaching page 2 while the label still reads next, for example by a tab
            // tap before onPageSelected updated it.
            if (pager.getCurrentItem() == 2 && startButton.getText().toString().equals(context.getResources().getString(R.string.button_next))) {
                skipView.setVisibility(View.GONE);
                AppUtils.getInstance().replaceFragment(context, SimSelectionFragment.newInstance(), "SIM_SELECTION_FRAGMENT", R.id.fl_main_activity, false, true);
                return;
            }
            // Pages 0 and 1 step forward by one; moving to page 2 also hides skip and swaps the
            // label.
            switch (pager.getCurrentItem()) {
                case 0:
                    pager.setCurrentItem(1);
                    break;
                case 1:
                    skipView.setVisibility(View.GONE);
                    pager.setCurrentItem(2);
                    startButton.setText(context.getResources().getString(R.string.button_start_registration));
                    break;
                case 2:
                    AppUtils.getInstance().replaceFragment(context, SimSelectionFragment.newInstance(), "SIM_SELECTION_FRAGMENT", R.id.fl_main_activity, false, true);
                    break;
            }
        }
    }

    private void handleSkipClick(View view) {
        skipView.setVisibility(View.GONE);
        // Jumps straight to the last page and sets the same state as the last-page branches
        // elsewhere.
        pager.setCurrentItem(2);
        startButton.setText(context.getResources().getString(R.string.button_start_registration));
    }

    private static void configureTab(TabLayout.Tab tab, int position) {
    }
}
