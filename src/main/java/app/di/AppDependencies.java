/*
 * Holds the app's shared services and event bus, set at construction and never reassigned, plus a
 * Handler bound to the main looper for posting work to the UI thread.
 */
package app.di;

import android.os.Handler;
import android.os.Looper;

import events.EventBus;

import keys.TokenStringKeys;

import services.PrimaryService;

public final class AppDependencies {
    public final PrimaryService primaryService;
    public final TokenStringKeys secondaryService;
    public final EventBus eventBus;
    /**
     * Created together with the instance, so each AppDependencies builds its own main-thread
     * Handler.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    public AppDependencies(PrimaryService primaryService, TokenStringKeys secondaryService, EventBus eventBus) {
        this.primaryService = primaryService;
        this.secondaryService = secondaryService;
        this.eventBus = eventBus;
    }
}
