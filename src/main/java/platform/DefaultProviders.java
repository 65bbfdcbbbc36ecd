/*
 * Hands out IntSource objects through one shared instance, each drawing from Kotlin's default
 * platform Random.
 */
package platform;

import app.random.IntSource;

import kotlin.internal.PlatformImplementationsKt;
import kotlin.random.Random;

/** Gives the default sources, backed by the platform's default random. */
public final class DefaultProviders {
    public static final DefaultProviders instance = new DefaultProviders();

    public IntSource defaultIntSource() {
        // Fetched once per call; the returned source keeps drawing from this same Random.
        final Random random = PlatformImplementationsKt.IMPLEMENTATIONS.defaultPlatformRandom();
        return new IntSource() {
            @Override
            public int value() {
                // Any int value can come out, negatives included.
                return random.nextInt();
            }
        };
    }
}
