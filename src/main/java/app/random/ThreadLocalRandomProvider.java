package app.random;

import runtime.Preconditions;

import java.util.Random;

/** Supplies a separate {@link Random} instance for each thread. */
public final class ThreadLocalRandomProvider extends RandomProvider {
    public final RandomHolder storage;

    public ThreadLocalRandomProvider() {
        storage = new RandomHolder();
    }

    @Override
    public Random getRandom() {
        // The holder returns Object, so the value is null-checked before the cast to Random.
        Object random = storage.get();
        Preconditions.checkNotNull(random, "implStorage.get()");
        return (Random) random;
    }
}
