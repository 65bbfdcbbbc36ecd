/*
 * Kotlin Random that delegates to the Random supplied by RandomHolder; each provider creates its
 * storage once, in the constructor.
 */
package app.random;

import kotlin.jvm.internal.Intrinsics;
import kotlin.random.AbstractPlatformRandom;

import java.util.Random;

/** Supplies a separate {@link Random} instance for each thread. */
public final class ThreadLocalRandomProvider extends AbstractPlatformRandom {
    public final RandomHolder storage;

    public ThreadLocalRandomProvider() {
        storage = new RandomHolder();
    }

    @Override
    public Random getImpl() {
        Object random = storage.get();
        // Kotlin's check throws NullPointerException if get() returns null, before the cast runs.
        Intrinsics.checkNotNullExpressionValue(random, "implStorage.get()");
        return (Random) random;
    }
}
