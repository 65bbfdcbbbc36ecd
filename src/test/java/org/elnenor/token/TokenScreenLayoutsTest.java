/*
 * Checks, under Robolectric, that each layout in a fixed table inflates and contains the listed
 * views with the expected classes. Layout and view ids are given as strings. They become resource
 * ints by reflecting on the generated R.layout and R.id classes. Expected classes are fully
 * qualified names loaded with Class.forName. The single test walks the table row by row: it
 * inflates the layout under the app theme, then looks up each listed id in the inflated tree and
 * checks the view's type. The table is read-only, and the checks share no other state.
 */
package org.elnenor.token;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each layout of the load, unload, send and receive screens (and of the parts they show) inflates
 * and holds every view its screen looks up, of the class the screen casts it to.
 */
@RunWith(RobolectricTestRunner.class)
public class TokenScreenLayoutsTest {

    /**
     * Expected view classes are written as names rather than class literals and are resolved only
     * when the test runs. A misspelled name therefore fails the test with ClassNotFoundException
     * instead of breaking compilation. Rows repeat these short constants, so changing the expected
     * class for a widget kind here changes it for every row that uses it. CLL names a class of the
     * app itself, and the others are platform, AndroidX or Material classes.
     */
    private static final String TV = "androidx.appcompat.widget.AppCompatTextView", IV = "androidx.appcompat.widget.AppCompatImageView",
            BTN = "androidx.appcompat.widget.AppCompatButton", ET = "androidx.appcompat.widget.AppCompatEditText",
            RB = "androidx.appcompat.widget.AppCompatRadioButton", LLC = "androidx.appcompat.widget.LinearLayoutCompat",
            LL = "android.widget.LinearLayout", RL = "android.widget.RelativeLayout", CV = "androidx.cardview.widget.CardView",
            RV = "androidx.recyclerview.widget.RecyclerView", VP = "androidx.viewpager.widget.ViewPager",
            TL = "com.google.android.material.tabs.TabLayout", V = "android.view.View",
            TIET = "com.google.android.material.textfield.TextInputEditText", PB = "androidx.core.widget.ContentLoadingProgressBar",
            CLL = "org.elnenor.token.utils.CarouselLinearLayout";

