package text;

/**
 * Joins its parts, in order, into one string.
 */
public class StringConcatenator {

    public String concat(String... parts) {
        StringBuilder builder = new StringBuilder();
        for (String part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }
}
