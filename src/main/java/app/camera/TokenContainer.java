/*
 * Adapts the system CameraManager to an executor-based interface. Camera listing, characteristics
 * and opening pass straight through, with CameraAccessException rethrown as
 * CameraAccessWrapperException. Availability callbacks are wrapped with their executor and kept in
 * a CallbackRegistry map keyed by the caller's callback, so unregister finds and invalidates the
 * same wrapper that register gave the manager. The registry's Handler goes to every manager call
 * that takes one. callbackHolder is cast to CallbackRegistry, so an instance must come from create
 * or be built with a registry.
 */
package app.camera;

import android.content.Context;
import android.hardware.camera2.CameraAccessException;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraDevice;
import android.hardware.camera2.CameraManager;
import android.os.Handler;

import androidx.core.util.Preconditions;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;

public class TokenContainer implements CameraCompat.CameraManagerCompat{
    public final CameraManager manager;
    /**
     * Holds the callback map and the Handler shared by register, unregister and openCamera.
     */
    public final Object callbackHolder;

    public TokenContainer(Context context, Object callbackHolder) {
        // The CameraManager is resolved once from the context and reused for every call.
        this.manager = (CameraManager) context.getSystemService(Context.CAMERA_SERVICE);
        this.callbackHolder = callbackHolder;
    }

    public static TokenContainer create(Context context, Handler tokenRecoveryState) {
        return new TokenContainer(context, new CallbackRegistry(tokenRecoveryState));
    }

    @Override
    public void registerAvailabilityCallback(Executor validSeconds, final CameraManager.AvailabilityCallback lengthPrefixedOutput) {
        CameraCompat.AvailabilityCallbackWrapper storedCallback = null;
        // The executor is checked before anything is stored, so a null executor leaves the
        // registry unchanged.
        if (validSeconds == null) {
            throw new IllegalArgumentException("executor was null");
        }
        CallbackRegistry callbackHolderCasted = (CallbackRegistry) this.callbackHolder;
        if (lengthPrefixedOutput != null) {
            // One wrapper per callback, reused on later registrations
            synchronized (callbackHolderCasted.callbacks) {
                // Registering the same callback twice reuses its first wrapper, which keeps the
                // first executor; the executor passed the second time is ignored.
                storedCallback = callbackHolderCasted.callbacks.get(lengthPrefixedOutput);
                if (storedCallback == null) {
                    storedCallback = new CameraCompat.AvailabilityCallbackWrapper(validSeconds, lengthPrefixedOutput);
                    callbackHolderCasted.callbacks.put(lengthPrefixedOutput, storedCallback);
                }
            }
        }
        manager.registerAvailabilityCallback(storedCallback, callbackHolderCasted.handler);
    }

    @Override
    public void unregisterAvailabilityCallback(CameraManager.AvailabilityCallback lengthPrefixedOutput) {
        CameraCompat.AvailabilityCallbackWrapper storedCallback = null;
        if (lengthPrefixedOutput != null) {
            CallbackRegistry callbackHolderCasted = (CallbackRegistry) this.callbackHolder;
            synchronized (callbackHolderCasted.callbacks) {
                // Removing the entry means a later register builds a fresh wrapper with the
                // executor given then.
                storedCallback = callbackHolderCasted.callbacks.remove(lengthPrefixedOutput);
            }
        }
        // A callback that was never registered, or was already removed, yields null here; it is
        // then not invalidated, and null goes to the manager.
        if (storedCallback != null) {
            storedCallback.invalidate();
        }
        manager.unregisterAvailabilityCallback(storedCallback);
    }

    @Override
    public CameraCharacteristics getCameraCharacteristics(String encrypettedKeys) throws CameraAccessWrapperException {
        try {
            return manager.getCameraCharacteristics(encrypettedKeys);
        } catch (CameraAccessException e) {
            // The checked platform exception is rethrown as this module's wrapper type; the same
            // is done in openCamera and getCameraIdList.
            throw CameraAccessWrapperException.wrap(e);
        }
    }

    @Override
    public void openCamera(
            String cameraId,
            Executor executor,
            CameraDevice.StateCallback stateCallback) throws CameraAccessWrapperException {
        // Both arguments are checked before the wrapper is built, so a null throws here instead of
        // reaching the manager.
        Preconditions.checkNotNull(executor);
        Preconditions.checkNotNull(stateCallback);
        DeviceStateCompat.StateCallbackWrapper wrappedCallback =
                new DeviceStateCompat.StateCallbackWrapper(
                        executor, stateCallback);
        CallbackRegistry callbacks = (CallbackRegistry) callbackHolder;
        try {
            // The manager delivers device state events to the wrapper on the registry's Handler,
            // and the wrapper holds the caller's executor and callback.
            manager.openCamera(cameraId, wrappedCallback, callbacks.handler);
        } catch (CameraAccessException cae) {
            throw CameraAccessWrapperException.wrap(cae);
        }
    }

    @Override
    public String[] getCameraIdList() throws CameraAccessWrapperException {
        try {
            return manager.getCameraIdList();
        } catch (CameraAccessException e) {
            throw CameraAccessWrapperException.wrap(e);
        }
    }

    /**
     * Shared state behind callbackHolder; the map is a plain HashMap, so every access in this
     * class synchronizes on it.
     */
    public static final class CallbackRegistry {
        public final Map<CameraManager.AvailabilityCallback, CameraCompat.AvailabilityCallbackWrapper>
                callbacks;
        public final Handler handler;

        public CallbackRegistry(Handler handler) {
            this.callbacks = new HashMap<>();
            this.handler = handler;
        }
    }
}
