package app.viewmodel2;

import a4.l;

import androidx.lifecycle.ViewModel;

/**
 * 把ViewModel类和创建它的函数绑在一起，给InitializerFactory用
 */
public final class Initializer<T extends ViewModel> {
    public final Class<T> viewModelClass;
    public final l<CreationExtras, T> initializer;

    public Initializer(Class<T> clazz, l<? super CreationExtras, ? extends T> initializer) {
        this.viewModelClass = clazz;
        // Unchecked cast of the wildcard function type, so getInitializer can be called with any
        // CreationExtras and typed as returning T.
        this.initializer = (l<CreationExtras, T>) initializer;
    }

    public final Class<T> getViewModelClass() {
        return this.viewModelClass;
    }

    public final l<CreationExtras, T> getInitializer() {
        return this.initializer;
    }
}
