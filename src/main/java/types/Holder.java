/*
 * Kotlin property that is also a no-argument function returning its value through get.
 */
package types;

import kotlin.reflect.KProperty;

public interface Holder<V> extends KProperty<V>, kotlin.jvm.functions.Function0<V> {
    V get();
}
