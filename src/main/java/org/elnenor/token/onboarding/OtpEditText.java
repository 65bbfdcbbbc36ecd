/*
 * Draws the input as a row of underlined slots, one per digit, with each typed character centred
 * above its own line. initView converts the dp sizes to pixels once and removes the normal
 * background. onDraw works out the slot width from the current width on every draw. Clicks go
 * through an internal listener that moves the caret to the end and then calls the listener stored
 * by setOnClickListener.
 */
package org.elnenor.token.onboarding;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.Editable;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.View;

import androidx.appcompat.widget.AppCompatEditText;

import org.elnenor.token.R;

public class OtpEditText extends AppCompatEditText {
    private Paint linePaint;
    /**
     * In dp until initView multiplies it by density. A negative value makes each gap as wide as a
     * slot.
     */
    private float digitSpacing = 24;
    /**
     * Number of slots drawn; initView sets it from maxDigits.
     */
    private float digitCount = 4;
    private float textBottomOffset = 8;
    private int maxDigits = 4;

    private float lineWidth = 2;

    private View.OnClickListener userClickListener;

    public OtpEditText(Context context) {
        super(context);
        initView(context, null);
    }

    public OtpEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public OtpEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    private void initView(Context context, AttributeSet attributeSet) {
        float density = context.getResources().getDisplayMetrics().density;
        lineWidth *= density;
        // Copies the text paint so the lines share its settings, then sets their own width and
        // colour.
        linePaint = new Paint(getPaint());
        linePaint.setStrokeWidth(lineWidth);
        linePaint.setColor(getResources().getColor(R.color.primary_color));

        // Removes the default background, so only the slot lines drawn in onDraw show.
        setBackgroundResource(0);

        digitSpacing *= density;
        textBottomOffset *= density;
        digitCount = maxDigits;

        // Keep the cursor at the end of the input, then forward the click to the user's listener.
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                setSelection(getText().length());
                if (null != userClickListener) {
                    userClickListener.onClick(view);
                }
            }
        });
    }

    /**
     * Does not call super.onDraw, so text appears only where this loop draws it. Example with
     * width 300, no padding, density 1, spacing 24 and 4 slots: each slot is (300 - 72) / 4 = 57
     * wide and starts 81 after the one before.
     */
    @Override
    public void onDraw(Canvas canvas) {
        // A negative spacing means the gap between slots equals the slot width.
        float availableWidth = getWidth() - getPaddingRight() - getPaddingLeft();
        // With negative spacing the width is split into 2n - 1 equal parts, giving 300 / 7 ≈ 42.9
        // per slot for 4 slots in 300 pixels.
        float digitWidth = digitSpacing < 0 ?
                (availableWidth / (digitCount * 2 - 1)) :
                ((availableWidth - (digitSpacing * (digitCount - 1))) / digitCount);
        int startX = getPaddingLeft();
        int bottom = getHeight() - getPaddingBottom();
        Editable text = getText();
        int textLength = text.length();

        float[] widths = new float[textLength];
        // Measures each character so it can be centred in its slot.
        getPaint().getTextWidths(getText(), 0, textLength, widths);
        float middleOffset = digitWidth / 2;
        // One line per digit slot, with the entered digit centred above it.
        for (int i = 0; i < digitCount; i++) {
            canvas.drawLine(startX, bottom, startX + digitWidth, bottom, linePaint);

            if (getText().length() > i) {
                canvas.drawText(text, i, i+1, startX + middleOffset - widths[i] / 2, bottom - textBottomOffset, getPaint());
            }

            startX += (digitSpacing < 0 ? digitWidth*2 : digitWidth + digitSpacing);
        }
    }

    /**
     * Custom selection action modes are rejected by throwing.
     */
    @Override
    public void setCustomSelectionActionModeCallback(ActionMode.Callback actionModeCallback) {
        throw new RuntimeException("setCustomSelectionActionModeCallback() not supported.");
    }

    /**
     * Keeps the listener instead of replacing the internal one set in initView, so the caret move
     * always runs first.
     */
    @Override
    public void setOnClickListener(View.OnClickListener onClickListener) {
        userClickListener = onClickListener;
    }
}
