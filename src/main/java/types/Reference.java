/*
 * Joins Kotlin's callable reflection type and function type without adding members.
 */
package types;

import kotlin.reflect.KCallable;

public interface Reference<R> extends KCallable<R>, kotlin.Function<R> {
}
