/*
 * Kotlin classifier with annotations that also exposes a text label.
 */
package types;

import kotlin.reflect.KAnnotatedElement;
import kotlin.reflect.KClassifier;

public interface Descriptor<T> extends KAnnotatedElement, KClassifier {
    public abstract String label();
}
