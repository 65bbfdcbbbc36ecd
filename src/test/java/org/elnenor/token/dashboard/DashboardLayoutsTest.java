/*
 * Checks that a table of dashboard, dialog, report, profile and list-row layouts each inflate and
 * contain the listed views with the expected classes. Unlike a name-based table, it holds
 * compile-time R constants and Class objects, so a renamed id or class breaks compilation here.
 * Inflation goes through a real AppCompatActivity's inflater, and failure messages are built from
 * resource names looked up at run time. After the table, five generated binding classes are each
 * inflated and must produce a root view.
 */
package org.elnenor.token.dashboard;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatRadioButton;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.appcompat.widget.LinearLayoutCompat;
import androidx.camera.view.PreviewView;
import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import org.elnenor.token.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import app.binding.FragmentProfileBinding;
import app.binding.TransactionHistoryBinding;
import binding.BankAccountListBinding;
import databinding.FragmentFactory;
import databinding.ProfileFragment2Binding;

/**
 * Each dashboard, history, profile, report, deregister and QR-scan layout inflates and holds every
 * view its screen or adapter looks up, of the class the code casts it to; the bindings build from
 * their layouts.
 */
@RunWith(RobolectricTestRunner.class)
public class DashboardLayoutsTest {

    /**
     * Shorthand constants used throughout the table for the AppCompat widget classes the code
     * casts to. Rows that instead give a plain platform class, such as TextView.class or
     * Button.class, accept any subclass of it, including the AppCompat one, so those entries check
     * less strictly.
     */
    private static final Class<?> TEXT = AppCompatTextView.class;
    private static final Class<?> BUTTON = AppCompatButton.class;
    private static final Class<?> IMAGE = AppCompatImageView.class;
    private static final Class<?> LINEAR = LinearLayoutCompat.class;
    private static final Class<?> RELATIVE = RelativeLayout.class;
    private static final Class<?> LIST = RecyclerView.class;

