package types;

import java.util.List;

public interface TypeInfo {
    Classifier getAbbreviation();

    List<TypeArgument> getArguments();

    /**
     * Nullability is reported apart from the abbreviation and the argument list.
     */
    boolean isMarkedNullable();
}
