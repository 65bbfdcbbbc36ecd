/*
 * Turns flings on a view into four swipe callbacks by passing every touch event to a
 * GestureDetector. The fling is classed by its larger axis of travel and must pass both a distance
 * and a speed threshold; a subclass overrides the callbacks it needs. Any exception during
 * classification or a callback is logged, and the fling is then reported as not handled.
 */
package ui.gesture;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import org.elnenor.token.utils.ErrorLogger;

public class SwipeTouchListener implements View.OnTouchListener {

    public final GestureDetector gestureDetector;

    public SwipeTouchListener(Context ctx) {
        gestureDetector = new GestureDetector(ctx, new SwipeGestureListener());
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    // Swipe callbacks are meant to be overridden; the base versions throw.
    public void onSwipeLeft() {
        // throw null raises NullPointerException; inside onFling it is caught and logged, so a
        // direction with no override only logs the error.
        throw null;
    }

    public void onSwipeRight() {
        throw null;
    }

    public void onSwipeUp() {
        throw null;
    }

    public void onSwipeDown() {
        throw null;
    }

    public final class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent e) {
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            boolean result = false;
            try {
                float diffY = e2.getY() - e1.getY();
                float diffX = e2.getX() - e1.getX();
                // The axis with the larger travel decides; when both are equal, the vertical
                // branch is tested.
                if (Math.abs(diffX) > Math.abs(diffY)) {
                    // Needs more than 100 px of travel and more than 100 px/s of speed. For
                    // example, diffX -150, diffY 30 and velocityX -400 give a left swipe and
                    // return true.
                    if (Math.abs(diffX) > 100 && Math.abs(velocityX) > 100) {
                        if (diffX > 0) {
                            onSwipeRight();
                        } else {
                            onSwipeLeft();
                        }
                        result = true;
                    }
                } else if (Math.abs(diffY) > 100 && Math.abs(velocityY) > 100) {
                    if (diffY > 0) {
                        onSwipeDown();
                    } else {
                        onSwipeUp();
                    }
                    result = true;
                }
            } catch (Exception e) {
                // result is set only after the callback returns, so a callback that throws leaves
                // the fling reported as not handled.
                ErrorLogger.getInstance().logException(e);
            }
            return result;
        }
    }
}