    /** Layout id, then pairs of view id and the class the code casts the view to. */
    private static final Object[][] LAYOUTS = {
            {R.layout.fragment_dashboard, R.id.iv_dashboard_profile_pic, IMAGE, R.id.iv_dashboard_bank_logo, IMAGE,
                    R.id.iv_dashboard_notification, IMAGE, R.id.iv_dashboard_logout, IMAGE,
                    R.id.iv_current_balance_eye, IMAGE, R.id.iv_dashboard_load_token, IMAGE,
                    R.id.iv_dashboard_unload_token, IMAGE, R.id.tv_dashboard_title, TEXT,
                    R.id.tv_notification_count, TEXT, R.id.tv_dashboard_wallet_address, TEXT,
                    R.id.tv_current_balance_value, TEXT, R.id.tv_dashboard_load_rupee, TEXT,
                    R.id.tv_dashboard_unload_token, TEXT, R.id.tv_dashboard_no_people, TEXT,
                    R.id.tv_dashboard_no_recent_transaction, TEXT, R.id.ll_dashboard_tap, LINEAR,
                    R.id.ll_dashboard_scan, LINEAR, R.id.ll_dashboard_view_wallet, LINEAR,
                    R.id.ll_dashboard_quicklinks_send, LINEAR, R.id.ll_dashboard_quicklinks_receive, LINEAR,
                    R.id.ll_dashboard_quicklinks_load, LINEAR, R.id.ll_dashboard_quicklinks_unload, LINEAR,
                    R.id.ll_dashboard_view_more, LINEAR, R.id.rl_dashboard_current_balance, RELATIVE,
                    R.id.rv_dashboard_people, LIST, R.id.rv_dashboard_transaction, LIST,
                    R.id.progress_circular_transaction, ProgressBar.class, R.id.fa_btn_scan_qr, FloatingActionButton.class},
            {R.layout.popup_ok_cancel, R.id.tv_popup_message, TEXT, R.id.btn_popup_ok, BUTTON,
                    R.id.btn_popup_cancel, BUTTON},
            {R.layout.dialog_pay_request_option, R.id.btn_dialog_pay, BUTTON, R.id.tv_popup_title, TEXT,
                    R.id.tv_popup_name, TEXT, R.id.tv_popup_vpa, TEXT},
            {R.layout.fragment_deregister_instruction, R.id.tv_deregister_instruction_first, TEXT,
                    R.id.tv_deregister_instruction_second, TEXT, R.id.btn_deregister, BUTTON},
            {R.layout.fragment_deregister_status, R.id.tv_deregister_status_message, TEXT,
                    R.id.btn_deregister_status_done, BUTTON},
            {R.layout.fragment_help_support},
            {R.layout.fragment_scan_qr_code, R.id.pv_scan_qr_code, PreviewView.class,
                    R.id.btn_upload_from_gallery, BUTTON, R.id.iv_close, IMAGE},
            {R.layout.bottom_sheet_invalid_qr_code, R.id.iv_invalid_qr_back, ImageView.class,
                    R.id.tv_invalid_qr_user_name, TextView.class, R.id.tv_invalid_qr_user_vpa, TextView.class,
                    R.id.tv_invalid_qr_msg, TextView.class, R.id.btn_invalid_qr_ok, Button.class},
            {R.layout.bottom_sheet_user_wallet_address_layout, R.id.iv_Back, ImageView.class,
                    R.id.tv_receive_token_user_name, TextView.class, R.id.iv_receive_token_user_image, IMAGE,
                    R.id.btn_recovery_code_send_request, Button.class, R.id.tv_receive_token_user_vpa, TextView.class,
                    R.id.view_qr_amount, View.class, R.id.tv_qr_amount, TextView.class, R.id.iv_bank_icon, IMAGE},
            {R.layout.fragment_wallet_pin, R.id.btn_change_wallet_pin, BUTTON, R.id.btn_forget_pin, BUTTON},
            {R.layout.bottom_sheet_terms_and_conditions, R.id.btn_continue, BUTTON,
                    R.id.cb_terms_and_conditions, AppCompatCheckBox.class},
            {R.layout.bottom_sheet_filter_transactions, R.id.iv_close, IMAGE, R.id.rv_transaction_filter, LIST},
            {R.layout.fragment_report_status, R.id.tv_dispute_id, TEXT, R.id.tv_dispute_resolution_message, TEXT,
                    R.id.iv_dispute_status, IMAGE, R.id.btn_dispute_ok, BUTTON},
            {R.layout.fragment_report_transaction, R.id.tv_title_report, TEXT, R.id.tv_report_transaction_id, TEXT,
                    R.id.tv_transaction_time, TEXT, R.id.et_user_mobile_number, EditText.class,
                    R.id.et_user_email_id, AppCompatEditText.class, R.id.et_dispute_note, AppCompatEditText.class,
                    R.id.sp_dispute_title, AppCompatSpinner.class, R.id.btn_submit_report, BUTTON},
            {R.layout.transaction_item, R.id.img_transaction_status, ImageView.class,
                    R.id.type_receiver_name, TextView.class, R.id.transaction_amount, TextView.class,
                    R.id.transaction_time_status, TextView.class},
            {R.layout.row_dashboard_people, R.id.tv_row_people_profile_name, TEXT, R.id.tv_row_people_initials, TEXT},
            {R.layout.list_item_filter_transaction, R.id.ll_transaction_filter, LINEAR,
                    R.id.rb_transaction_filter, AppCompatRadioButton.class},
            {R.layout.list_item_profile, R.id.tv_profile_item_title, TEXT, R.id.iv_profile_item_subtitle, TEXT,
                    R.id.iv_profile_item_icon, IMAGE, R.id.rl_profile_main, RELATIVE},
            {R.layout.list_item_linked_account, R.id.tv_wallet_bank_user_name, TEXT, R.id.tv_wallet_bank_name, TEXT,
                    R.id.tv_wallet_bank_account_ifsc, TEXT, R.id.tv_account_status_primary, TEXT,
                    R.id.tv_account_set_status, TEXT, R.id.iv_wallet_profile_bank_icon, IMAGE,
                    R.id.cb_wallet_profile_bank_selected, CheckBox.class, R.id.cv_about_wallet_bank_details, CardView.class},
            {R.layout.list_item_bank_account_details, R.id.tv_bank_user_name, TEXT,
                    R.id.tv_wallet_bank_account_no, TEXT, R.id.iv_wallet_profile_bank_icon, IMAGE,
                    R.id.tv_bank_ifc_code, TEXT, R.id.rl_bank_account_details, RELATIVE},
            {R.layout.list_item_bank_details_rounded_corner, R.id.iv_confirm_bank_icon, IMAGE,
                    R.id.tv_masked_bank_name_account_no, TEXT, R.id.tv_confirm_bank_user_name, TEXT,
                    R.id.tv_confirm_bank_user_account_no, TEXT, R.id.rb_bank_selected, AppCompatRadioButton.class},
    };

