package types;

/**
 * Adds no members; ties CallableMember and ResultFunction to one result type R.
 */
public interface Reference<R> extends CallableMember<R>, lang.ResultFunction<R> {
}
