/*
 * Shared helpers for the wallet app, reached through one lazily created AppUtils object: date
 * parsing and formatting, amount rounding and parsing, title bar, status bar, loader and popup
 * handling, QR building and sharing, screenshot sharing, fragment navigation and token arithmetic.
 * Most view helpers cast the passed Context to AppCompatActivity and look up fixed view ids, so
 * they expect a layout that holds the title bar and bottom menu. Token data flows from
 * refreshBalance, which reads active tokens from the session services and sorts them by
 * denomination, into computeTokenBalance, which groups them and stores the results on
 * SessionManager and AmountStore. Three AsyncTask inner classes call TspInteractionManager off the
 * main thread and write their results in onPostExecute; WalletSyncTask goes on to refreshBalance
 * only after the returned state registers. The loader dialog lives in an instance field, so
 * showLoader and dismissLoader work as a pair on this one shared object.
 */
package org.elnenor.token.utils;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Environment;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.InputFilter;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Base64;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;
import org.elnenor.token.R;
import org.elnenor.token.network.NetworkConstants;
import org.elnenor.token.network.ResponseCallback;
import org.elnenor.token.network.TspInteractionManager;
import org.elnenor.token.network.model.AccountDetails;
import org.elnenor.token.onboarding.PopupDialogs;
import org.elnenor.token.utils.model.Token;
import org.elnenor.token.utils.model.TokenSort;

import qr.QrPaymentData;
import session.SessionManager;
import account.AccountDetail;
import masking.MaskUtils;
import app.model.transfer.ArpcSession;
import app.model.transfer.BankAccountDetails;
import app.model.transfer.BankGroup;
import app.model.transfer.CustomerProfile;
import app.model.transfer.DataItem;
import app.model.transfer.ResponseEnvelope;
import app.model.transfer.TspInfo;
import app.model.transfer.TxnDetail;
import qrcode.QrBitmapEncoder;
import token.ChangeItem;

/**
 * Class to maintain App Utilities.
 */
public class AppUtils {
    /**
     * Created on the first getInstance call and then reused, so every caller shares the same
     * loadingDialog field.
     */
    private static AppUtils instance;

    private AppUtils() {
        //private constructor
    }

    /**
     * Set by showLoader to the dialog it just built and read by dismissLoader; it is not cleared
     * after dismissal, so dismissLoader guards with isShowing.
     */
    public Dialog loadingDialog;

    /**
     * Get the shared instance.
     *
     * @return the instance of the class.
     */
    public static AppUtils getInstance() {
        if (instance == null) {
            instance = new AppUtils();
        }
        return instance;
    }

    /* rejects whitespace characters */
    public InputFilter spaceFilter = (source, start, end, dest, dstart, dend) -> filterSpaces(source, start, end, dest, dstart, dend);

    /**
     * format date.
     *
     * @param date      date to be formatted
     * @param formatStr format string
     * @return formatted string
     */
    public String formatDate(Date date, String formatStr) {
        // A new US-locale formatter is built on each call, so no SimpleDateFormat instance is
        // shared between threads; a null date throws NullPointerException at date.getTime().
        SimpleDateFormat sdf = createDateFormat(formatStr);
        return sdf.format(date.getTime());
    }


    /**
     * parse date.
     *
     * @param entry     date to be parsed
     * @param formatStr format string
     * @return date
     */
    public Date parseDate(String entry, String formatStr) {
        // SimpleDateFormat is lenient by default, so out-of-range fields roll over instead of
        // failing, for example a month of 13 with pattern MM becomes January of the next year.
        SimpleDateFormat sdf = createDateFormat(formatStr);
        Date date = null;
        try {
            date = sdf.parse(entry);
        } catch (ParseException ex) {
            // The ParseException is logged and swallowed, so text that does not fit formatStr
            // makes this method return null; callers such as hoursBetween and minutesBetween check
            // for that and fall back to a zero difference.
            ErrorLogger.getInstance().logException(ex);
        }
        return date;
    }

    /**
     * create date format.
     *
     * @param format format string
     * @return simple date format
     */
    private SimpleDateFormat createDateFormat(String format) {
        // Locale.US keeps month names, AM/PM markers and digits in ASCII English whatever the
        // device language is; no time zone is set, so parsing and formatting use the device's
        // default zone.
        return new SimpleDateFormat(format, Locale.US);
    }


