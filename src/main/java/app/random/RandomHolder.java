package app.random;

import java.util.Random;

/** Holds one {@link Random} per thread, made the first time that thread calls get(). */
public final class RandomHolder extends ThreadLocal<Random> {
    @Override
    protected Random initialValue() {
        return new Random();
    }
}
