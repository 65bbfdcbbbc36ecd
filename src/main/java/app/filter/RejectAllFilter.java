/*
 * Glide transition that never animates. One shared instance and one shared factory serve every
 * result type, and the casts change only static types, because generics are erased.
 */
package app.filter;

import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.request.transition.Transition;
import com.bumptech.glide.request.transition.Transition.ViewAdapter;
import com.bumptech.glide.request.transition.TransitionFactory;

public class RejectAllFilter<R> implements Transition<R> {
    public static final RejectAllFilter<?> rejectAll = new RejectAllFilter<>();
    public static final TransitionFactory<?> rejectAllProvider = new RejectAllFilterProvider<>();

    @SuppressWarnings("unchecked")
    public static <R> TransitionFactory<R> provider() {
        return (TransitionFactory<R>) rejectAllProvider;
    }

    @Override
    public boolean transition(Object obj, ViewAdapter candidate) {
        // Returning false tells Glide nothing was set on the view, so the target sets the resource
        // itself.
        return false;
    }

    public static class RejectAllFilterProvider<R> implements TransitionFactory<R> {
        @Override
        public Transition<R> build(DataSource config, boolean isStream) {
            return (Transition<R>) RejectAllFilter.rejectAll;
        }
    }
}
