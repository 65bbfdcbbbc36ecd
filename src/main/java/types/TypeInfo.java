/*
 * Describes a type by its abbreviation classifier, its type argument projections and its
 * nullability flag.
 */
package types;

import java.util.List;

import kotlin.reflect.KClassifier;
import kotlin.reflect.KTypeProjection;

public interface TypeInfo {
    KClassifier getAbbreviation();

    List<KTypeProjection> getArguments();

    boolean isMarkedNullable();
}
