package org.elnenor.token;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** The texts of the dialog a screen shows, for tests whose server answers on another thread. */
public final class DialogTexts {

    private DialogTexts() {
    }

    /** Runs the main thread until the latest dialog shows the text; returns all its texts. */
    public static List<String> whenShown(String text) throws InterruptedException {
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                List<String> texts = new ArrayList<>();
                collect(dialog.getWindow().getDecorView(), texts);
                if (texts.contains(text)) {
                    return texts;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog showed " + text);
    }

    private static void collect(View view, List<String> texts) {
        if (view instanceof TextView) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
