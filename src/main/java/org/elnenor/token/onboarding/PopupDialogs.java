/*
 * Builds and shows centered custom dialogs: an OK message box, the same box with a callback
 * listener, an OK/Cancel choice, and a status box with an image. Every show method inflates its
 * layout and asks for a window with no title before it sets the content. It also makes the window
 * background transparent, sets the width to 92% of the screen, sets the dim to 0.5 and centers the
 * dialog. Each show method stores its dialog in the static currentDialog, so dismissCurrent closes
 * only the most recently shown one, whichever PopupDialogs object showed it. Button handlers are
 * static helpers that receive the dialog and the listener as arguments.
 */
package org.elnenor.token.onboarding;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.AppCompatTextView;

import app.wallet.StartStopListener;

import java.util.Objects;

import org.elnenor.token.R;
import org.elnenor.token.utils.KeyboardHelper;

/**
 * This class is used to manage popup dialogs
 */
public class PopupDialogs {
    /**
     * Created lazily by getInstance. The class also has the implicit public constructor, so
     * separate objects can exist, but they all share the static currentDialog.
     */
    private static PopupDialogs instance;
    /**
     * Static, so every instance shares it and each show call overwrites it. An earlier dialog that
     * is still open can no longer be reached through this field.
     */
    private static Dialog currentDialog;

    public static PopupDialogs getInstance() {
        if (instance == null) {
            instance = new PopupDialogs();
        }
        return instance;
    }

    /**
     * Does nothing when no dialog has been shown yet or the last one is already closed.
     */
    public void dismissCurrent() {
        if (currentDialog != null && currentDialog.isShowing()) {
            currentDialog.dismiss();
        }
    }

    public void showOkPopup(Context context, String title, String message) {
        View popUpView;
        popUpView = LayoutInflater.from(context).inflate(R.layout.popup_ok, null, false);
        Dialog dialog = new Dialog(context);
        currentDialog = dialog;
        // Touches outside the dialog are ignored, but back still cancels it because setCancelable
        // is true.
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setCancelable(true);
        currentDialog.setTitle(null);
        // The no-title feature must be requested before setContentView, because Android rejects
        // requestFeature once content is set. requireNonNull turns a missing window into an
        // immediate NullPointerException.
        Objects.requireNonNull(currentDialog.getWindow())
                .requestFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(popUpView);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        // Starts from the window's current attributes, so only the width and the dim change when
        // setAttributes applies them.
        lp.copyFrom(currentDialog.getWindow().getAttributes());
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        AppCompatTextView popupTitle = popUpView.findViewById(R.id.tv_popup_title),
                popupMessage = popUpView.findViewById(R.id.tv_popup_message);
        Button buttonOk = popUpView.findViewById(R.id.btn_popup_ok);
        // 92% of the display width, truncated. On a screen 1080 pixels wide this gives (int) 993.6
        // = 993 pixels.
        lp.width = (int) (displaymetrics.widthPixels * 0.92f);
        // Removes the window's default background, so only what the inflated layout draws is
        // visible.
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.dimAmount = 0.5f;
        // A null or empty title hides the title view entirely instead of leaving a blank line.
        if(title == null || title.isEmpty()) {
            popupTitle.setVisibility(View.GONE);
        }else{
            popupTitle.setVisibility(View.VISIBLE);
            popupTitle.setText(title);
        }
        if(message != null && !message.isEmpty()) {
            popupMessage.setVisibility(View.VISIBLE);
            popupMessage.setText(message);
        }else{
            // A null or empty message falls back to a generic string resource here. The callback
            // variant instead hides the message view.
            popupMessage.setText(R.string.sorry_unable_to_process_request);
        }
        // The OK handler captures the local dialog, not the static field, so it still closes this
        // dialog after a later show call replaces currentDialog.
        buttonOk.setOnClickListener((view)->dismissOnClick(dialog, view));

        // Applied after the content is set, so the width and the dim override the window's
        // defaults.
        currentDialog.getWindow().setAttributes(lp);
        currentDialog.getWindow().setGravity(Gravity.CENTER);
        currentDialog.show();
    }

