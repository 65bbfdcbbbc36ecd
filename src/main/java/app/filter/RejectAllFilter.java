package app.filter;

import config.Config;

public class RejectAllFilter<R> implements Acceptor<R> {
    public static final RejectAllFilter<?> rejectAll = new RejectAllFilter<>();
    public static final AcceptorProvider<?> rejectAllProvider = new RejectAllFilterProvider<>();

    @SuppressWarnings("unchecked")
    public static <R> AcceptorProvider<R> provider() {
        return (AcceptorProvider<R>) rejectAllProvider;
    }

    @Override
    public boolean accepts(Object obj, Candidate candidate) {
        return false;
    }

    public static class RejectAllFilterProvider<R> implements AcceptorProvider<R> {
        @Override
        public Acceptor<R> create(Config config, boolean isStream) {
            // The filter has no fields, so this one shared instance is returned for every config,
            // stream flag and element type.
            return (Acceptor<R>) RejectAllFilter.rejectAll;
        }
    }
}
