package app.random;

import platform.DefaultProviders;
import kotlin.jvm.internal.DefaultConstructorMarker;

import java.io.Serializable;

/** Source of {@code int} values, backed by a shared default instance. */

public abstract class IntSource {

    public static final IntSource getDefault() {
        return defaultInstance;
    }

    public abstract int value();

    /**
     * Built before defaultInstance is assigned, which works because it reads the default only
     * inside value().
     */
    public static final SerializableIntSource serializable = new SerializableIntSource(null);

    public static final IntSource defaultInstance = DefaultProviders.instance.defaultIntSource();

    /** Serializable instance that delegates to the default source. */
    public static final class SerializableIntSource extends IntSource implements Serializable {
        public SerializableIntSource() {
        }

        public SerializableIntSource(DefaultConstructorMarker marker) {
            this();
        }

        @Override
        public int value() { return IntSource.getDefault().value(); }
    }
}