    /**
     * Uses the same layout and styling as showOkPopup but reports back through the listener.
     * Pressing OK calls onAction and then dismisses, which fires the dismiss listener and so
     * onDismiss. Closing with back skips onAction and reaches only onDismiss.
     */
    public void showOkPopupWithCallback(Context context, String title, String message, KeyboardHelper.PopupActionListener popupActionListener) {
        View popUpView;
        popUpView = LayoutInflater.from(context).inflate(R.layout.popup_ok, null, false);
        Dialog dialog = new Dialog(context);
        currentDialog = dialog;
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setCancelable(true);
        currentDialog.setTitle(null);
        Objects.requireNonNull(currentDialog.getWindow())
                .requestFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(popUpView);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(currentDialog.getWindow().getAttributes());
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        AppCompatTextView popupTitle = popUpView.findViewById(R.id.tv_popup_title),
                popupMessage = popUpView.findViewById(R.id.tv_popup_message);
        Button buttonOk = popUpView.findViewById(R.id.btn_popup_ok);
        lp.width = (int) (displaymetrics.widthPixels * 0.92f);
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.dimAmount = 0.5f;
        if(title == null || title.isEmpty()) {
            popupTitle.setVisibility(View.GONE);
        }else{
            popupTitle.setVisibility(View.VISIBLE);
            popupTitle.setText(title);
        }
        if(message != null && !message.isEmpty()) {
            popupMessage.setVisibility(View.VISIBLE);
            popupMessage.setText(message);
        }else{
            // With no message, the message view is hidden, leaving just the title and the button.
            popupMessage.setVisibility(View.GONE);
        }
        buttonOk.setOnClickListener((view)->dismissWithAction(popupActionListener, dialog, view));

        // Registered on this dialog only. onDismiss runs for every way this dialog closes,
        // including the OK path.
        currentDialog.setOnDismissListener((dialogInterface)->dismissWithDismissAction(popupActionListener, dialog, dialogInterface));
        currentDialog.getWindow().setAttributes(lp);
        currentDialog.getWindow().setGravity(Gravity.CENTER);
        currentDialog.show();
    }

    private static void dismissOnClick(Dialog currentDialog, View view) {
        currentDialog.dismiss();
    }

    /**
     * Runs the listener's action before dismissing, so onAction always comes before onDismiss when
     * OK is pressed.
     */
    private static void dismissWithAction(KeyboardHelper.PopupActionListener popupActionListener,
                                          Dialog currentDialog, View view) {
        popupActionListener.onAction();
        currentDialog.dismiss();
    }

    private static void dismissWithDismissAction(KeyboardHelper.PopupActionListener popupActionListener,
                                                 Dialog currentDialog, DialogInterface dialogInterface) {
        popupActionListener.onDismiss();
        currentDialog.dismiss();
    }

