package org.elnenor.token.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import org.elnenor.token.onboarding.PopupDialogs;

import app.wallet.StartStopListener;

/**
 * Singleton for the soft keyboard, the success popup and labelled text.
 */
public class KeyboardHelper {

    private static KeyboardHelper mInstance;

    private KeyboardHelper() {
    }

    public static KeyboardHelper getInstance() {
        if (mInstance == null) {
            mInstance = new KeyboardHelper();
        }
        return mInstance;
    }

    /**
     * Actions of a popup: the button, and any dismissal.
     */
    public interface PopupActionListener {
        void onAction();

        void onDismiss();
    }

    /**
     * Hides the soft keyboard of the activity's focused view. The context must be an Activity.
     */
    public void hideKeyboard(Context context) {
        Activity activity = (Activity) context;
        View view = activity.getCurrentFocus();
        if (view == null) {
            view = activity.getWindow().getDecorView();
        }
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Status popup with the icon, title and message; its button calls onAction.
     */
    public void showSuccessPopup(Context context, Drawable icon, String title, String message, PopupActionListener listener) {
        new PopupDialogs().showStatusPopup(context, icon, title, message, null, new StartStopListener() {
            @Override
            public void onStart() {
                listener.onAction();
            }

            @Override
            public void onStop() {
                listener.onDismiss();
            }
        });
    }

    /**
     * The text with its label part in bold, e.g. ("VPA :", "VPA : a@b") shows "VPA :" bold. A
     * label not found in the text leaves the text plain.
     */
    public static CharSequence buildLabeledText(String label, String text) {
        SpannableString labeledText = new SpannableString(text);
        int start = text.indexOf(label);
        if (start >= 0) {
            labeledText.setSpan(new StyleSpan(Typeface.BOLD), start, start + label.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return labeledText;
    }
}
