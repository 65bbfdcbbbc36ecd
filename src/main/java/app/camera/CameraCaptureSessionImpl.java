/*
 * Adapts a camera2 CameraCaptureSession to an executor-based callback interface. Each request call
 * wraps the caller's listener with its executor and hands that wrapper to the platform session,
 * together with a Handler held since construction. The create factory is what puts a HandlerHolder
 * in place. Both request methods cast handlerHolder to that type, so an instance built through the
 * constructor with any other object fails with ClassCastException on its first request.
 */
package app.camera;

import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCaptureSession;
import android.hardware.camera2.CaptureRequest;
import android.os.Handler;

import androidx.core.util.Preconditions;

import java.util.List;
import java.util.concurrent.Executor;

public class CameraCaptureSessionImpl implements RequestParam.CameraCaptureSessionCompat {
    public final CameraCaptureSession session;
    /**
     * Typed as Object but only ever read as a HandlerHolder.
     */
    public final Object handlerHolder;

    public CameraCaptureSessionImpl(CameraCaptureSession session,Object handlerHolder){
        // A null session fails here at construction rather than at the first request.
        this.session = Preconditions.checkNotNull(session);
        this.handlerHolder = handlerHolder;
    }
    public static RequestParam.CameraCaptureSessionCompat create(CameraCaptureSession session, Handler handler) {
        return new CameraCaptureSessionImpl(session, new HandlerHolder(handler));
    }
    @Override
    public int setRepeatingRequest(
            CaptureRequest request,
            Executor executor,
            CameraCaptureSession.CaptureCallback listener) throws CameraAccessException {
        // A new wrapper is built on every call, pairing the listener with its executor; the
        // platform session receives the wrapper, not the listener.
        RequestParam.CaptureCallbackWrapper wrappedCallback =
                new RequestParam.CaptureCallbackWrapper(executor, listener);

        HandlerHolder handlerRef = (HandlerHolder) handlerHolder;
        // Returns the sequence id from the platform session; CameraAccessException passes straight
        // through to the caller.
        return session.setRepeatingRequest(request, wrappedCallback, handlerRef.handler);
    }

    @Override
    public CameraCaptureSession getSession() {
        return session;
    }

    @Override
    public int captureBurst(List<CaptureRequest> requests, Executor executor, CameraCaptureSession.CaptureCallback listener) throws CameraAccessException {
        // Same wrapping as for repeating requests, so each burst gets its own wrapper.
        RequestParam.CaptureCallbackWrapper wrappedCallback =
                new RequestParam.CaptureCallbackWrapper(executor, listener);

        HandlerHolder handlerRef = (HandlerHolder) handlerHolder;
        return session.captureBurst(requests, wrappedCallback, handlerRef.handler);
    }

    /**
     * Box that carries the Handler through the Object-typed field.
     */
    public static class HandlerHolder {
        public final Handler handler;

        public HandlerHolder(Handler handler) {
            this.handler = handler;
        }
    }
}