    /**
     * Shows a message with up to two buttons. A null label hides its button, while an empty string
     * still shows the button with no text. The cancelable flag decides whether back closes the
     * dialog; touches outside never do.
     */
    public void showOkCancelPopup(Context context, String okMessage, String cancelMessage, String message, boolean cancelable,
                                  StartStopListener startStopListener) {
        // This local shadows the static field. A later statement copies it into the field so
        // dismissCurrent can reach it.
        Dialog currentDialog;
        View popUpView;
        LayoutInflater inflater = LayoutInflater.from(context);
        popUpView = inflater.inflate(R.layout.popup_ok_cancel, null, false);
        currentDialog = new Dialog(context);
        PopupDialogs.currentDialog = currentDialog;
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setCancelable(cancelable);
        currentDialog.setTitle(null);
        Objects.requireNonNull(currentDialog.getWindow())
                .requestFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(popUpView);
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        layoutParams.copyFrom(currentDialog.getWindow().getAttributes());
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        TextView popupMessage = popUpView.findViewById(R.id.tv_popup_message);
        Button okButton = popUpView.findViewById(R.id.btn_popup_ok), cancelButton = popUpView.findViewById(R.id.btn_popup_cancel);
        popupMessage.setText(message);
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        layoutParams.width = (int) (displaymetrics.widthPixels * 0.92f);
        layoutParams.dimAmount = 0.5f;
        if(okMessage==null)
            okButton.setVisibility(View.GONE);
        else{
            okButton.setText(okMessage);
            okButton.setVisibility(View.VISIBLE);
        }
        if(cancelMessage==null)
            cancelButton.setVisibility(View.GONE);
        else{
            cancelButton.setText(cancelMessage);
            cancelButton.setVisibility(View.VISIBLE);
        }
        // OK dismisses and then calls onStart; Cancel dismisses and then calls onStop. Closing
        // with back, when allowed, calls neither.
        okButton.setOnClickListener((view)->dismissAndStart(currentDialog,  startStopListener, view));
		
        cancelButton.setOnClickListener((view)->dismissAndStop(currentDialog, startStopListener, view));

        currentDialog.getWindow().setAttributes(layoutParams);
        currentDialog.getWindow().setGravity(Gravity.CENTER);
        currentDialog.show();
    }

    private static void dismissAndStart(Dialog currentDialog,  StartStopListener activityListener, View view) {
        currentDialog.dismiss();
        activityListener.onStart();
    }

    private static void dismissAndStop(Dialog currentDialog, StartStopListener activityListener, View view) {
        currentDialog.dismiss();
        activityListener.onStop();
    }

    /**
     * Shows an image, two texts and a single button. A null or empty text leaves the layout's own
     * text in place. The button dismisses and then calls onStart, while back closes the dialog
     * without calling the listener.
     */
    public void showStatusPopup(Context context, Drawable bitmap, String message1, String message2,
                                String message3, StartStopListener startStopListener) {
        Dialog currentDialog = new Dialog(context);
        PopupDialogs.currentDialog = currentDialog;
        LayoutInflater inflater = LayoutInflater.from(context);
        View popUpView = inflater.inflate(R.layout.layout_wallet_status_popup, null, false);
        currentDialog.setCanceledOnTouchOutside(false);
        currentDialog.setTitle(null);
        Objects.requireNonNull(currentDialog.getWindow())
                .requestFeature(Window.FEATURE_NO_TITLE);
        currentDialog.setContentView(popUpView);
        WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
        lp.copyFrom(currentDialog.getWindow().getAttributes());
        DisplayMetrics displaymetrics = context.getResources().getDisplayMetrics();
        AppCompatImageView imageView = popUpView.findViewById(R.id.ivWalletStatus);
        TextView mainMessage = popUpView.findViewById(R.id.tvWalletMainMessage);
        TextView subMessage = popUpView.findViewById(R.id.tvWalletSubMessage);
        Button button = popUpView.findViewById(R.id.btnPopupNext);
        if(message1!=null && !message1.isEmpty()) {
            mainMessage.setText(message1);
        }
        if(message2!=null && !message2.isEmpty()) {
            subMessage.setText(message2);
        }
        // When the layout has no image view, the drawable is simply not shown.
        if (imageView != null) {
            imageView.setImageDrawable(bitmap);
        }
        if(message3!=null && !message3.isEmpty()) {
            button.setText(message3);
        }
        currentDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        lp.width = (int) (displaymetrics.widthPixels * 0.92f);
        lp.dimAmount = 0.5f;
        button.setOnClickListener((view)->dismissAndStartFromStatus(currentDialog, startStopListener, view));
        currentDialog.getWindow().setAttributes(lp);
        currentDialog.getWindow().setGravity(Gravity.CENTER);
        // Set after the content, unlike the other show methods, but still before show, so back
        // closes this dialog.
        currentDialog.setCancelable(true);
        currentDialog.show();

    }

    private static void dismissAndStartFromStatus(Dialog currentDialog, StartStopListener startStopListener, View view) {
        currentDialog.dismiss();
        startStopListener.onStart();
    }

}
