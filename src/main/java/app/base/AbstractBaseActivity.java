package app.base;

import kotlin.jvm.internal.DefaultConstructorMarker;

import kotlinx.coroutines.Delay;
import kotlinx.coroutines.MainCoroutineDispatcher;

public abstract class AbstractBaseActivity extends MainCoroutineDispatcher implements Delay {

    /**
     * Both constructors leave all setup to the superclass constructor.
     */
    public AbstractBaseActivity() {
    }

    // The argument is unused; this only delegates to the no-arg constructor.
    public AbstractBaseActivity(DefaultConstructorMarker marker) {
        this();
    }

}
