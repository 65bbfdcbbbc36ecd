/*
 * Inflates each layout in a table under the app's theme and checks, for each listed id, that a
 * view exists and is an instance of the class its screen or adapter casts it to. A renamed id or a
 * changed widget tag then fails with a message naming the layout and the id. Each table row starts
 * with the layout id and then alternates view ids and classes, and the single test walks them in
 * pairs. The two bindings are checked last, built from the same themed inflater.
 */
package org.elnenor.token.onboarding;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;

import org.elnenor.token.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.binding.RecoveryCodeBinding;
import app.binding.WalletListBinding;

/**
 * Each login/onboarding layout inflates and holds every view its screen or adapter looks up, of
 * the class the code casts it to; the two bindings build from their layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class OnboardingLayoutsTest {

    /**
     * Short names for the classes that most rows repeat. The check uses isInstance, so a subclass
     * also passes: a row naming Button.class accepts an AppCompatButton, and View.class accepts
     * any view.
     */
    private static final Class<?> TEXT = AppCompatTextView.class;
    private static final Class<?> BUTTON = AppCompatButton.class;
    private static final Class<?> IMAGE = AppCompatImageView.class;
    private static final Class<?> RADIO = AppCompatRadioButton.class;
    /**
     * RelativeLayout is the framework class, as AppCompat offers no variant of it.
     */
    private static final Class<?> LINEAR = LinearLayoutCompat.class;
    private static final Class<?> RELATIVE = RelativeLayout.class;

    /** Layout id, then pairs of view id and the class the code casts the view to. */
    private static final Object[][] LAYOUTS = {
            {R.layout.fragment_splash, R.id.iv_touch_id, IMAGE, R.id.tv_terms_and_conditions, TEXT,
                    R.id.btn_enter, BUTTON, R.id.iv_splash_powered_by, IMAGE, R.id.cv_touch_id, CardView.class},
            {R.layout.fragment_info, R.id.vp_info, ViewPager2.class, R.id.tl_info, TabLayout.class,
                    R.id.btn_start, BUTTON, R.id.tv_skip, TEXT},
            {R.layout.info_pager_layout, R.id.info_images, IMAGE, R.id.tvInfo, TEXT},
            {R.layout.fragment_terms_condition, R.id.btn_terms_condition_accept, Button.class,
                    R.id.btn_terms_condition_decline, Button.class, R.id.btn_read_tc, BUTTON,
                    R.id.tv_terms_and_conditions, TEXT, R.id.ll_read_accept_decline, LINEAR, R.id.ll_read_tc, LINEAR},
            {R.layout.fragment_sim_selction, R.id.ll_sim1, LINEAR, R.id.ll_sim2, LINEAR,
                    R.id.ll_single_sim_selected, LINEAR, R.id.ll_no_sim, LINEAR, R.id.btn_next, BUTTON,
                    R.id.cv_single_sim, CardView.class, R.id.cv_dual_sim, CardView.class, R.id.cv_sim_info, CardView.class,
                    R.id.tv_title, TEXT, R.id.tv_sim1_carrier_name, TEXT, R.id.tv_sim2_carrier_name, TEXT,
                    R.id.tv_sim_carrier_name, TEXT},
            {R.layout.fragment_sim_verification, R.id.btn_next, BUTTON, R.id.iv_sim_verification, IMAGE,
                    R.id.iv_sim_verification_status_icon, IMAGE, R.id.tv_title, TEXT,
                    R.id.tv_sim_verification_message, TEXT, R.id.tv_sub_sim_verification_message, TEXT,
                    R.id.tv_sub_sim_verification_message1, TEXT},
            {R.layout.fragment_setup_app_pin, R.id.btn_next, BUTTON},
            {R.layout.fragment_wallet_profile_name, R.id.btn_profile_name_next, BUTTON,
                    R.id.et_wallet_your_name, AppCompatEditText.class},
            {R.layout.fragment_choose_wallet_type, R.id.btn_choose_wallet_proceed, BUTTON,
                    R.id.ll_recoverable, LINEAR, R.id.ll_non_recoverable, LINEAR,
                    R.id.cb_recoverable, AppCompatCheckBox.class, R.id.cb_non_recoverable, AppCompatCheckBox.class},
            {R.layout.fragment_wallet_pin_success, R.id.iv_pin_setup, IMAGE, R.id.iv_pin_setup_success, IMAGE,
                    R.id.iv_pin_setup_failed, IMAGE, R.id.iv_recovery_incomplete, IMAGE, R.id.iv_progress_bar, IMAGE,
                    R.id.tv_message, TEXT, R.id.tv_title, TEXT, R.id.tv_forgot_pin, TEXT,
                    R.id.btn_wallet_pin_success_next, BUTTON},
            {R.layout.fragment_wallet_link_option, R.id.btn_wallet_link_option_next, BUTTON,
                    R.id.rl_skip_limited_wallet, RELATIVE, R.id.rl_link_bank, RELATIVE, R.id.rl_link_aadhaar, RELATIVE,
                    R.id.rb_skip_limited_wallet, RADIO, R.id.rb_link_bank_account, RADIO, R.id.rb_link_aadhaar, RADIO,
                    R.id.tvLinkBank, TEXT, R.id.tv_click_here, TEXT, R.id.view_below_basic_wallet, View.class,
                    R.id.view_below_min_wallet, View.class, R.id.iv_progress_status_wallet_link, IMAGE},
            {R.layout.fragment_wallet_profile, R.id.btn_wallet_profile_bank_account_selected, BUTTON,
                    R.id.btn_next, BUTTON, R.id.tv_wallet_profile_address, TEXT, R.id.tv_wallet_profile_mobile_no, TEXT,
                    R.id.tv_benefits_of_min_kyc, TEXT, R.id.tv_minimum_kyc_message, TEXT,
                    R.id.tv_account_not_found, TEXT, R.id.tv_wallet_user_name, TEXT,
                    R.id.iv_progress_status_wallet_profile, IMAGE, R.id.rg_options, RadioGroup.class,
                    R.id.rl_skip_limited_wallet, RELATIVE, R.id.rl_link_aadhaar, RELATIVE,
                    R.id.rb_skip_limited_wallet, RADIO, R.id.rb_link_aadhaar, RADIO,
                    R.id.rv_user_linked_bank_account, RecyclerView.class,
                    R.id.ll_linked_account_found, LINEAR, R.id.ll_linked_account_not_found, LINEAR},
            {R.layout.list_item_user_bank_details, R.id.tv_wallet_bank_user_name, TEXT, R.id.tv_wallet_bank_name, TEXT,
                    R.id.tv_wallet_bank_account_no, TEXT, R.id.iv_wallet_profile_bank_icon, IMAGE,
                    R.id.rb_wallet_profile_bank_selected, RADIO, R.id.ll_user_bank_details, LINEAR,
                    R.id.tv_debit_available, TEXT},
            {R.layout.fragment_wallet_select_bank, R.id.tv_select_bank_label, TEXT,
                    R.id.tv_search_bank, AppCompatAutoCompleteTextView.class, R.id.rvBankList, RecyclerView.class,
                    R.id.btn_wallet_bank_select_next, BUTTON, R.id.tv_select_bank_no_data_found, TEXT,
                    R.id.iv_select_bank_status, IMAGE, R.id.tv_bank_name, TEXT},
            {R.layout.list_item_select_bank, R.id.rlMainBank, RELATIVE, R.id.ivBankImage, IMAGE,
                    R.id.cbLinkBankAccount, RADIO, R.id.tv_bank_name, TEXT},
            {R.layout.list_item_linked_account, R.id.tv_wallet_bank_name, TEXT, R.id.iv_wallet_profile_bank_icon, IMAGE,
                    R.id.rl_add_bank_details, RELATIVE, R.id.cb_wallet_profile_bank_selected, AppCompatCheckBox.class,
                    R.id.tv_recover_user_name, TEXT, R.id.tv_user_wallet_address, TEXT,
                    R.id.tv_user_wallet_kyc_status, TEXT, R.id.rl_user_wallet_details, RELATIVE,
                    R.id.tv_wallet_bank_user_name, TEXT, R.id.tv_wallet_bank_account_ifsc, TEXT,
                    R.id.tv_account_status_primary, TEXT, R.id.tv_account_set_status, TEXT,
                    R.id.cv_about_wallet_bank_details, CardView.class},
            {R.layout.fragment_wallet_address_generate, R.id.tv_wallet_address_user_name, TEXT,
                    R.id.tv_wallet_address, TEXT, R.id.btn_wallet_address_next, BUTTON, R.id.iv_user_image, IMAGE},
            {R.layout.fragment_wallet_bank_link_status, R.id.tv_link_bank_account_message, TextView.class,
                    R.id.tv_kyc_status_message, TextView.class, R.id.btn_wallet_bank_link_next, BUTTON,
                    R.id.iv_progress_status_wallet_bank_link_status, IMAGE},
            {R.layout.fragment_minimum_kyc_success, R.id.btn_skip, BUTTON, R.id.btn_proceed, BUTTON,
                    R.id.tv_limit_of_min_kyc, TEXT},
            {R.layout.fragment_wallet_save_recover_code, R.id.btn_recovery_code_next, BUTTON,
                    R.id.tv_recovery_code, TEXT, R.id.tv_copy, TextView.class},
            {R.layout.fragment_language_selection, R.id.rv_language_selection, RecyclerView.class},
            {R.layout.languages_list_layout, R.id.tv_language, TEXT, R.id.rb_language_selected, RADIO},
            {R.layout.fragment_kyc_table, R.id.tr_kyc_basic, TableRow.class, R.id.tr_kyc_min, TableRow.class,
                    R.id.tr_kyc_full, TableRow.class},
    };

    /**
     * One test covers all rows, so the first missing or mistyped view stops the run and the rows
     * after it go unchecked.
     */
    @Test
    public void eachLayoutInflatesWithTheViewsItsCodeLooksUp() {
        // TabLayout and other Material widgets check the context's theme when inflated, so the
        // application context is wrapped in R.style.AppTheme rather than used bare.
        LayoutInflater inflater = LayoutInflater.from(
                new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme));
        // Each row is one layout; the casts to Integer work because the R.layout and R.id
        // constants are ints boxed into the Object array.
        for (Object[] layout : LAYOUTS) {
            // A null parent with attachToRoot false inflates a detached tree; the root's layout
            // params are dropped, which does not affect lookups.
            View root = inflater.inflate((Integer) layout[0], null, false);
            // Resource entry names turn the numeric ids into readable names such as
            // fragment_splash for the failure messages.
            String name = root.getResources().getResourceEntryName((Integer) layout[0]);
            // From index 1 the row alternates id and class, hence the step of 2. The
            // fragment_setup_app_pin row has length 3, so only i = 1 runs, checking btn_next
            // against AppCompatButton. A row of even length would read past its end at i + 1.
            for (int i = 1; i < layout.length; i += 2) {
                // findViewById searches the root and all its descendants, so how deeply the view
                // is nested does not matter; an id used twice returns the first match.
                View view = root.findViewById((Integer) layout[i]);
                String id = root.getResources().getResourceEntryName((Integer) layout[i]);
                // The null check must come first, since the next assertion calls getClass on the
                // view.
                assertNotNull(name + " lacks " + id, view);
                // The message names the actual class, for example reporting that tv_skip in
                // fragment_info is a plain TextView when AppCompatTextView is expected.
                assertTrue(name + ": " + id + " is a " + view.getClass().getSimpleName(),
                        ((Class<?>) layout[i + 1]).isInstance(view));
            }
        }
        // The bindings look their views up themselves and throw on a missing one.
        assertNotNull(WalletListBinding.inflate(inflater, null, false).recyclerView);
        // These reuse the themed inflater with no parent, as the layouts above do; a non-null
        // field confirms that the binding kept the view it found.
        assertNotNull(RecoveryCodeBinding.inflate(inflater, null, false).recoveryCodeText);
    }
}