    /**
     * show title row and text.
     *
     * @param context context of activity
     * @param title   title text
     */
    public void setTitleText(Context context, String title) {
        // The cast sits outside the try, so a context that is not an AppCompatActivity throws
        // ClassCastException to the caller instead of being logged.
        Activity activity = (AppCompatActivity) context;
        try {
            AppCompatTextView textViewTitle = activity.findViewById(org.elnenor.token.R.id.tv_title);
            AppCompatImageView backIcon = activity.findViewById(org.elnenor.token.R.id.iv_title_back);
            // A non-empty title shows the bar with white text and the white back arrow; a null or
            // empty title, or a layout without tv_title, hides the whole bar. If rl_title_bar is
            // missing too, the resulting NullPointerException is caught and logged.
            if (textViewTitle != null && title != null && !title.isEmpty()) {
                activity.findViewById(org.elnenor.token.R.id.rl_title_bar).setVisibility(View.VISIBLE);
                textViewTitle.setText(title);
                textViewTitle.setTextColor(ContextCompat.getColor(context, R.color.white));
                backIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_back_arrow_white));
            } else {
                activity.findViewById(org.elnenor.token.R.id.rl_title_bar).setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance().logException(ex);
        }
    }

    /**
     * set status bar color.
     *
     * @param activity activity
     * @param color    color code.
     */
    public void updateStatusBarColor(Activity activity, int color) {
        // Toggles the light-status-bar bit with XOR instead of setting it, so two calls restore
        // the starting icon style. When the decor view's flags are exactly 0 the method changes
        // nothing, not even the color. Example: flags holding only SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        // become 0, which switches the icons back to light.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.M) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            if (flags != 0) {
                flags ^= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                activity.getWindow().getDecorView().setSystemUiVisibility(flags);
                activity.getWindow().setStatusBarColor(color);
            }
        }
    }

    /**
     * set light status bar with given color.
     *
     * @param activity activity
     * @param color    color code.
     */
    public void setLightStatusBar(Activity activity, int color) {
        // ORs the bit in, so repeated calls keep the dark-icon style, unlike the toggle in
        // updateStatusBarColor; below API 23 neither the flag nor the color is applied.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int flags = activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
            activity.getWindow().setStatusBarColor(color);
        }
    }

    /**
     * round to two decimals
     *
     * @param amount amount
     * @return rounded amount
     */
    public Double roundToTwoDecimals(double amount) {
        // Formats to two decimals with DecimalFormat's default HALF_EVEN rounding and parses the
        // text back; US symbols guarantee a '.' separator that Double.parseDouble accepts on every
        // locale. Example: 3.14159 becomes "3.14" and then 3.14; 2.5 becomes "2.50" and then 2.5.
        DecimalFormat decimalFormat = new DecimalFormat("0.00", DecimalFormatSymbols.getInstance(Locale.US));
        String roundedZero = decimalFormat.format(amount);
        return Double.parseDouble(roundedZero);
    }

    /**
     * set window background drawable.
     *
     * @param activity Activity.
     * @param resId    resource id.
     */
    public void setWindowBackground(Activity activity, int resId) {
        activity.getWindow().setBackgroundDrawableResource(resId);
    }

    /**
     * format string value
     *
     * @param value amount in string
     * @return formatted amount
     */
    public String formatAmount(String value) {
        // No symbols are given, so the output follows the default locale and may use a comma, for
        // example "12.5" gives "12,50" on a comma-decimal device. Non-numeric text throws
        // NumberFormatException and null throws NullPointerException from parseDouble.
        double roundedValue = Double.parseDouble(value);
        DecimalFormat df = new DecimalFormat("0.00");
        return df.format(roundedValue);
    }

    /**
     * applying secure flag
     *
     * @param isVisible boolean
     * @param activity  Activity
     */
    public void setSecureWindow(boolean isVisible, AppCompatActivity activity) {
        // FLAG_SECURE stops screenshots and screen recording of the window and blanks it in the
        // recent-apps preview; true adds the flag and false clears it.
        if (isVisible) {
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_SECURE);
        } else {
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_SECURE);
        }
    }

    /**
     * get two decimals string
     *
     * @param amount double
     * @return string
     */
    public String formatTwoDecimals(double amount) {
        // Uses the default locale and HALF_EVEN rounding with no grouping, e.g. 7 gives "7.00" and
        // 1234.5 gives "1234.50"; roundToNearestHalf depends on this output and splits on ',' when
        // the locale gives no '.'.
        DecimalFormat decimalFormat = new DecimalFormat("0.00");
        String shortAmount = decimalFormat.format(amount);
        return shortAmount;
    }

    /**
     * Share Qr code.
     *
     * @param context context
     * @param bmp     bitmap
     */
    public void shareQrCode(Context context, Bitmap bmp) {
        /* Share Code.*/
        Intent share = new Intent(Intent.ACTION_SEND);
        // The chooser gets a JPEG stream plus a caption taken from string resources, so targets
        // that read only text still receive the caption.
        share.setType("image/jpeg");
        share.putExtra(Intent.EXTRA_TEXT, context.getResources().getString(R.string.title_scan_qr_pay));

        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.TITLE, context.getResources().getString(R.string.title_erupee_qr_code));
        values.put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg");

        File f = new File(context.getExternalCacheDir() + "_QR.jpeg");

        try {
            // Quality 100 keeps the QR modules sharp in the JPEG; if opening or writing the file
            // fails, the error is logged and the method returns before any chooser is shown.
            FileOutputStream outputStream = new FileOutputStream(String.valueOf(f));
            bmp.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
            outputStream.close();
        } catch (FileNotFoundException e) {
            ErrorLogger.getInstance().logInfo("Error", "Error Msg:" + e.getLocalizedMessage());
            return;
        } catch (IOException e) {
            ErrorLogger.getInstance().logInfo("Error", "Error Msg: " + e.getLocalizedMessage());
            return;
        }

        // The authority is the package name plus ".provider", which has to match a FileProvider
        // declared for the app, and the file must lie under one of its configured paths, otherwise
        // getUriForFile throws IllegalArgumentException.
        Uri URI = FileProvider.getUriForFile(context, context.getApplicationContext().getPackageName() + ".provider", f);
        share.putExtra(Intent.EXTRA_STREAM, URI);
        context.startActivity(Intent.createChooser(share, context.getResources().getString(R.string.title_erupee_qr_code)));
    }

    /**
     * The change asked for when tokens worth paid settle amount: the difference split into tokens,
     * one ChangeItem per denomination, and none when the tokens do not exceed the amount. For
     * example, a 110.00 payment with 120.00 in tokens splits 10.00 into change tokens.
     */
    public ArrayList<ChangeItem> changeItems(double paid, double amount) {
        ArrayList<ChangeItem> changeItems = new ArrayList<>();
        // When paid does not exceed amount the method returns an empty list, never null.
        if (paid > amount) {
            for (Token entry : splitIntoTokens(paid - amount)) {
                // splitIntoTokens returns ten entries, zero counts included, so zero entries are
                // skipped here. Example: paid 500 and amount 387.5 leave 112.5, giving four items
                // of quantity "1" with values "100.00", "10.00", "2.00" and "0.50".
                if (entry.getCount() != 0) {
                    ChangeItem changeItem = new ChangeItem();
                    changeItem.quantity = entry.getCount() + "";
                    changeItem.value = formatTwoDecimals(entry.getDenomination()) + "";
                    changeItems.add(changeItem);
                }
            }
        }
        return changeItems;
    }

    /**
     * Splits amount into multiple tokens.
     *
     * @param amount amount
     * @return list of tokens
     */
    public List<Token> splitIntoTokens(double amount) {
        List<Token> tokens = new ArrayList<>();

        // Greedy split from the largest denomination down: each remainder is what is left after
        // the larger denominations are removed, and each count below is the truncated quotient of
        // the previous remainder. The list always has ten entries in descending denomination
        // order. Any part finer than 0.5 is not represented; for example 3.75 gives one 2, one 1
        // and one 0.5, which sum to 3.5.
        double remainder2000 = (amount % 2000);
        double remainder500 = (remainder2000 % 500);
        double remainder100 = (remainder500 % 100);
        double remainder50 = (remainder100 % 50);
        double remainder20 = (remainder50 % 20);
        double remainder10 = (remainder20 % 10);
        double remainder5 = (remainder10 % 5);
        double remainder2 = (remainder5 % 2);

        tokens.add(new Token(2000, (int) (amount / 2000)));
        tokens.add(new Token(500, (int) (remainder2000 / 500)));
        tokens.add(new Token(100, (int) (remainder500 / 100)));
        tokens.add(new Token(50, (int) (remainder100 / 50)));
        tokens.add(new Token(20, (int) (remainder50 / 20)));
        tokens.add(new Token(10, (int) (remainder20 / 10)));
        tokens.add(new Token(5, (int) (remainder10 / 5)));
        tokens.add(new Token(2, (int) (remainder5 / 2)));
        tokens.add(new Token(1, (int) (remainder2 / 1)));
        // The half count comes from the fractional part of the last remainder: for 3.75 the
        // remainder after the 2 is 1.75, 1.75 % 1 is 0.75, and 0.75 / 0.5 truncates to 1.
        tokens.add(new Token(0.5, (int) ((remainder2 % 1) / 0.5)));

        return tokens;
    }

    /**
     * Show bottom menu.
     *
     * @param context context
     */
    public void showBottomMenu(Context context) {
        AppCompatActivity activity = (AppCompatActivity) context;
        try {
            // A layout without rl_bottom_menu makes this throw NullPointerException, which the
            // catch logs; hideBottomMenu checks for null instead.
            activity.findViewById(R.id.rl_bottom_menu).setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.getInstance().logException(ex);
        }
    }

    /**
     * filter transactions by type and status
     *
     * @param txnDetails txn details array list
     * @return filtered txn details array list
     */
    public List<TxnDetail> filterTransactions(List<TxnDetail> txnDetails) {
        // Keeps entries whose type is not RECEIVE and whose status is neither FAILURE nor FAILED,
        // compared case-insensitively, in their original order. The result is a new list and the
        // input is left unchanged; a null type or status throws NullPointerException.
        List<TxnDetail> transactions = new ArrayList<>();
        if (txnDetails.size() > 0) {
            for (int i = 0; i < txnDetails.size(); i++) {
                if (!txnDetails.get(i).getTxnType().equalsIgnoreCase("RECEIVE") && !txnDetails.get(i).getStatus().equalsIgnoreCase("FAILURE")
                        && !txnDetails.get(i).getStatus().equalsIgnoreCase("FAILED")) {
                    transactions.add(txnDetails.get(i));
                }
            }
        }
        return transactions;
    }

    /**
     * Show user message on loader
     *
     * @param context        context
     * @param progressString string
     */
    public void showLoader(Context context, String progressString) {
        // The cast, the inflation and the view lookups run outside the try, so a wrong context
        // type or a loader layout without these views throws to the caller.
        AppCompatActivity activity = (AppCompatActivity) context;

        View loaderView = activity.getLayoutInflater().inflate(org.elnenor.token.R.layout.small_layout_loader, null);
        AppCompatTextView message = loaderView.findViewById(org.elnenor.token.R.id.tv_progress_message);
        AppCompatImageView logo = loaderView.findViewById(org.elnenor.token.R.id.iv_loader_powered_by);
        message.setText(progressString);

        logo.setImageDrawable(CLUtilities.getInstance().getPoweredByLogo(context));
        try {
            // Each call builds a new Dialog and stores it in loadingDialog, replacing any earlier
            // reference; dismissLoader acts only on the one stored last.
            loadingDialog = new Dialog(context);
            // FEATURE_NO_TITLE has to be requested before setContentView, which is why it comes
            // first; asking after content is set throws AndroidRuntimeException.
            loadingDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

            if (loadingDialog.getWindow() != null) {
                try {
                    loadingDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    loadingDialog.setContentView(loaderView);
                    // Not cancelable, so the back key does not close the loader and dismissLoader
                    // is the way to remove it.
                    loadingDialog.setCancelable(false);
                    if (context != null && !loadingDialog.isShowing()) {
                        loadingDialog.show();
                    }
                } catch (Exception ex) {
                    ErrorLogger.getInstance().logException(ex);
                    // If showing fails, for example because the activity window is already gone,
                    // the half-built dialog is dismissed so it does not linger.
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                }
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance().logException(ex);
        }
    }

    /**
     * Displays OK / CANCEL Pop up with both title and description
     *
     * @param context         context
     * @param title           title of the Pop up
     * @param description     description of the Pop up
     * @param btnOk           Ok button's name.
     * @param btnCancel       Cancel button's name
     * @param isCancellable   true if the dialog is to be dismissed by back press
     * @param actionListener  Handles OK / Cancel actions by the User.
     */
    public void showOkCancelPopup(Context context, String title, String description,
                                  String btnOk, String btnCancel, boolean isCancellable, DialogActionListener actionListener) {
        // Inflating with a null root drops the layout params of the XML root element, which is why
        // the width is set explicitly on the window further down.
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(org.elnenor.token.R.layout.popup_ok_cancel_title_sub_message, null, false);

        final Dialog dialog = new Dialog(context);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(isCancellable);

        // requireNonNull throws if the dialog has no window; requestFeature must come before the
        // setContentView on the next line, or the framework throws.
        Objects.requireNonNull(dialog.getWindow()).requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(rootView);

        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        // The current window attributes are copied first, so only width and dim differ when the
        // copy is written back by setAttributes.
        layoutParams.copyFrom(dialog.getWindow().getAttributes());

        DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
        TextView textViewTitle = rootView.findViewById(org.elnenor.token.R.id.tv_popup_title);
        TextView textViewDescription = rootView.findViewById(org.elnenor.token.R.id.tv_popup_message);
        Button positiveButton = rootView.findViewById(org.elnenor.token.R.id.btn_popup_ok);
        Button negativeButton = rootView.findViewById(org.elnenor.token.R.id.btn_popup_cancel);
        /* if title not enabled */
        if (title != null && !title.isEmpty()) {
            textViewTitle.setText(title);
        } else {
            textViewTitle.setVisibility(View.GONE);
        }
        /* description / subtitle */
        if (description != null && !description.isEmpty()) {
            textViewDescription.setText(description);
        } else {
            textViewDescription.setVisibility(View.GONE);
        }

        // 92 percent of the screen width, truncated. Example: a 1080-pixel-wide display gives
        // (int) (1080 * 0.92) = 993 pixels.
        int width = (int) (displayMetrics.widthPixels * .92f);

        layoutParams.width = width;

        // A transparent window background leaves the inflated layout's own background as the
        // visible card; a dimAmount of 0.5 darkens the screen behind the popup by half.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.dimAmount = .5f;

        // A null or empty label hides its button, which lets the same layout serve as a
        // single-button popup.
        if (btnOk != null && !btnOk.isEmpty()) {
            positiveButton.setText(btnOk);
        } else {
            positiveButton.setVisibility(View.GONE);
        }

        if (btnCancel != null && !btnCancel.isEmpty()) {
            negativeButton.setText(btnCancel);
        } else {
            negativeButton.setVisibility(View.GONE);
        }

        // Both handlers dismiss the dialog before they notify the listener, so a listener that
        // opens another dialog does not stack it over this one; a null listener only closes the
        // popup.
        positiveButton.setOnClickListener(v -> onConfirmClicked(dialog, actionListener, v));
        negativeButton.setOnClickListener(v -> onCancelClicked(dialog, actionListener, v));

        // Width, dim and gravity take effect here, before show, so the popup first appears at its
        // final size.
        dialog.getWindow().setAttributes(layoutParams);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    /**
     * Show a snackbar.
     *
     * @param context         context
     * @param view            view
     * @param message         message
     * @param actionName      action name
     * @param msgTextColor    msgTextColor
     * @param bkgdColor       bkgdColor
     * @param actnButtonColor actnButtonColor
     */
    public void showSnackbar(Context context, View view, String message, String actionName, int msgTextColor, int bkgdColor, int actnButtonColor) {
        /* creates a snackbar instance */
        Snackbar snackbar = Snackbar.make(view, message, Snackbar.LENGTH_LONG);
        // The three int colour arguments are colour resource ids resolved through ContextCompat,
        // not ARGB values; an id that names no resource throws Resources.NotFoundException.
        snackbar.setTextColor(ContextCompat.getColor(context, msgTextColor)); //sets the message text color
        snackbar.setActionTextColor(ContextCompat.getColor(context, actnButtonColor)); // sets action text color
        snackbar.setBackgroundTint(ContextCompat.getColor(context, bkgdColor)); // sets background color
        // The action button only dismisses the snackbar; otherwise LENGTH_LONG hides it after a
        // few seconds.
        snackbar.setAction(actionName, dismiss -> dismissSnackbar(snackbar, dismiss));
        snackbar.show();
    }


    /**
     * Rejects the whole inserted chunk as soon as one space or whitespace character is found, by
     * returning "" so nothing is inserted; otherwise it returns source, which keeps the text as
     * typed. Example: pasting "ab c" inserts nothing, not "abc", while typing "abc" passes
     * through.
     */
    private static CharSequence filterSpaces(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        for (int i = start; i < end; i++) {
            if ((!Character.isAlphabetic(source.charAt(i)) && (Character.isSpaceChar(source.charAt(i)) || Character.isWhitespace(source.charAt(i))))) {

                return "";
            }
        }
        return source;
    }

    private static void onConfirmClicked(Dialog dialog, DialogActionListener actionListener, View v) {
        /* dismisses the dialog */
        dialog.dismiss();

        /* notifies the listener */
        if (actionListener != null) {
            actionListener.onConfirm();
        }
    }

    private static void onCancelClicked(Dialog dialog, DialogActionListener actionListener, View v) {
        /* dismisses the dialog */
        dialog.dismiss();

        /* notifies the listener */
        if (actionListener != null) {
            actionListener.onCancel();
        }
    }

    /**
     * To dismiss the Snackbar
     *
     * @param snackbar snackbar
     * @param view     view
     */
    private static void dismissSnackbar(Snackbar snackbar, View view) {
        snackbar.dismiss();
    }

    /**
     * Overlay center image
     *
     * @param bgBitmap        bgBitmap
     * @param qrImageBitMap   imageBitMap
     * @return finalBitmap
     */
    private Bitmap overlayBitmap(Bitmap bgBitmap, Bitmap qrImageBitMap) {
        // Draws the QR at full size onto a new bitmap of the same size and config, then centres
        // the logo on top. The QR height is used both for the canvas and in the size check.
        // Example: a 1000 x 1000 QR and a 200 x 200 logo put the logo's top-left corner at (400,
        // 400).
        int qrImageDimension = qrImageBitMap.getHeight();
        Bitmap bmOverlay = Bitmap.createBitmap(qrImageBitMap.getWidth(), qrImageDimension, qrImageBitMap.getConfig());
        Canvas canvas = new Canvas(bmOverlay);
        int canvasWidth = canvas.getWidth();
        int canvasHeight = canvas.getHeight();
        canvas.drawBitmap(qrImageBitMap, new Matrix(), null);
        int width = canvasWidth - bgBitmap.getWidth();
        int height = canvasHeight - bgBitmap.getHeight();
        // A logo larger than the QR in either direction would give a negative offset, so a
        // RuntimeException is thrown instead; generateQrBitmap catches it and returns null.
        if (width >= 0 && height >= 0) {
            canvas.drawBitmap(bgBitmap,
                    (canvasWidth - bgBitmap.getWidth()) / 2,
                    (canvasHeight - bgBitmap.getHeight()) / 2,
                    null);
            return bmOverlay;
        } else {
            throw new RuntimeException("Integer overflow/underflow!");
        }
    }

    /**
     * generate random number of length.
     * @param length length
     * @return value
     */
    public static long generateRandomNumber(int length) {
        // The first digit comes from 1 to 9, so the number always has exactly length digits with
        // no leading zero, and the rest come from 0 to 9. Up to 18 digits always fit in a long; at
        // 19 digits values above Long.MAX_VALUE make parseLong throw NumberFormatException, and
        // length 0 throws ArrayIndexOutOfBoundsException at nums[0].
        SecureRandom random = new SecureRandom();
        char[] nums = new char[length];
        nums[0] = (char) (random.nextInt(9) + '1');
        for (int i = 1; i < length; i++) {
            nums[i] = (char) (random.nextInt(10) + '0');
        }
        return Long.parseLong(new String(nums));
    }

    /**
     * reversing list
     *
     * @param list list
     * @return list
     */
    public static <T> List<T> reverseList(List<T> list) {
        // Reverses in place by removing the head, reversing the rest recursively and appending the
        // head, and returns the same list object. The list must support remove and add, so an
        // Arrays.asList list throws UnsupportedOperationException, and the recursion depth equals
        // the list size. Example: [1, 2, 3] removes 1, turns [2, 3] into [3, 2] and then appends
        // 1.
        if (list.size() > 1) {
            T value = list.remove(0);
            reverseList(list);
            list.add(value);
        }
        return list;
    }

    /**
     * hours between given time and now
     * @param validationExpiryInMins date
     * @param currentTime date format
     * @return timediff
     */
    public int hoursBetween(String validationExpiryInMins, String currentTime) {
        // The first argument is parsed with the second argument as its pattern, and the current
        // time is formatted and parsed back with that same pattern, so any precision finer than
        // the pattern's smallest field is dropped. If either parse fails, the difference stays 0.
        Date pOne = parseDate(validationExpiryInMins, currentTime);
        Date pTwo = parseDate(getCurrentDateFormatted(currentTime), currentTime);
        long diff = 0;
        if(pTwo != null && pOne != null)
            diff = pOne.getTime() - pTwo.getTime();
        // The difference is truncated to whole hours and then made non-negative, so a gap of 3
        // hours 59 minutes gives 3 whichever date comes first; 3,600,000 milliseconds per hour
        // fits in an int.
        int elapsedHour = (int) (diff / (1000 * 60 * 60));
        if (elapsedHour < 0) {
            elapsedHour = elapsedHour * -1;
        }
        return elapsedHour;
    }

    /**
     * minutes between time
     * @param stime date
     * @param etime time
     * @param format format
     * @return timediff
     */
    public int minutesBetween(String stime, String etime, String format) {
        // The result is positive when etime is after stime, and 0 if either text fails to parse
        // with format.
        Date start = parseDate(stime, format);
        Date end = parseDate(etime, format);
        long difference = 0;
        if (start != null && end != null)
            difference = end.getTime() - start.getTime();

        // toMinutes truncates toward zero, so a gap of 90 seconds gives 1 and a gap of -90 seconds
        // gives -1.
        int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(difference);

        ErrorLogger.getInstance().logInfo("Minutes :", "" + minutes);
        return minutes;
    }

    /**
     * parse scanned qr data.
     *
     * @param qrText scanned text
     * @return qr details or null if not a supported qr
     */
    public QrPaymentData parseQrData(String qrText) {
        // Only text that begins with one of the two case-sensitive prefixes is parsed; anything
        // else returns null, and a null qrText throws NullPointerException.
        QrPaymentData qrDetails = new QrPaymentData();
        if (!qrText.startsWith("upi") && !qrText.startsWith("DigitalRupee")) {
            return null;
        }
        // The invalid flag is true exactly for the first prefix, so such codes are still parsed
        // but come back flagged for the caller.
        qrDetails.setInvalid(qrText.startsWith("upi"));
        // Every "%" is turned into a space before parsing: "%20" becomes a space and any other
        // escape keeps its hex digits behind a space, so "%2F" reads back as " 2F".
        Uri uri = Uri.parse(qrText.replace("%20", " ").replace("%", " "));
        // A parameter that is absent leaves its field null.
        qrDetails.setPayeeVpa(uri.getQueryParameter("pa"));
        qrDetails.setPayeeName(uri.getQueryParameter("pn"));
        qrDetails.setAmount(uri.getQueryParameter("am"));
        qrDetails.setCurrency(uri.getQueryParameter("cu"));
        qrDetails.setOrgId(uri.getQueryParameter("orgid"));
        qrDetails.setQrTimestamp(uri.getQueryParameter("QRts"));
        qrDetails.setQrExpiry(uri.getQueryParameter("QRexpire"));
        // Expiry is checked only when both the timestamp and the expiry are present and non-empty;
        // otherwise the expired flag keeps the default of QrPaymentData.
        if (qrDetails.getQrTimestamp() != null && !qrDetails.getQrTimestamp().isEmpty()
                && qrDetails.getQrExpiry() != null && !qrDetails.getQrExpiry().isEmpty()) {
            // minutesBetween(expiry, now) grows as now passes the expiry, so the code counts as
            // expired only after two whole minutes: 61 seconds late gives 1 and is not expired,
            // 120 seconds late gives 2 and is. Both texts use the same pattern with a zone field,
            // so the GMT values compare correctly, and a parse failure gives 0, which is not
            // expired.
            qrDetails.setExpired(minutesBetween(qrDetails.getQrExpiry(), getGmtTimestamp("yyyy-MM-dd HH:mm:ss z"), "yyyy-MM-dd HH:mm:ss z") > 1);
        }
        return qrDetails;
    }

    /**
     * hide bottom menu.
     *
     * @param context context
     */
    public void hideBottomMenu(Context context) {
        AppCompatActivity activity = (AppCompatActivity) context;
        try {
            // Unlike showBottomMenu, a missing rl_bottom_menu is checked for null here rather than
            // left to the catch.
            RelativeLayout relativeLayout = activity.findViewById(R.id.rl_bottom_menu);
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance().logException(ex);
        }
    }

    /**
     * show back arrow
     *
     * @param context context
     */
    private void showTitleBackButton(Context context) {
        AppCompatActivity activity = (AppCompatActivity) context;
        try {
            ImageView backBtn = activity.findViewById(R.id.iv_title_back);
            backBtn.setVisibility(View.VISIBLE);
        } catch (Exception ex) {
            ErrorLogger.getInstance().logException(ex);
        }
    }

    /**
     * hide back arrow
     *
     * @param context context
     */
    private void hideTitleBackButton(Context context) {
        AppCompatActivity activity = (AppCompatActivity) context;
        try {
            ImageView backBtn = activity.findViewById(R.id.iv_title_back);
            backBtn.setVisibility(View.GONE);
        } catch (Exception ex) {
            ErrorLogger.getInstance().logException(ex);
        }
    }

    /**
     * dismiss loader
     *
     * @param context context
     */
    public void dismissLoader(Context context) {
        AppCompatActivity activity = (AppCompatActivity) context;
        try {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                // Dismissal is skipped once the activity is destroyed, since the dialog's window
                // is gone by then. cancel after dismiss additionally notifies any cancel listener
                // set on the dialog.
                if (activity != null && !activity.isDestroyed()) {
                    loadingDialog.dismiss();
                    loadingDialog.cancel();
                }
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance().logException(ex);
        }
    }

    /**
     * hide title bar
     *
     * @param context context
     */
    public void hideTitleBar(Context context) {
        AppCompatActivity activity = (AppCompatActivity) context;
        try {
            RelativeLayout relativeLayout = activity.findViewById(R.id.rl_title_bar);
            if (relativeLayout != null) {
                relativeLayout.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance().logException(ex);
        }
    }

    /**
     * is network available?
     *
     * @param context context
     * @return true or false
     */
    public boolean isNetworkAvailable(Context context) {
        // Relies on NetworkInfo, which is deprecated from API 29: true only when an active network
        // exists and reports itself connected, which does not prove that the internet can be
        // reached.
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * add minutes
     *
     * @param gmtDate date in gmt
     * @param minutes minutes
     * @param format  simple date format
     * @return date string in gmt
     */
    public String addMinutesToDate(String gmtDate, int minutes, String format) {
        // The text is parsed by parseDate with the US locale in the device time zone but formatted
        // in GMT with the default locale. With a pattern containing a zone field, as the callers
        // here use, the instant is kept and re-expressed in GMT; with a pattern lacking one, the
        // text is read as device-local and written as GMT, so it shifts by the device's offset.
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Calendar calendar = Calendar.getInstance();
        // A failed parse gives null, and calendar.setTime then throws NullPointerException to the
        // caller.
        Date date = parseDate(gmtDate, format);
        calendar.setTime(date);
        calendar.add(Calendar.MINUTE, minutes);
        return formatter.format(calendar.getTime());
    }

    /**
     * validate email
     * @param email email address
     * @return isValid
     */
    public boolean isValidEmail(String email) {
        // Local part: runs of letters, digits and _+&*- separated by single dots. Domain: one or
        // more labels of letters, digits and hyphens, each followed by a dot, ending in two to
        // seven letters. A local part with two dots in a row fails, as does a domain with no dot.
        // The pattern is compiled again on each call.
        String regex = "^[a-zA-Z0-9_+&*-]+(?:\\."
                + "[a-zA-Z0-9_+&*-]+)*@"
                + "(?:[a-zA-Z0-9-]+\\.)+[a-z"
                + "A-Z]{2,7}$";
        Pattern pattern = Pattern.compile(regex);
        if (email == null) {
            return false;
        }
        return pattern.matcher(email).matches();
    }

    /**
     * format with grouping
     * @param value amount
     * @return value string
     */
    public String formatWithGrouping(double value) {
        // Locale.ROOT gives ',' grouping in threes on every device; the pattern has no fraction
        // digits, so the value is rounded HALF_EVEN to a whole number, e.g. 1234567.5 gives
        // "1,234,568" and 2.5 gives "2".
        DecimalFormat formatter = (DecimalFormat) NumberFormat.getInstance(Locale.ROOT);
        formatter.applyPattern("#,###,###,###");
        return formatter.format(value);
    }

    /**
     * validate mobile number
     * @param s mobile number.
     * @return validity.
     */
    public boolean isValidMobile(String s){
        // True for any 10-character string unless every character is a letter, so "98765abcde"
        // gives true and "abcdefghij" gives false; isTenDigits demands all digits. A null argument
        // throws NullPointerException.
        return (!Pattern.matches("[a-zA-Z]+", s))
                && (s.length() == 10);
    }

    /**
     * add " a " or " an " to text based on vowel
     * @param textValue string
     * @param textStr format
     * @return formatted string
     */
    public String formatWithArticle(String textValue, String textStr) {
        // A null or empty textValue leaves articleString null, and String.format then prints
        // "null" in its place.
        String articleString = null;
        if (!TextUtils.isEmpty(textValue)) {
            // Only a lowercase first vowel picks "an", so "Apple" gets "a". Example: ("orange",
            // "Pay with %s") gives "Pay with an orange".
            if (textValue.charAt(0) == 'a' || textValue.charAt(0) == 'e' || textValue.charAt(0) == 'i' || textValue.charAt(0) == 'o' || textValue.charAt(0) == 'u') {
                articleString = "an " + textValue;
            } else {
                articleString = "a " + textValue;
            }
        }
        return String.format(textStr, articleString);
    }

    /**
     * validate digits
     * @param value number in string
     * @return true or false
     */
    public boolean isTenDigits(String value) {
        // The anchors force a whole-string match, so the result is true only for exactly ten
        // characters from 0 to 9; null throws NullPointerException from the matcher.
        Pattern pattern = Pattern.compile("^\\d{10}$");
        Matcher matcher = pattern.matcher(value);
        return matcher.find() && matcher.group().equals(value);
    }

    /**
     * set status bar color based on resource id.
     * @param activity activity
     * @param colorId resource id
     */

    public void setStatusBarColorRes(Activity activity, int colorId) {
        activity.getWindow().setStatusBarColor(ContextCompat.getColor(activity, colorId));
    }

    /**
     * check if the VPA is numeric mobile number
     *
     * @param entry VPA
     * @return true or false
     */
    public boolean isNumericVpa(CharSequence entry) {
        // The text must contain '@' and split into exactly two parts, and the part before it must
        // be exactly ten characters that Character.isDigit accepts. split drops a trailing empty
        // part, so "9876543210@" gives one part and false, while "9876543210@handle" gives true
        // and "98765@handle" gives false.
        boolean isMobile = false;
        if (!TextUtils.isEmpty(entry) && entry.toString().contains("@")) {
            List<String> contactList = Arrays.asList(entry.toString().split("@"));
            // The first non-digit character returns false at once, without checking the length.
            if (contactList.size() == 2 && contactList.get(0) != null) {
                for (int i = 0; i < contactList.get(0).length(); i++) {
                    if (!Character.isDigit(contactList.get(0).charAt(i))) {
                        return false;
                    }
                }
                if (contactList.get(0) != null) {
                    isMobile = contactList.get(0).length() == 10;
                }
            }
        }
        return isMobile;
    }

    /**
     * set title bar style
     *
     * @param context context
     * @param color_resource background color
     * @param text_color color is white or black.
     */
    public void setTitleBarStyle(Context context, int color_resource, int text_color) {
        // color_resource is used as an ARGB colour value, not a resource id, because
        // setBackgroundColor takes the colour itself.
        AppCompatActivity activity = (AppCompatActivity) context;
        try {
            RelativeLayout relativeLayout = activity.findViewById(R.id.rl_title_bar);
            TextView textViewTitle = activity.findViewById(R.id.tv_title);
            AppCompatImageView backIcon = activity.findViewById(R.id.iv_title_back);
            if (relativeLayout != null) {
                relativeLayout.setBackgroundColor(color_resource);
                // Only a text colour equal to the black resource also swaps in the dark back
                // arrow; any other colour changes the text and leaves the current arrow drawable
                // in place.
                if(text_color == ContextCompat.getColor(context, R.color.black)){
                    textViewTitle.setTextColor(text_color);
                    backIcon.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_back_arrow));
                } else {
                    textViewTitle.setTextColor(text_color);
                }
            }
        } catch (Exception ex) {
            ErrorLogger.getInstance().logException(ex);
        }
    }

    /**
     * decode base64 string
     * @param encodedString encoded string
     * @return decoded string
     */
    public String decodeBase64(String encodedString) {
        // Null and empty both return ""; malformed Base64 makes Base64.decode throw
        // IllegalArgumentException, which is not caught here.
        if (encodedString == null || TextUtils.isEmpty(encodedString)) {
            return "";
        }
        byte[] data = Base64.decode(encodedString, Base64.NO_WRAP);
        return new String(data, StandardCharsets.UTF_8);
    }

    /**
     * encode base 64
     * @param string string
     * @return encoded string
     */
    public String encodeBase64(String string) {
        if (string == null || TextUtils.isEmpty(string)) {
            return "";
        }
        // getBytes uses the platform default charset, UTF-8 on Android, so this round-trips with
        // decodeBase64; NO_WRAP leaves out the line breaks that the default flags would insert.
        byte[] data = string.getBytes();
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }

    /**
     * highlighted span text
     * @param indexStart start position
     * @param indexEnd end position
     * @param color color code
     * @param content content
     * @return highlighted span text
     */
    public SpannableString buildHighlightedText(int indexStart, int indexEnd, int color, String content) {
        // Applies a colour span and a Typeface.NORMAL style span to the range from indexStart up
        // to but not including indexEnd. An index outside the content, or a start after the end,
        // makes setSpan throw IndexOutOfBoundsException.
        SpannableString spannableString = new SpannableString(content);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(color);
        StyleSpan boldItalicSpan = new StyleSpan(Typeface.NORMAL);
        // The exclusive flags keep text inserted at either edge of the range from taking on the
        // colour.
        spannableString.setSpan(foregroundColorSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(boldItalicSpan, indexStart, indexEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableString;
    }

    /**
     * get current date formatted
     * @param format format
     * @return current date formatted
     */
    public String getCurrentDateFormatted(String format) {
        // Formats with the default locale and the device time zone, unlike parseDate, which parses
        // with Locale.US.
        SimpleDateFormat sdf = new SimpleDateFormat(format, Locale.getDefault());
        return sdf.format(new Date());
    }

    /**
     * get current time and date as text.
     *
     * @return time and date
     */
    public String getCurrentTimeAndDate() {
        // Both formatters take the default locale, so the month name and the AM/PM marker follow
        // the device language; the clock is 12-hour, e.g. "02:15 PM on " followed by the day, the
        // full month name and the year.
        Date now = Calendar.getInstance().getTime();
        SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm a");
        SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMMM yyyy");
        return timeFormat.format(now) + " on " + dateFormat.format(now);
    }

    /**
     * get density description
     *
     * @param context context
     * @return density.
     */
    public String getDensityText(Context context) {
        // Only the xhdpi, xxhdpi and xxxhdpi buckets map to text_high; every other density,
        // including in-between values such as 420 dpi, falls to text_common.
        int density = context.getResources().getDisplayMetrics().densityDpi;
        int densityText;
        switch (density) {
            case DisplayMetrics.DENSITY_XHIGH:
            case DisplayMetrics.DENSITY_XXHIGH:
            case DisplayMetrics.DENSITY_XXXHIGH:
                densityText = R.string.text_high;
                break;
            default:
                densityText = R.string.text_common;
                break;
        }
        return context.getString(densityText);
    }

    /**
     * extract capture data
     * @param data string
     * @return string
     */
    public String extractCaptureData(String data) {
        // Expects a JSON object whose "captures" array has at least one element; a missing array
        // throws NullPointerException and an empty one throws IndexOutOfBoundsException.
        JsonParser parser = new JsonParser();
        JsonObject jsonObject = (JsonObject) parser.parse(data);
        JsonArray captures = jsonObject.getAsJsonArray("captures");
        JsonObject capture = captures.get(0).getAsJsonObject();
        // String.valueOf of the JsonElement gives its JSON text, so a string value keeps its
        // quotes, e.g. {"captures":[{"data":"abc"}]} returns "abc" wrapped in double quotes; a
        // missing "data" member gives the text "null".
        return String.valueOf(capture.get("data"));
    }

    /**
     * builds QR for sharing.
     *
     * @param context   App Context
     * @param resId     layout resource id.
     * @param qrSize    qrSize.
     * @param logoSize  logoSize.
     * @param qrBitmap  Qr Code image.
     * @return final receive Bitmap
     **/
    public Bitmap buildUserQrBitmap(Context context, int resId, int qrSize, int logoSize, Bitmap qrBitmap) {

        // The bitmap is logoSize + 25 wide and qrSize + 50 tall, and the layout is later measured
        // to exactly that size. Example: qrSize 600 and logoSize 600 give a 625 x 650 image.
        Bitmap bitmap = Bitmap.createBitmap(logoSize + 25, qrSize + 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View qrLayout = inflater.inflate(resId, null);

        AppCompatImageView qrImage = qrLayout.findViewById(R.id.iv_qr_user_qr_code);

        AppCompatTextView text = qrLayout.findViewById(R.id.tv_share_qr_info);
        // An empty stored name makes indexOf("") return 0, so the highlight then covers the whole
        // line.
        String name = PreferenceHelper.getInstance(context).getString("USER_NAME", "");
        String textLine = context.getResources().getString(R.string.title_scan_qr_pay) + "\n to " + name;

        // The highlight runs from the first occurrence of the name to the end of the line, so a
        // name that also appears inside the resource text starts the span earlier.
        int indexStart = textLine.indexOf(name);
        int indexEnd = textLine.length();
        text.setText(AppUtils.getInstance().buildHighlightedText(indexStart, indexEnd, ContextCompat.getColor(context, R.color.primary_color), textLine));

        qrImage.setImageBitmap(qrBitmap);

        // measure and layout must run before drawing, or the view has zero size and draws nothing.
        // The drawing cache API is deprecated; when it yields a bitmap that bitmap is copied onto
        // the canvas, otherwise the view draws itself directly.
        qrLayout.setDrawingCacheEnabled(true);
        qrLayout.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
        qrLayout.layout(0, 0, qrLayout.getMeasuredWidth(), qrLayout.getMeasuredHeight());

        if (qrLayout.getDrawingCache() == null) {
            qrLayout.draw(canvas);
        } else {
            canvas.drawBitmap(qrLayout.getDrawingCache(), 0, 0, new Paint());
        }

        return bitmap;
    }

    /**
     *  builds QR for sharing.
     *
     * @param context   App Context
     * @param resId     layout resource id.
     * @param qrSize    qrSize.
     * @param logoSize  logoSize.
     * @param qrBitmap  Qr Code image.
     * @param amount    amount to pay.
     * @return final receive Bitmap
     **/
    public Bitmap buildShareQrBitmap(Context context, int resId, int qrSize, int logoSize, Bitmap qrBitmap, String amount) {

        // Same canvas sizing as buildUserQrBitmap, but the caption carries the amount and the
        // highlight uses the red colour.
        Bitmap bitmap = Bitmap.createBitmap(logoSize + 25, qrSize + 50, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        LayoutInflater inflater = (LayoutInflater)
                context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View qrLayout = inflater.inflate(resId, null);

        ImageView qrImage = qrLayout.findViewById(R.id.iv_qr_user_qr_code);

        AppCompatTextView text = qrLayout.findViewById(R.id.tv_share_qr_info);
        String name = PreferenceHelper.getInstance(context).getString("USER_NAME", "");
        String textLine = "Scan this QR to pay e₹" + amount + "\n to " + name;

        // The highlight runs from the currency mark up to the line break, covering the mark and
        // the amount, e.g. amount "250" highlights the mark followed by 250.
        int indexStart = textLine.indexOf("e₹");
        int indexEnd = textLine.indexOf("\n to "+ name);
        text.setText(AppUtils.getInstance().buildHighlightedText(indexStart, indexEnd, ContextCompat.getColor(context, R.color.red), textLine));

        qrImage.setImageBitmap(qrBitmap);

        qrLayout.setDrawingCacheEnabled(true);
        qrLayout.measure(View.MeasureSpec.makeMeasureSpec(canvas.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(canvas.getHeight(), View.MeasureSpec.EXACTLY));
        qrLayout.layout(0, 0, qrLayout.getMeasuredWidth(), qrLayout.getMeasuredHeight());

        if (qrLayout.getDrawingCache() == null) {
            qrLayout.draw(canvas);
        } else {
            canvas.drawBitmap(qrLayout.getDrawingCache(), 0, 0, new Paint());
        }

        return bitmap;
    }

    /**
     * fetch meta data if network is available, else show an alert.
     * @param context context
     */
    public void fetchMetaData(Context context) {
        // With no network, an OK popup is shown instead; nothing is retried later.
        if (AppUtils.getInstance().isNetworkAvailable(context)) {
            MetaFetchTask metaFetchTask = new MetaFetchTask(context);
            // The task is an inner class, so it holds this AppUtils object and the context until
            // onPostExecute has run.
            metaFetchTask.execute();
        } else {
            PopupDialogs popupDialogs = new PopupDialogs();
            popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert), context.getResources().getString(R.string.message_no_internet));
        }

    }

    /**
     * update total kyc status
     * @param context context for preferecencehelper
     */
    public void updateKycStatus(Context context) {
        // The bound check runs synchronously on the calling thread. Any failure, including a
        // response without a kycStatus key, is logged and leaves the stored KYC_COMPLETED value
        // unchanged.
        try {
            String responce = "";
            String custMobile = PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", "");
            String userWalletAddress = PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "");
            responce = SessionManager.getInstance().getClServices().isBound(custMobile, DeviceInfo.getInstance().getDeviceDetails().getPayerName(), userWalletAddress);
            JSONObject json = new JSONObject(responce);
            String kycStatus = json.getString("kycStatus");
            ErrorLogger.getInstance().logInfo("kycStatus", kycStatus + "");
            // NONE is stored as NO, the same value WalletSyncTask falls back to when KYC_COMPLETED
            // has never been written.
            if (kycStatus != null && kycStatus.equalsIgnoreCase("NONE")) {
                kycStatus = "NO";
            }
            PreferenceHelper.getInstance(context).putString("KYC_COMPLETED", kycStatus);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
    }

    /**
     * get random color
     * @param context context
     * @return color
     */
    public int getRandomColor(Context context) {
        // The array is looked up by name at runtime; if it is not defined the method returns black
        // without touching a TypedArray.
        int colorResId = context.getResources().getIdentifier("mdcolor_300", "array", context.getApplicationContext().getPackageName());
        if (colorResId == 0) {
            return Color.BLACK;
        }
        TypedArray array = context.getResources().obtainTypedArray(colorResId);
        // nextFloat lies in [0, 1), so the product truncates to an index from 0 to length - 1,
        // e.g. 0.73 with 10 colours gives index 7.
        int index = (int) ((new SecureRandom()).nextFloat() * array.length());
        int color = array.getColor(index, Color.BLACK);
        // recycle hands the TypedArray back to the system pool, so it must come after getColor.
        array.recycle();
        return color;
    }

    /**
     * take screenshot and share
     * @param activity activity
     * @throws IOException exception
     */
    public void saveScreenshot(Activity activity) throws IOException {
        // Captures the whole decor view, writes it as a full-quality JPEG into the app's external
        // Downloads directory and opens a share chooser for the file.
        FileOutputStream outputStream = null;
        boolean isStreamClosed = false;
        try {
            Date date = new Date();
            DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);
            try {
                ContextWrapper cw = new ContextWrapper(activity);
                // getExternalFilesDir can return null when external storage is not available; the
                // NullPointerException that follows is caught and logged by the inner catch.
                File directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

                if (!directory.exists()) {
                    directory.mkdirs();
                }
                directory.setExecutable(false);
                directory.setReadable(true);
                directory.setWritable(true);

                // The file name comes from Date.toString, which contains spaces and colons in the
                // device's default form, and a new file is written for each second.
                File imageFile = new File(directory, date + ".jpg");

                View view = activity.getWindow().getDecorView().getRootView();
                view.setDrawingCacheEnabled(true);
                // The cache bitmap is copied before the cache is switched off, because disabling
                // it destroys the cached bitmap.
                Bitmap bitmap = Bitmap.createBitmap(view.getDrawingCache());
                view.setDrawingCacheEnabled(false);

                outputStream = new FileOutputStream(imageFile);
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();
                // The flag keeps the finally block from closing the stream a second time; if an
                // exception hits before this point, finally closes the open stream and may throw
                // IOException to the caller.
                isStreamClosed = true;
                shareFile(imageFile, activity);
            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        } finally {
            /* close the stream only if writing did not complete */
            if (null != outputStream && !isStreamClosed) {
                outputStream.close();
            }
        }
    }

    /**
     * take view screenshot and share.
     * @param activity activity
     * @throws IOException expcetion
     */
    public void saveViewScreenshot(Activity activity, View view) throws IOException {
        // Draws the given view into a new bitmap of its current size, painting its background, or
        // black when it has none, before the view itself. A view that has not been laid out has
        // width or height 0, which makes createBitmap throw; the inner catch logs it.
        FileOutputStream outputStream = null;
        boolean isStreamClosed = false;
        try {
            Date date = new Date();
            DateFormat.format("yyyy-MM-dd_hh:mm:ss", date);
            try {
                ContextWrapper cw = new ContextWrapper(activity);
                File directory = cw.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);

                if (!directory.exists()) {
                    directory.mkdirs();
                }
                directory.setExecutable(false);
                directory.setReadable(true);
                directory.setWritable(true);

                File imagePath = new File(directory, date + ".jpg");
                view.setDrawingCacheEnabled(true);
                Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bitmap);
                Drawable backgroundDrawable = view.getBackground();
                if (backgroundDrawable != null) {
                    backgroundDrawable.draw(canvas);
                } else {
                    canvas.drawColor(Color.BLACK);
                }
                view.draw(canvas);

                view.setDrawingCacheEnabled(false);

                outputStream = new FileOutputStream(imagePath);
                int quality = 100;
                bitmap.compress(Bitmap.CompressFormat.JPEG, quality, outputStream);
                outputStream.flush();
                outputStream.close();
                isStreamClosed = true;
                shareFile(imagePath, activity);
            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        } finally {
            /* close the stream only if writing did not complete */
            if (null != outputStream && !isStreamClosed) {
                outputStream.close();
            }
        }
    }

    /**
     * send image as attachment.
     * @param imageFile file
     * @param activity activity
     */
    private void shareFile(File imageFile, Activity activity) {
        Uri photoURI = FileProvider.getUriForFile(activity, activity.getApplicationContext().getPackageName() + ".provider", imageFile);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/*");
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "");
        shareIntent.putExtra(Intent.EXTRA_TEXT, "");
        shareIntent.putExtra(Intent.EXTRA_STREAM, photoURI);
        activity.startActivity(Intent.createChooser(shareIntent, ""));
    }

    /**
     * check location enabled.
     *
     * @param context context
     * @return true or false
     */
    public static boolean isLocationEnabled(Context context) {
        // The check is strictly greater than M, so API 24 and up read LOCATION_MODE and treat any
        // mode other than off as enabled, returning false if the setting is missing. API 23 and
        // older take the else branch and test whether the allowed-providers string is non-empty.
        int locationMode = 0;
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {

            try {
                locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);

            } catch (Settings.SettingNotFoundException e) {
                e.printStackTrace();
                return false;
            }

            return locationMode != Settings.Secure.LOCATION_MODE_OFF;
        } else {
            String locationProviders =
                    Settings.Secure.getString(context.getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
            return !TextUtils.isEmpty(locationProviders);
        }
    }

    /**
     * Strip HTML tags.
     * @param context context
     * @param html html text
     * @return data
     */
    public String stripHtmlTags(Context context, String html) {
        // Removes anything from '<' to the next '>'. Entities stay as they are, and a '<' with no
        // closing '>' is kept, e.g. "<b>a</b> &lt;" becomes "a &lt;".
        html = html.replaceAll("<[^>]*>", "");
        return html;
    }

    /**
     * open Settings for app
     *
     * @param context context
     * @param action  intent action msgs
     */
    public void openAppSettings(Context context, String action) {
        // The data is a "package:" URI for this app, which settings actions such as
        // ACTION_APPLICATION_DETAILS_SETTINGS expect; NEW_TASK lets a context that is not an
        // activity start it.
        Intent intent = new Intent(action);
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        intent.setData(uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * vibrate the device.
     *
     * @param context  context
     * @param duration duration in milliseconds
     */
    public void vibrate(Context context, long duration) {
        // API 26 and up need a VibrationEffect, while older versions use the deprecated overload
        // that takes a duration; the app must hold the VIBRATE permission or the call throws
        // SecurityException.
        Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createOneShot(duration, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(duration);
        }
    }

    /**
     * build qr uri
     *
     * @param context Application Context
     * @param name    payee name.
     * @param vpa   receiver vpa
     * @param amount receiving amount.
     * @return qr uri
     */
    public String buildQrUri(Context context, String name, String vpa, String amount) {
        // The orgid comes from a fixed mapping of the session's bank code, with a fallback for any
        // other code; a null bank code throws NullPointerException at equalsIgnoreCase.
        final String orgId;
        String custBank = CLUtilities.getInstance().getBankCode();
        if (custBank.equalsIgnoreCase("ICICI")) {
            orgId = "400014";
        } else if (custBank.equalsIgnoreCase("IDFC")) {
            orgId = "400054";
        } else if (custBank.equalsIgnoreCase("SBI")) {
            orgId = "159002";
        } else {
            orgId = "129026";
        }
        String qrUri = "";
        String qrts = getGmtTimestamp("yyyy-MM-dd HH:mm:ss z");
        // With an amount, a collect URI is built carrying amount, currency, a timestamp and an
        // expiry; without one, a pay URI carries only the timestamp. Only the spaces in name are
        // turned into %20; the other values are inserted as given.
        if (amount != null && !amount.isEmpty()) {
            // The expiry is derived from the same qrts text, so QRts and QRexpire are exactly 15
            // minutes apart, both in GMT with a zone suffix, and parseQrData reads them back with
            // the same pattern.
            String qrExpire = addMinutesToDate(qrts,15, "yyyy-MM-dd HH:mm:ss z");
            qrUri = "DigitalRupee://collect?pa=" + vpa + "&am=" + amount + "&pn=" + name.replace(" ", "%20") + "&cu=INR&mode=22&orgid=" + orgId + "&QRts=" + qrts +"&QRexpire="+qrExpire+"&ver=01&qrMedium=" + "02";
        } else {
            qrUri = "DigitalRupee://pay?pa=" + vpa + "&pn=" + name.replace(" ", "%20") + "&mode=19&orgid=" + orgId + "&QRts=" + getGmtTimestamp("yyyy-MM-dd HH:mm:ss z") + "&ver=01&qrMedium=" + "02";
        }
        ErrorLogger.getInstance().logInfo("QR Uri", qrUri);
        return qrUri;
    }

    /**
     * generate qr code based on values
     *
     * @param context Application Context
     * @param name    payee name.
     * @param vpa   receiver vpa
     * @param amount receiving amount.
     * @return qr bitmap or null on failure
     */
    public Bitmap generateQrBitmap(Context context, String name, String vpa, String amount) {
        // Picks the orgid with the same mapping as buildQrUri, then encodes a URI that puts ver=01
        // straight after the scheme and carries no QRts or QRexpire, so parseQrData never marks
        // these codes as expired.
        Bitmap topmostBitmap = null;
        try {
            final String orgId;
            String custBank = CLUtilities.getInstance().getBankCode();
            if (custBank.equalsIgnoreCase("ICICI")) {
                orgId = "400014";
            } else if (custBank.equalsIgnoreCase("IDFC")) {
                orgId = "400054";
            } else if (custBank.equalsIgnoreCase("SBI")) {
                orgId = "159002";
            } else {
                orgId = "129026";
            }
            String qrUri = "";
            if (amount != null && !amount.isEmpty()) {
                qrUri = "DigitalRupee://ver=01&collect?pa=" + vpa + "&am=" + amount + "&pn=" + name.replace(" ", "%20") + "&cu=INR&mode=22&orgid=" + orgId + "&qrMedium=" + "02";
            } else {
                qrUri = "DigitalRupee://ver=01&pay?pa=" + vpa + "&pn=" + name.replace(" ", "%20") + "&mode=19&orgid=" + orgId + "&qrMedium=" + "02";
            }

            // ZXing encodes the URI into a 1000 x 1000 pixel matrix, QrBitmapEncoder turns it into
            // a bitmap, and overlayBitmap centres the logo resource on it. Any failure, including
            // a logo larger than the QR, is logged and the method returns null.
            BitMatrix bitMatrix = new MultiFormatWriter().encode(qrUri, BarcodeFormat.QR_CODE, 1000, 1000);
            QrBitmapEncoder qrgEncoder = new QrBitmapEncoder();
            Bitmap bottomBitmap = qrgEncoder.createBitmap(bitMatrix);
            topmostBitmap = BitmapFactory.decodeResource(context.getResources(), org.elnenor.token.R.drawable.square_erupee);
            return overlayBitmap(topmostBitmap, bottomBitmap);
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
        return null;
    }

    /**
     * pop fragments and commit an empty transaction.
     *
     * @param context context
     * @param count   number of fragments
     */
    public void popFragmentsAndCommit(Context context, int count) {
        try {
            FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
            // The loop starts at 1, so it pops count - 1 entries: count 3 pops two and count 0 or
            // 1 pops none. popBackStack only queues the pops, and the empty commit is queued
            // behind them; an IllegalStateException, such as a commit after state has been saved,
            // is logged.
            for (int i = 1; i < count; i++) {
                fragmentManager.popBackStack();
            }
            fragmentManager.beginTransaction().commit();
        } catch (IllegalStateException ex) {
            ErrorLogger.getInstance().logException(ex);
        }
    }

    /**
     * pop fragments if enough are on the back stack.
     *
     * @param context context
     * @param count   number of fragments
     */
    public void popFragments(Context context, int count) {
        // Pops only when the back stack holds at least count entries, otherwise nothing at all;
        // each pop is queued, so the entries disappear once the manager runs its pending
        // transactions.
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() >= count) {
            for (int i = 0; i < count; i++) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * pop two fragments if available.
     *
     * @param context context
     */
    public void popTwoFragments(Context context) {
        // Same rule as popFragments with count fixed at 2.
        FragmentManager fragmentManager = ((AppCompatActivity) context).getSupportFragmentManager();
        if (fragmentManager.getBackStackEntryCount() >= 2) {
            for (int i = 0; i < 2; i++) {
                fragmentManager.popBackStack();
            }
        }
    }

    /**
     * replace fragment with slide animations.
     *
     * @param context        context
     * @param fragment       fragment to show
     * @param tag            fragment tag
     * @param containerId    container view id
     * @param addToBackStack true to add to back stack
     * @param shouldReplace  true to perform the transaction
     */
    public void replaceFragment(Context context, Fragment fragment, String tag, int containerId, boolean addToBackStack, boolean shouldReplace) {
        // A null context does nothing. The keyboard is hidden even when shouldReplace is false.
        if (context != null) {
            try {
                KeyboardHelper.getInstance().hideKeyboard(context);
                if (shouldReplace) {
                    FragmentTransaction transaction = ((AppCompatActivity) context).getSupportFragmentManager().beginTransaction();
                    // Custom animations must be set before replace to apply to it; the four ids
                    // are, in order, enter, exit, pop-enter and pop-exit. A commit after state has
                    // been saved throws IllegalStateException, which the catch logs, leaving the
                    // current screen in place.
                    transaction.setCustomAnimations(R.anim.slide_in_from_right, R.anim.slide_out_to_left, R.anim.slide_in_from_left,
                            R.anim.slide_out_to_right);
                    if (addToBackStack) {
                        transaction.addToBackStack(tag);
                    }
                    transaction.replace(containerId, fragment, tag);
                    transaction.commit();
                }
            } catch (Exception ex) {
                ErrorLogger.getInstance().logException(ex);
            }
        }
    }

    /**
     * get bank code.
     *
     * @param tspname tspname
     * @return bank code.
     */
    public String getBankCode(String tspname) {
        // Matches a few spellings for each of three banks, ignoring case; any other name,
        // including empty, gives "", and null throws NullPointerException.
        String bankCode = "";
        if (tspname.equalsIgnoreCase("sbi") || tspname.equalsIgnoreCase("state bank of india")) {
            bankCode = "SBI";
        } else if (tspname.equalsIgnoreCase("idfc") || tspname.equalsIgnoreCase("idfc bank") || tspname.equalsIgnoreCase("idfc first bank") || tspname.equalsIgnoreCase("idfc first")) {
            bankCode = "IDFC";
        } else if (tspname.equalsIgnoreCase("icici") || tspname.equalsIgnoreCase("icici bank") || tspname.equalsIgnoreCase("icic")) {
            bankCode = "ICICI";
        }
        return bankCode;
    }

    /**
     * get bank name from vpa
     * @param entry vpa
     * @return bankName
     */
    public String getBankNameFromVpa(String entry) {
        // Only input containing '@' that splits into exactly two parts is mapped: known handles
        // give their display name and any other handle gets the fixed fallback name. Input without
        // '@', or with more than one '@', comes back unchanged.
        if (!TextUtils.isEmpty(entry) && entry.contains("@")) {
            List<String> contactList = Arrays.asList(entry.split("@"));
            if (contactList.size() == 2 && contactList.get(0) != null && contactList.get(1) != null) {
                if (contactList.get(1).equalsIgnoreCase("dricic")) {
                    entry = "ICICI BANK";
                } else if (contactList.get(1).equalsIgnoreCase("dridfc")) {
                    entry = "IDFC FIRST BANK";
                } else if (contactList.get(1).equalsIgnoreCase("drsbi")) {
                    entry = "STATE BANK OF INDIA";
                } else if (contactList.get(1).equalsIgnoreCase("dryesb")) {
                    entry = "YES BANK";
                } else {
                    entry = "Union Bank";
                }
            }
        }
        return entry;
    }

    /**
     * mask string values
     * @param strText string
     * @param start start
     * @param maskChars mask characters.
     * @return masked value
     */
    public String maskString(String strText, int start, String maskChars) {
        return MaskUtils.mask(strText, start, maskChars);
    }

    /**
     * get last characters of a string.
     *
     * @param count number of characters
     * @param value string
     * @return last characters or the whole string if shorter
     */
    public String getLastCharacters(int count, String value) {
        // Example: count 4 on "abcdef" gives "cdef", and "abc" comes back whole. A negative count
        // makes value.length() - count larger than the length, so substring throws
        // StringIndexOutOfBoundsException.
        return value.length() > count ? value.substring(value.length() - count) : value;
    }

    /**
     * mask the user part of a vpa.
     *
     * @param vpa vpa
     * @return masked vpa
     */
    public String maskVpa(String vpa) {
        // Keeps the handle after '@' as it is and passes the last four characters of the user
        // part, with the user part's full length as the start argument, to maskString. Values that
        // do not split into exactly two parts with a non-empty user part come back unchanged.
        if (!TextUtils.isEmpty(vpa) && vpa.contains("@")) {
            List<String> parts = Arrays.asList(vpa.split("@"));
            if (parts.size() == 2 && parts.get(0) != null && parts.get(0).length() > 0) {
                vpa = maskString(getLastCharacters(4, parts.get(0)), parts.get(0).length(), "X") + "@" + parts.get(1);
            }
        }
        return vpa;
    }

    /**
     * generate random alphanumeric string of length.
     * @param length lenght
     * @return value
     */
    public String generateRandomString(int length) {
        // Each character is drawn uniformly from the 62 digits and ASCII letters by a new
        // SecureRandom; length 0 gives "".
        SecureRandom random = new SecureRandom();
        StringBuilder sb = new StringBuilder(length);
        for (int i = 0; i < length; ++i) {
            sb.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz".charAt(random.nextInt(62)));
        }
        return sb.toString();
    }

    /**
     * generate request id.
     *
     * @return id
     */
    public String generateRequestId() {
        // Prefixes the fixed "001", so the id is always three characters longer than
        // NetworkConstants.randomLength.
        String tspId = "001";
        String id = tspId + generateRandomString(NetworkConstants.randomLength);
        return id;
    }

    /**
     * get GMT timestamp
     *
     * @param format date format
     * @return timestamp
     */
    public String getGmtTimestamp(String format) {
        // Formats the current instant in GMT with the default locale; with the pattern used in
        // this class, "yyyy-MM-dd HH:mm:ss z", the zone prints as GMT, which lets parseDate read
        // the instant back exactly.
        String str_date = "";
        SimpleDateFormat formatter = new SimpleDateFormat(format, Locale.getDefault());
        formatter.setTimeZone(TimeZone.getTimeZone("GMT"));
        Date now = new Date();
        str_date = formatter.format(now);
        return str_date;
    }

    /**
     * round amount to a whole or half value based on its decimals.
     *
     * @param amount amount
     * @return rounded amount
     */
    public double roundToNearestHalf(double amount) {
        // Takes the two decimal digits of the formatted amount as a number from 0 to 99: up to 25
        // rounds down to the whole part, 26 to 75 gives the whole part plus 0.5, and above 75
        // rounds up. Example: 4.30 gives 4.5, 4.80 gives 5.0 and 4.25 gives 4.0. The split uses
        // '.', or ',' on comma-decimal locales.
        String formatted = formatTwoDecimals(amount);
        String[] parts = formatted.split(formatted.contains(".") ? "\\." : ",");
        double fraction;
        double whole;
        if (parts.length == 1) {
            fraction = 0.0;
            whole = 0.0;
        } else if (parts.length == 2) {
            whole = Double.parseDouble(parts[0]);
            fraction = Double.parseDouble(parts[1]);
        } else {
            fraction = 0.0;
            whole = 0.0;
        }
        if (parts.length > 0) {
            // floor is taken of the original amount, while fraction comes from the rounded text,
            // so 4.249, formatted as "4.25", still gives 4.0.
            if (fraction <= 25.0) {
                return Math.floor(amount);
            }
            if (fraction <= 50.0 || fraction <= 75.0) {
                return 0.5 + whole;
            }
            return Math.ceil(amount);
        }
        return 0.0;
    }

    /**
     * parse Amount
     *
     * @param amount amount
     * @return amount
     */
    public double parseAmount(String amount) {
        // Every comma is removed as a grouping separator, so "1,234.50" gives 1234.5 and "12,5"
        // gives 125.0. Non-numeric text throws NumberFormatException and null throws
        // NullPointerException.
        double parsedAmount = 0;
        if (amount.contains(",")) {
            String plainAmount = amount.replace(",", "");
            if (plainAmount.contains(".")) {
                String[] parts = plainAmount.split("\\.");
                if (parts.length == 0) {
                    plainAmount = "0" + amount;
                }
            }
            parsedAmount = Double.parseDouble(plainAmount);
        } else if (amount.contains(".")) {
            String[] parts = amount.split("\\.");
            if (parts.length == 0) {
                amount = "0" + amount;
            }
            parsedAmount = Double.parseDouble(amount);
        } else {
            parsedAmount = Double.parseDouble(amount);
        }
        return parsedAmount;
    }

    /**
     * Always enabled.
     *
     * @param context context
     * @return true
     */
    public boolean isEnabled(Context context) {
        return true;
    }

    /**
     * Start wallet sync.
     *
     * @param context      context
     * @param syncCallback callback with sync result
     */
    public void syncAccount(Context context, ResponseCallback<Boolean> syncCallback) {
        // The callback fires on the main thread from onPostExecute with the combined result of
        // sync, state registration and balance refresh.
        WalletSyncTask walletSyncTask = new WalletSyncTask(context, syncCallback);
        walletSyncTask.execute();
    }

    /**
     * Reads the wallet's active tokens as JSON from the session services, counts tokens per
     * denomination into the session's wallet map, sorts them by denomination and passes them to
     * computeTokenBalance. Returns true only when all of that succeeds; any exception, such as a
     * missing activeTokens key or a denomination that is not a string, is logged and gives false,
     * and session state keeps whatever was set before the failing step.
     */
    public boolean refreshBalance(Context context) {
        boolean syncStatus = false;

        String balStr = SessionManager.getInstance().getClServices().getBalance(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""), DeviceInfo.getInstance().getDeviceDetails().getPayerName(), PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""));
        HashMap<Double, Integer> tokenMap = new HashMap<>();
        ErrorLogger.getInstance().logInfo("Balance", balStr);
        JSONArray activeTokens = null;
        try {
            JSONObject json = new JSONObject(balStr);
            activeTokens = json.getJSONArray("activeTokens");
            if (activeTokens != null) {
                List<TokenSort> tokens = new ArrayList<>();
                for (int i = 0; i < activeTokens.length(); i++) {
                    JSONObject obj = (JSONObject) activeTokens.get(i);
                    String denomination = (String) obj.get("denomination");
                    String serialNo = (String) obj.get("serialNumber");
                    double amount = Double.parseDouble(denomination);
                    tokens.add(new TokenSort(amount, serialNo));
                    // Example: denominations "10", "10" and "50" give the map {10.0=2, 50.0=1}.
                    if (tokenMap.containsKey(Double.parseDouble((String) obj.get("denomination")))) {
                        tokenMap.put(Double.parseDouble((String) obj.get("denomination")), tokenMap.get(Double.parseDouble((String) obj.get("denomination"))) + 1);
                    } else {
                        tokenMap.put(Double.parseDouble((String) obj.get("denomination")), 1);
                    }
                }
                SessionManager.getInstance().setWalletTokens(tokenMap);
                // Ascending order puts equal denominations next to each other, which
                // computeTokenBalance needs because it groups only consecutive runs.
                Collections.sort(tokens, (tokenSort, t1) -> Double.valueOf(tokenSort.getDenomination()).compareTo(t1.getDenomination()));
                if (SessionManager.getInstance() != null) {
                    SessionManager.getInstance().setTokensAvailable(true);
                }
                // The returned balance text is not used here; computeTokenBalance stores its
                // results in AmountStore and SessionManager itself.
                computeTokenBalance(tokens);
            } else {
                if (SessionManager.getInstance() != null) {
                    SessionManager.getInstance().setTokensAvailable(false);
                }
                computeTokenBalance(null);
            }
            syncStatus = true;
        } catch (Exception e) {
            ErrorLogger.getInstance().logException(e);
        }
        return syncStatus;
    }

    /**
     * fetch account details
     *
     * @param context context
     */
    public void fetchAccountDetails(Context context, ResponseCallback<Void> callback) {
        AccountListTask accountListTask = new AccountListTask(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""), callback);
        accountListTask.execute();
    }

    /**
     * compute balance fro tokens.
     * @param activeTokens balance tokens.
     * @return balance
     */
    public String computeTokenBalance(List<TokenSort> activeTokens) {
        // Walks a list sorted by denomination and groups each run of equal values into one Token
        // with its count and serial numbers; a run closes when the value changes, and the last run
        // closes at the final index. Runs whose key is "0.5" or "1.0" go to the coins list, the
        // others to the tokens list. Example: 10, 10, 50 yield tokens 10.0 x2 and 50.0 x1 and
        // return "70.00".
        double updatedBalance = 0.0;
        List<Token> tokensList = new ArrayList<>();
        List<Token> coinsList = new ArrayList<>();
        String previousTokenKey = "";
        List<String> serialNumbersList = new ArrayList<>();
        int totalNumberOfTokens = 0;
        if (activeTokens != null && activeTokens.size() > 0) {
            for (int i = 0; i < activeTokens.size(); i++) {
                if (i != 0) {
                    previousTokenKey = String.valueOf(activeTokens.get(i - 1).getDenomination());
                }
                // Keys are String.valueOf of a double, such as "10.0" or "0.5", and those strings
                // are what the switches below compare.
                String currentTokenKey = String.valueOf(activeTokens.get(i).getDenomination());
                String currentTokenSerial = String.valueOf(activeTokens.get(i).getSerialNumber());
                if (i == 0) {
                    totalNumberOfTokens = 1;
                    serialNumbersList.add(currentTokenSerial);
                } else if (currentTokenKey.equalsIgnoreCase(previousTokenKey)) {
                    totalNumberOfTokens++;
                    serialNumbersList.add(currentTokenSerial);
                } else {
                    switch (previousTokenKey) {
                        case ".50":
                        case "0.50":
                        case "0.5":
                        case "1.00":
                        case "1.0":
                            coinsList.add(new Token(Double.parseDouble(previousTokenKey), totalNumberOfTokens, serialNumbersList));
                            break;
                        default:
                            tokensList.add(new Token(Double.parseDouble(previousTokenKey), totalNumberOfTokens, serialNumbersList));
                            break;
                    }
                    // A new serial list starts for the next run, because the previous list now
                    // belongs to the Token just created.
                    serialNumbersList = new ArrayList<>();
                    serialNumbersList.add(currentTokenSerial);
                    totalNumberOfTokens = 1;
                }
                // The final element closes whichever run is open, including a run of one just
                // started by the branch above.
                if (i == activeTokens.size() - 1) {
                    switch (currentTokenKey) {
                        case ".50":
                        case "0.50":
                        case "0.5":
                        case "1.00":
                        case "1.0":
                            coinsList.add(new Token(Double.parseDouble(currentTokenKey), totalNumberOfTokens, serialNumbersList));
                            break;
                        default:
                            tokensList.add(new Token(Double.parseDouble(currentTokenKey), totalNumberOfTokens, serialNumbersList));
                            break;
                    }
                }

                if (!TextUtils.isEmpty(currentTokenKey)) {
                    ErrorLogger.getInstance().logInfo("Denomination", currentTokenKey);
                    ErrorLogger.getInstance().logInfo("Serial Number", currentTokenSerial);
                    updatedBalance = updatedBalance + Double.parseDouble(currentTokenKey);
                }
                // The store is written on every pass, so it holds the running sum until the loop
                // ends with the full balance.
                AmountStore.getInstance().setBalance(String.valueOf(updatedBalance));
                ErrorLogger.getInstance().logInfo("Updated Balance : ", String.valueOf(updatedBalance));
            }

            SessionManager.getInstance().setTokens(tokensList);
            SessionManager.getInstance().setCoins(coinsList);
            return formatTwoDecimals(updatedBalance);
        } else {
            // Null or empty input zeroes the stored balance and sets both session lists to null
            // rather than to empty lists.
            AmountStore.getInstance().setBalance("0.00");
            SessionManager.getInstance().setTokens(null);
            SessionManager.getInstance().setCoins(null);
            return formatTwoDecimals(updatedBalance);
        }
    }

    /**
     * convert tokens to map.
     *
     * @param tokens tokens
     * @return map
     */
    public HashMap<Double, Integer> tokensToMap(List<Token> tokens) {
        // A later token with the same denomination overwrites the earlier count instead of adding
        // to it.
        HashMap<Double, Integer> tokenMap = new HashMap<Double, Integer>();
        for (int i = 0; i < tokens.size(); i++) {
            tokenMap.put(tokens.get(i).getDenomination(), tokens.get(i).getCount());
        }
        return tokenMap;
    }

    /**
     * convert map to tokens
     *
     * @param tokenMap token map
     *
     * @return tokens list
     */
    public List<Token> mapToTokens(HashMap<Double, Integer> tokenMap) {
        // HashMap iteration order is unspecified, so the tokens come back in no set denomination
        // order; sortTokensAscending or sortTokensByValue restores ascending order.
        List<Token> tokens = new ArrayList<>();
        for (Map.Entry<Double, Integer> entry : tokenMap.entrySet()) {
            tokens.add(new Token(entry.getKey(), entry.getValue()));
        }
        return tokens;
    }

    /**
     * sort tokens.
     *
     * @param tokens tokens
     */
    public void sortTokensAscending(List<Token> tokens) {
        // Sorts in place, ascending by denomination; the order matches sortTokensByValue, which
        // also returns the list.
        Collections.sort(tokens, new Comparator<Token>() {
            @Override
            public int compare(Token tokenSort, Token t1) {
                return Double.valueOf(tokenSort.getDenomination()).compareTo(t1.getDenomination());
            }
        });
    }

    /**
     * sort tokens values
     * @param list tokenlist
     * @return sort
     */
    public List<Token> sortTokensByValue(List<Token> list) {
        Collections.sort(list, new Comparator<Token>() {
            @Override
            public int compare(Token p1, Token p2) {
                return Double.compare(p1.getDenomination(), p2.getDenomination());
            }
        });
        return list;
    }

    /**
     * wallet sync task
     */
    public final class WalletSyncTask extends AsyncTask<Void, Void, ArpcSession> {

        /**
         * Read in doInBackground for the stored profile values and in onPostExecute for
         * refreshBalance.
         */
        public Context context;
        private ResponseCallback<Boolean> callback;
        private final TspInteractionManager tspManager;

        /**
         * constructor for wallet sync task
         *
         * @param context  context
         * @param callback callback.
         */
        public WalletSyncTask(Context context, ResponseCallback<Boolean> callback) {
            this.context = context;
            this.callback = callback;
            // The manager is obtained on the thread that creates the task, using the shared
            // session key constants.
            this.tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public ArpcSession doInBackground(Void... voids) {
            // The request envelope is built from stored profile values with fixed code, version
            // and type; the KYC flag falls back to NO when updateKycStatus has never stored one.
            ResponseEnvelope envelope = new ResponseEnvelope();
            envelope.setTransactionDetails(DeviceInfo.getInstance().getDeviceDetails());
            envelope.setVpa(PreferenceHelper.getInstance(context).getString("USER_VPA", ""));
            envelope.setName(PreferenceHelper.getInstance(context).getString("USER_NAME", ""));
            envelope.setCode("0000");
            envelope.setVersion("1");
            envelope.setType("PERSON");
            envelope.setKycStatus(PreferenceHelper.getInstance(context).getString("KYC_COMPLETED","NO"));

            // The WALLET group carries the wallet address, a TSPID taken from
            // CLUtilities.getVersionCode and the wallet type, as key-value account entries.
            BankGroup walletBankGroup = new BankGroup();
            walletBankGroup.setGroupId("WALLET");
            walletBankGroup.addBank(new AccountDetail("WALLETADDRESS", PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", "")));
            walletBankGroup.addBank(new AccountDetail("TSPID", CLUtilities.getInstance().getVersionCode()));
            walletBankGroup.addBank(new AccountDetail("TYPE", PreferenceHelper.getInstance(context).getString("WALLET_TYPE", "")));
            envelope.addBankGroup(walletBankGroup);
            String id = AppUtils.getInstance().generateRequestId();
            // Runs on the background thread; the result, which may be null, is handed to
            // onPostExecute.
            ArpcSession arpcSession = tspManager.sync(id, PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""), envelope);

            return arpcSession;
        }

        @Override
        public void onPostExecute(ArpcSession arpcSession) {
            boolean syncstatus = false;
            // Success needs a non-null session flagged successful; the returned state is then
            // registered, and only a successful registration leads to refreshBalance, whose result
            // becomes the final status.
            if (arpcSession != null && arpcSession.isSuccess()) {
                ErrorLogger.getInstance().logInfo("Syn response 111 ", new Gson().toJson(arpcSession));
                //register wallet state.
                syncstatus = registerWalletState(arpcSession);
                if (syncstatus) {
                    syncstatus = AppUtils.getInstance().refreshBalance(context);
                }
            } else {
                if (arpcSession != null) {
                    ErrorLogger.getInstance().logInfo("Sync", "Failed to sync - Error code : " + arpcSession.getErrCode() + "." + "Error message : " + arpcSession.getMessage());
                }
                syncstatus = false;
            }
            // The callback always gets true or false here, on the main thread.
            if (callback != null) {
                callback.onResponse(syncstatus);
            }
        }

        /**
         * register wallet state.
         *
         * @param arpcSession session
         * @return true or false
         */
        private boolean registerWalletState(ArpcSession arpcSession) {
            // Registers the name of the returned data item with the session services; a session
            // with no data leaves the status false.
            ErrorLogger.getInstance().logInfo("SYN RESPONSE ", String.valueOf(arpcSession.getData()));
            boolean registerStatus = false;
            if (arpcSession.getData() != null) {
                DataItem dataItem = arpcSession.getData();
                registerStatus = SessionManager.getInstance().getClServices().registerState(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""), DeviceInfo.getInstance().getDeviceDetails().getPayerName(), PreferenceHelper.getInstance(context).getString("USER_WALLET_ADDRESS", ""), dataItem.getData().getName());
            }
            ErrorLogger.getInstance().logInfo("registerState status", String.valueOf(registerStatus));
            return registerStatus;
        }
    }

    /**
     * Account details
     */
    public final class AccountListTask extends AsyncTask<Void, Void, CustomerProfile> {

        private TspInteractionManager tspManager;
        private String phoneNumber;
        private ResponseCallback<Void> callback;

        /**
         * account details constructor
         * @param phoneNumber phone number
         * @param callback responsecallback
         */
        public AccountListTask(String phoneNumber, ResponseCallback<Void> callback) {
            this.phoneNumber = phoneNumber;
            this.callback = callback;
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
            // onPreExecute runs on the main thread before doInBackground, so the manager is set by
            // the time doInBackground reads it.
            tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }

        @Override
        public CustomerProfile doInBackground(Void... voids) {
            // A 32-character random string serves as the request id here, not generateRequestId.
            return tspManager.getLinkedAccounts(AppUtils.getInstance().generateRandomString(32), DeviceInfo.getInstance().getDeviceDetails(), phoneNumber);
        }

        @Override
        public void onPostExecute(CustomerProfile customerProfile) {
            // A failed call or an empty account list stores an empty list and leaves the loaded
            // flag untouched; only a non-empty success sets it. The callback, when present, always
            // receives null.
            List<AccountDetails> accountList = new ArrayList<>();
            if (customerProfile != null && customerProfile.isSuccess()) {
                if (customerProfile.getAccounts() != null && customerProfile.getAccounts().size() > 0) {
                    for (int i = 0; i < customerProfile.getAccounts().size(); i++) {
                        // Each entry is cast to AccountDetails, so an entry of another type throws
                        // ClassCastException on the main thread.
                        accountList.add((AccountDetails) customerProfile.getAccounts().get(i));
                    }
                    SessionManager.getInstance().setAccountDetailsLoaded(true);
                }
            }
            SessionManager.getInstance().setAccounts(accountList);
            if (callback != null)
                callback.onResponse(null);
        }
    }

    /**
     * Meta Fetch Task
     */
    public final class MetaFetchTask extends AsyncTask<Void, Void, TspInfo> {

        public String requestId;
        private TspInteractionManager tspManager;
        public Context context;

        /**
         * Meta fetch task
         * @param context context
         */
        public MetaFetchTask(Context context) {
            this.context = context;
            tspManager = TspInteractionManager.getInstance(NetworkConstants.sessionKey, NetworkConstants.defaultValue);
        }

        @Override
        public void onPreExecute() {
            super.onPreExecute();
        }

        @Override
        public TspInfo doInBackground(Void... voids) {
            // The request id is kept in the public field and also sent as the account number; the
            // email field carries the stored phone number, the holder name a timestamp from
            // CLUtilities, and the other fields fixed values.
            requestId = AppUtils.getInstance().generateRequestId();

            BankAccountDetails bankAccountDetails = new BankAccountDetails();
            bankAccountDetails.setEmail(PreferenceHelper.getInstance(context).getString("PHONE_NUMBER", ""));
            bankAccountDetails.setAccountNumber(requestId);
            bankAccountDetails.setCity("META");
            bankAccountDetails.setIfsc("META");
            bankAccountDetails.setBankName("0");
            bankAccountDetails.setBranch("http://upi");
            bankAccountDetails.setExtra(CLUtilities.getInstance().getAppCode());
            bankAccountDetails.setHolderName(CLUtilities.getInstance().getCurrentTimestamp());
            bankAccountDetails.setPostal("56");

            TspInfo tspInfo = tspManager.getMeta(requestId, bankAccountDetails);
            return tspInfo;
        }

        @Override
        public void onPostExecute(TspInfo tspInfo) {
            ErrorLogger.getInstance().logInfo("Meta Response", new Gson().toJson(tspInfo));
            // On success the TSP name, VPA and wallet address are stored, plus the part after '@'
            // as the handle when the VPA has one, e.g. "shop@handle" stores "handle"; on failure
            // the server's message is shown in an OK popup.
            if(tspInfo.isSuccess()){
                PreferenceHelper.getInstance(context).putString("PF_META_TSP_NAME", tspInfo.getTspName());
                PreferenceHelper.getInstance(context).putString("PF_META_TSP_VPA", tspInfo.getTspVpa());
                PreferenceHelper.getInstance(context).putString("PF_META_TSP_WALLET_ADDRESS", tspInfo.getTspWalletAddress());
                if(tspInfo.getTspVpa() != null && tspInfo.getTspVpa() != "" && tspInfo.getTspVpa().contains("@")) {
                    String tspHandle[] = tspInfo.getTspVpa().split("@");
                    if (tspHandle.length > 1) {
                        PreferenceHelper.getInstance(context).putString("PF_META_TSP_HANDLE", tspHandle[1]);
                    }
                }
                SessionManager.getInstance().setMetaDataLoaded(true);
            } else {
                PopupDialogs popupDialogs = new PopupDialogs();
                popupDialogs.showOkPopup(context, context.getResources().getString(R.string.text_alert), tspInfo.getMessage());
            }
        }
    }

    /**
     * Replaces every match of the regex with its text between the start and end markers, in bold.
     */
    public SpannableStringBuilder buildBoldSpans(String strText, String regex, String startStr, String endStr) {
        // For each match, appendReplacement writes the text since the previous match, followed by
        // the inner text, into the cleared buffer; that chunk is appended to the builder and its
        // last inner-text characters are made bold. appendTail then adds what follows the last
        // match. Example: regex \*\*[^*]+\*\*, markers "**" and text "a **b** c" give "a b c" with
        // b in bold.
        StringBuffer buffer = new StringBuffer();
        SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(strText);
        boolean boolenExpressionOnStringFound;
        String stringFound;
        while (true) {
            boolenExpressionOnStringFound = matcher.find();
            // The buffer is cleared before the break, so appendTail writes only the tail and not
            // the last chunk a second time.
            buffer.setLength(0);
            if (!boolenExpressionOnStringFound) {
                break;
            }
            stringFound = matcher.group();

            // The inner text is used as a replacement string, so '$' or a backslash in it is read
            // as a group reference or an escape and can throw.
            stringFound = stringFound.substring(startStr.length(), stringFound.length() - endStr.length());
            matcher.appendReplacement(buffer, stringFound);
            spannableStringBuilder.append(buffer.toString());
            int length = spannableStringBuilder.length();
            int pos = length - stringFound.length();
            spannableStringBuilder.setSpan(new StyleSpan(Typeface.BOLD), pos, spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        matcher.appendTail(buffer);
        spannableStringBuilder.append(buffer.toString());
        return spannableStringBuilder;
    }

    /**
     * simple action listener
     */
    public interface DialogActionListener {
        /*
         * if user clicks cancel
         */
        void onCancel();

        /*
         * if user clicks ok
         */
        void onConfirm();
    }

    /**
     * Asks for the permissions the wallet needs; MainActivity handles the answer under request
     * code 100.
     *
     * @param activity activity
     */
    public void setupActivity(Activity activity) {
        // The system prompts only for permissions not yet granted, and related permissions such as
        // the two location ones share one prompt.
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.READ_SMS, Manifest.permission.READ_PHONE_NUMBERS,
                Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.SEND_SMS,
                Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 100);
    }

    /**
     * set system ui visibility flags, e.g. 0 clears the light status bar.
     *
     * @param activity activity
     * @param flags    visibility flags
     */
    public void setSystemUiVisibility(Activity activity, int flags) {
        // Replaces the whole flag set instead of adding to it, so any other system UI flags are
        // cleared as well.
        activity.getWindow().getDecorView().setSystemUiVisibility(flags);
    }

    /**
     * Tells the user that the wallet cannot be deregistered now.
     *
     * @param context context
     */
    public void showDeregistrationUnavailable(Context context) {
        new PopupDialogs().showOkPopup(context, context.getResources().getString(R.string.text_alert),
                context.getResources().getString(R.string.message_deregistration_unavailable));
    }

    /**
     * Reformat date
     *
     * @param dateStr     date
     * @param fromFormat  from format
     * @param desiredformat desired format
     * @return formatted date
     */
    public String reformatDate(String dateStr, String fromFormat, String desiredformat) {

        // A parse failure makes parseDate return null, formatDate then throws
        // NullPointerException, and the catch returns the input unchanged, so text that cannot be
        // parsed passes through as it is.
        try {
            Date date = parseDate(dateStr, fromFormat);
            return formatDate(date, desiredformat);
        } catch (Exception e) {
            return dateStr;
        }
    }
}