    // layout, then pairs of view id and the class the code casts it to
    private static final Object[][] LAYOUTS = {
            {"fragment_confirm_load_token", "ll_load_token_user_details", LLC, "tv_load_token_user_name", TV, "tv_load_token_bank_account", TV,
                    "tv_load_token_bank_name", TV, "tv_load_token_bank_ifsc_code", TV, "btn_load_token", BTN, "tv_load_token_total_amount", TV,
                    "rv_load_token_list", RV, "tv_confirm_tokens_chosen", TV, "rl_confirm_tokens_list", RL, "ll_load_token_upi", LLC, "tv_load_upi_user_name", TV},
            {"fragment_load_token_parent", "iv_load_token_back_press", IV, "et_amount_load_token", ET, "btn_load_token", BTN, "tl_send_token", TL,
                    "vp_load_token", VP, "tv_load_token_view_selected_token", TV},
            {"bottom_sheet_confirm_payment_gateway", "iv_close", IV, "btn_confirm", BTN, "ll_divider", LLC, "cv_other_upi", CV, "cv_sbi_epay", CV,
                    "rb_other_upi", RB, "rb_epay", RB, "rv_bank_details", RV, "ll_bank_list", LL},
            {"bottom_sheet_token_list_layout", "iv_Back", IV, "rv_send_token_list", RV, "tv_no_token_selected", TV},
            {"fragment_load_token_status", "tv_load_token_transaction_status", TV, "tv_load_token_time_date", TV, "tv_load_token_user_name", TV,
                    "tv_load_token_amount", TV, "tv_load_token_wallet_id", TV, "tv_load_token_bank_name_account_id", TV, "iv_user_bank_logo", IV,
                    "tv_load_token_bank_user_name", TV, "tv_load_title_bank_account", TV, "rl_load_bank_details", RL, "view_load_above_bank_details", V,
                    "view_load_above_balance", V, "rv_load_token_title", RL, "rv_transaction_remark", RL, "view_transaction_remark", V,
                    "tv_transaction_remark", TV, "tv_load_token_transaction_id", TV, "tv_load_token_current_balance", TV, "tv_title_current_balance", TV,
                    "view_line_above_current_balance", V, "iv_load_token_status_icon", IV, "cv_load_token_status", CV, "rl_share_layout", RL,
                    "tv_load_status_token_list", TV, "iv_token_loaded_dropdown", IV, "cv_share", CV, "cv_report", CV, "tv_share", TV, "tv_report", TV,
                    "ll_load_again", LLC, "rv_load_token_status_list", RV},
            {"fragment_generate_qr", "tv_user_vpa", TV, "btn_generate_qr", BTN, "btn_share_generated_qr", BTN, "et_amount", ET,
                    "iv_generated_qr", IV, "iv_generated_qr_share", IV, "cv_qr", CV},
            {"fragment_receive_token_qr_code", "ll_er_wallet_address", LLC, "ll_contact_number", LLC, "ll_qr_code", LLC, "iv_back", IV,
                    "tv_receive_token_user_name", TV, "tv_receive_token_mobile_no", TV, "tv_receive_token_wallet_address", TV, "iv_user_qr_code", IV,
                    "btn_receive_qr_share", BTN, "iv_notification", IV},
            {"dialog_pay_request_option", "btn_dialog_pay", BTN, "iv_erupee_logo", IV},
            {"fragment_receive_token_enter_amount", "tv_receive_token_user_name", TV, "tv_receive_token_user_vpa", TV,
                    "et_receive_token_enter_amount", ET, "btn_enter_amount_proceed", BTN, "iv_back", IV, "iv_bank_icon", IV},
            {"fragment_receive_token_enter_wallet_and_phone_number_", "tv_message_enter_field", TV, "et_receive_token_wallet_address", ET,
                    "ll_searching_wallet_id", LLC, "et_receive_token_phone_number", ET, "iv_user_contacts", IV, "ll_mobile_number", RL,
                    "btn_receive_send_token", BTN, "rv_send_contact", RV, "pb_check_user", PB},
            {"bottom_sheet_user_wallet_address_layout", "iv_Back", IV, "tv_receive_token_user_name", TV, "iv_receive_token_user_image", IV,
                    "btn_recovery_code_send_request", BTN, "tv_receive_token_user_vpa", TV, "iv_bank_icon", IV},
            {"fragment_receive_token_request_send_token_status", "btn_request_again", BTN, "tv_receive_token_share", TV, "tv_receive_token_wallet_id", TV,
                    "tv_receive_token_vpa", TV, "tv_receive_token_user_name", TV, "tv_receive_token_amount", TV, "tv_receive_token_time_date", TV,
                    "tv_receive_token_wallet_request_number", TV, "tv_receive_token_status", TV, "iv_request_status_icon", IV,
                    "tv_request_status_title", TV, "ll_collect_send_decline", LLC, "btn_send_now", BTN, "btn_decline", BTN},
            {"fragment_request_send_token_status", "cv_send_token_status", CV, "tv_send_token_transaction_status", TV, "tv_send_token_time_date", TV,
                    "iv_send_token_status_icon", IV, "tv_send_token_amount", TV, "iv_send_token_user_image", IV, "tv_send_token_user_name", TV,
                    "tv_drop_down_list_label", TV, "tv_send_token_transaction_id", TV, "ll_selected_token", LLC, "iv_token_selected_icon", IV,
                    "rv_send_token_status_list", RV, "ll_share", LLC, "cv_share", CV, "cv_report", CV, "tv_share", TV, "tv_report", TV,
                    "rv_transaction_remark", RL, "view_transaction_remark", V, "view_line_above_remark", V, "tv_transaction_remark", TV},
            {"fragment_viewpager_parent", "iv_send_token_back_press", IV, "iv_send_token_profile_pic", IV, "tv_send_token_username", TV,
                    "tv_send_token_wallet_address", TV, "tv_send_token_view_selected_token", TV, "et_amount_send_token", ET, "tl_send_token", TL,
                    "vp_send_token", VP, "btn_notes_send_token", BTN},
            {"fragment_send_token_options", "tv_send_token_user_name", TV, "tv_send_token_wallet_id", TV, "tv_send_token_current_balance", TV,
                    "ll_send_token_er_wallet_address", LLC, "ll_send_token_contact_number", LLC, "ll_send_token_qr_code", LLC, "iv_bank_icon", IV},
            {"fragment_send_token_status", "cv_send_token_status", CV, "tv_send_token_transaction_status", TV, "tv_send_token_time_date", TV,
                    "iv_send_token_status_icon", IV, "tv_send_token_amount", TV, "iv_send_token_user_image", IV, "tv_send_token_user_name", TV,
                    "tv_sent_token_label", TV, "tv_transaction_change_title", TV, "tv_transaction_change_desc", TV, "tv_send_token_transaction_id", TV,
                    "ll_selected_token", LLC, "rl_selected_token", RL, "iv_token_selected_icon", IV, "rl_transaction_change_received", RL,
                    "view_line_above_change_received", V, "tv_pay_again", TV, "rv_send_token_details", RV, "view_above_sent_token_details", V,
                    "iv_token_used_icon", IV, "rl_used_token", RL, "rv_used_token", RV, "iv_token_change_icon", IV, "view_above_change_token_details", V,
                    "rl_change_token", RL, "rv_change_token", RV, "rl_share_layout", RL, "cv_share", CV, "cv_report", CV, "tv_share", TV,
                    "tv_report", TV, "rv_transaction_remark", RL, "view_transaction_remark", V, "view_line_above_remark", V, "tv_transaction_remark", TV},
            {"fragment_send_token_user_details", "tv_send_token_user_name", TV, "tv_label_token_selected", TV, "tv_send_token_vpa", TV,
                    "tv_send_token_total_amount", TV, "rv_send_token_list", RV, "btn_send_token", BTN},
            {"bottom_sheet_transaction_note", "iv_Back", IV, "iv_bank_icon", IV, "tv_to_user_name", TV, "tv_to_vpa", TV, "tv_to_wallet_address", TV,
                    "tv_transaction_amount", TV, "btn_transaction_details_send_token", BTN, "et_transaction_note", TIET},
            {"fragment_no_token_item", "tv_message_no_token", TV},
            {"fragment_confirm_unload_token", "tv_unload_token_user_name", TV, "tv_unload_token_bank_account", TV, "tv_unload_token_bank_name", TV,
                    "tv_unload_token_bank_ifsc_code", TV, "btn_unload_token", BTN, "tv_unload_token_total_amount", TV, "rv_unload_token_list", RV},
            {"fragment_unload_token_parent", "iv_unload_token_back_press", IV, "et_amount_unload_token", ET, "btn_unload_token", BTN,
                    "tl_send_token", TL, "vp_unload_token", VP, "tv_unload_token_view_selected_token", TV},
            {"fragment_unload_token_status", "tv_unload_token_transaction_status", TV, "tv_unload_token_time_date", TV, "tv_unload_token_user_name", TV,
                    "tv_unload_again", TV, "tv_unload_token_amount", TV, "tv_unload_token_wallet_id", TV, "tv_unload_token_bank_name_account_id", TV,
                    "iv_user_bank_logo", IV, "tv_unload_token_bank_user_name", TV, "tv_unload_token_bank_name", TV, "tv_unload_title_bank_account", TV,
                    "view_unload_above_bank_details", V, "rv_bank_details", RL, "view_unload_above_balance", V, "rv_token_details", RL,
                    "ll_transaction_remark", LLC, "view_transaction_remark", V, "tv_unload_token_transaction_remark", TV, "ll_token_list_title", LLC,
                    "rl_share_layout", RL, "tv_unload_token_transaction_id", TV, "tv_unload_token_current_balance", TV, "ll_current_balance", LLC,
                    "tv_unload_status_token_list", TV, "iv_token_unloaded_dropdown", IV, "iv_unload_token_status_icon", IV,
                    "cv_unload_token_status", CV, "rv_unload_token_status_list", RV, "ll_unload_again", LLC, "cv_share", CV, "cv_report", CV,
                    "tv_share", TV, "tv_report", TV},
            {"fragment_coins_item", "root_container", CLL, "iv_coins", IV, "tv_coin_count", TV},
            {"fragment_notes_item", "root_container", CLL, "iv_notes", IV, "tv_note_count", TV, "tv_notes_item_serial_no", TV},
            {"row_contact_list", "tv_row_contact_name", TV, "tv_row_contact_number", TV, "tv_row_contact_initial_name", TV, "ll_row_contact", RL},
            {"list_item_token_serial_number", "tv_serial_number", TV},
            {"list_item_token_chosen", "iv_token_image", IV, "tv_token_quantity", TV, "tv_token_total_amount", TV},
            {"list_item_token_and_serial_number", "iv_token_image", IV, "tv_token_quantity", TV, "tv_token_total_amount", TV, "rv_token_serial_number", RV},
            {"list_item_notification", "tv_notification_vpa", TV, "tv_notification_amount", TV, "tv_notification_time", TV},
            {"fragment_confirm_request_send_token", "tv_send_token", TV, "tv_send_token_user_name", TV, "tv_send_token_user_wallet_address", TV,
                    "tv_send_token_user_contact_number", TV, "tv_send_token_total_amount", TV, "btn_send_token", BTN, "tv_label_token_selected", TV,
                    "iv_send_token_user_image", IV, "rv_send_token_list", RV},
            {"fragment_notification", "rv_notification_list", RV, "btn_notification_view_all", BTN},
            {"bottom_sheet_user_wallet", "cv_bottom_sheet_user_wallet_scan", CV, "cv_bottom_sheet_user_wallet_pay", CV,
                    "tv_bottom_sheet_current_balance_value", TV, "rv_user_wallet_token_serial_number_list", RV, "iv_token_image", IV,
                    "iv_view_details_down_arrow", IV, "tv_token_quantity", TV, "tv_token_total_amount", TV},
            {"fragment_user_wallet_parent", "tl_user_wallet", TL, "vp_user_wallet", VP, "tv_bottom_sheet_current_balance_value", TV,
                    "cv_bottom_sheet_user_wallet_scan", CV, "cv_bottom_sheet_user_wallet_pay", CV, "iv_view_details_up_arrow", IV,
                    "ll_wallet_current_balance", LLC},
            {"fragment_load_e_pay_web_view"},
    };

