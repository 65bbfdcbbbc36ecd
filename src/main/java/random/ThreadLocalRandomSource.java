package random;

import app.random.RandomProvider;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * ThreadLocalRandom.current() belongs to the calling thread and should not be shared.
 */
public final class ThreadLocalRandomSource extends RandomProvider {
    @Override
    public Random getRandom() {
        ThreadLocalRandom current = ThreadLocalRandom.current();
        return current;
    }
}