    /**
     * All rows and all binding checks run in one method, so the first failing assertion or thrown
     * exception hides any later problem.
     */
    @Test
    public void layoutsHoldTheViewsTheirScreensLookUp() {
        // The screens inflate through their AppCompat activity, which turns plain widgets into the
        // AppCompat ones the code casts to.
        AppCompatActivity context = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The inflater belongs to the activity itself. Taking one from another context would lose
        // the widget substitution the expected classes rely on.
        LayoutInflater inflater = context.getLayoutInflater();
        // Each row is a layout id followed by pairs of view id and Class. The casts below assume
        // exactly that shape.
        for (Object[] layout : LAYOUTS) {
            // With a null parent, the root's layout_ attributes are not applied, which does not
            // matter for finding views. The fragment_help_support row has no pairs, so it only has
            // to inflate.
            View root = inflater.inflate((Integer) layout[0], null, false);
            // i walks the odd indexes, so layout[i] is a view id and layout[i + 1] its Class. An
            // odd-length row would make layout[i + 1] overflow the array.
            for (int i = 1; i < layout.length; i += 2) {
                // The label is built before the lookup, for messages only. It joins the layout's
                // full resource name with the view id's entry name, giving for example
                // org.elnenor.token:layout/popup_ok_cancel / btn_popup_ok. An id constant that no
                // longer maps to a resource would make these calls throw before any assertion
                // runs.
                String name = context.getResources().getResourceName((Integer) layout[0]) + " / "
                        + context.getResources().getResourceEntryName((Integer) layout[i]);
                // findViewById also matches the root itself, and returns the first match if an id
                // is repeated in the tree.
                View view = root.findViewById((Integer) layout[i]);
                // Fails with the layout and view names when the id is absent from the inflated
                // tree.
                assertNotNull(name, view);
                // isInstance lets subclasses pass, and the message adds the class actually
                // inflated so a wrong widget type can be traced.
                assertTrue(name + " is " + view.getClass().getName(), ((Class<?>) layout[i + 1]).isInstance(view));
            }
        }
        // The binding classes inflate through the same activity inflater. Only a non-null root is
        // asserted here, but any exception thrown while building a binding also fails the test.
        assertNotNull(TransactionHistoryBinding.inflate(inflater, null, false).getRoot());
        assertNotNull(FragmentProfileBinding.inflate(inflater, null, false).getRoot());
        assertNotNull(ProfileFragment2Binding.inflate(inflater, null, false).getRoot());
        assertNotNull(BankAccountListBinding.inflate(inflater, null, false).getRoot());
        assertNotNull(FragmentFactory.inflate(inflater, null, false).getRoot());
    }
}