    /**
     * Every row is checked in one test method, so the first missing view or wrong class stops the
     * run and later rows go unchecked until it is fixed. The throws clause covers the reflective
     * steps. An unknown layout or id name raises NoSuchFieldException and an unknown class name
     * raises ClassNotFoundException, and each ends the test as an error rather than an assertion
     * failure.
     */
    @Test
    public void eachLayoutHoldsTheViewsItsScreenLooksUp() throws Exception {
        // The application context is wrapped in R.style.AppTheme so inflation happens under the
        // app's own theme, not whatever the bare application context carries. Theme attributes
        // that the inflated widgets read are resolved from this wrapper.
        ContextThemeWrapper context = new ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme);
        // The inflater is taken from the themed wrapper, not from the application, so every view
        // it creates gets that themed context.
        LayoutInflater inflater = LayoutInflater.from(context);
        // Rows are processed in table order. Each row holds the layout name first and then an even
        // number of entries, alternating view id name and class name.
        for (Object[] row : LAYOUTS) {
            // The cast assumes column zero is always a String. A row that began with an int
            // resource id instead would throw ClassCastException here.
            String layout = (String) row[0];
            // getField(layout).getInt(null) reads the static int constant that the build generates
            // for that layout name. The FrameLayout parent lets the root's layout_ attributes be
            // read against a real ViewGroup, while attachToRoot false keeps it detached and
            // returns the layout's own root. The fragment_load_e_pay_web_view row has only a name,
            // so for it this line is the whole check: the layout must inflate without throwing.
            View root = inflater.inflate(R.layout.class.getField(layout).getInt(null), new FrameLayout(context), false);
            // i starts at 1 and moves by 2, so row[i] is always an id name and row[i + 1] its
            // class name. For the seven-entry bottom_sheet_token_list_layout row, i takes 1, 3 and
            // 5. A row with an even length would make row[i + 1] run past the end and throw
            // ArrayIndexOutOfBoundsException.
            for (int i = 1; i < row.length; i += 2) {
                String id = (String) row[i];
                // The id name is turned into its int the same reflective way as the layout.
                // findViewById tests the root itself as well as its descendants, so an id placed
                // on the layout's top view, such as root_container in the carousel item rows, is
                // found too. If an id occurs more than once in the tree, only the first match is
                // checked.
                View view = root.findViewById(R.id.class.getField(id).getInt(null));
                // The message names both the layout and the id, so a failure points straight at
                // the table entry to correct.
                assertNotNull(layout + " has no " + id, view);
                // isInstance also accepts subclasses of the expected class, so a more specific
                // widget still passes. A sibling or plain superclass fails, and the message then
                // reports the class actually inflated.
                assertTrue(layout + ": " + id + " is a " + view.getClass().getName(),
                        Class.forName((String) row[i + 1]).isInstance(view));
            }
        }
    }
}
