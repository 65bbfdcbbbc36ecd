/*
 * Builds ViewModels by finding the Initializer registered for the requested class and calling its
 * function with the given extras.
 */
package app.viewmodel2;

import androidx.annotation.NonNull;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.viewmodel.CreationExtras;

/**
 * 用Initializer列表创建ViewModel的Factory
 */
public final class InitializerFactory implements ViewModelProvider.Factory {

    public final Initializer<?>[] initializers;

    public InitializerFactory(@NonNull Initializer<?> ... initializers) {
        this.initializers = initializers;
    }

    @Override
    @NonNull
    public <T extends ViewModel> T create(@NonNull Class<T> modelClass,
                                          @NonNull CreationExtras extras) {
        ViewModel viewModel = null;
        // Classes must match exactly, so a subclass is not found. The loop does not stop at a
        // match, so when several initializers share a class, the last one's result is used.
        for (Initializer<?> initializer : initializers) {
            if (initializer.getViewModelClass() == modelClass) {
                Object newValue = initializer.getInitializer().invoke(extras);
                viewModel = newValue instanceof ViewModel ? (ViewModel) newValue : null;
            }
        }
        // No matching initializer, or a last match that returns null or a non-ViewModel, ends in
        // IllegalArgumentException instead of a null result.
        if (viewModel == null) {
            throw new IllegalArgumentException(
                    "No initializer set for given class " + modelClass.getName());
        } else {
            return (T) viewModel;
        }
    }
}
