/*
 * Stand-in for CameraX (androidx.camera), which the registry does not serve: the view that shows
 * the camera preview. Each preview frame is drawn in an image view that fills it.
 */
package androidx.camera.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.camera.core.Preview;

public class PreviewView extends FrameLayout {

    public enum ImplementationMode {
        PERFORMANCE,
        COMPATIBLE
    }

    private final ImageView frameView;

    public PreviewView(Context context) {
        this(context, null);
    }

    public PreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        frameView = new ImageView(context);
        frameView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        addView(frameView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    /** Both modes draw the frames the same way here. */
    public void setImplementationMode(ImplementationMode implementationMode) {
    }

    public Preview.SurfaceProvider getSurfaceProvider() {
        return frame -> post(() -> frameView.setImageBitmap(frame));
    }
}
