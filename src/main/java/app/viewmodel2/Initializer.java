/*
 * Pairs a ViewModel class with the function that builds it, so InitializerFactory can look the
 * function up.
 */
package app.viewmodel2;

import androidx.lifecycle.ViewModel;
import androidx.lifecycle.viewmodel.CreationExtras;

import kotlin.jvm.functions.Function1;

/**
 * 把ViewModel类和创建它的函数绑在一起，给InitializerFactory用
 */
public final class Initializer<T extends ViewModel> {
    public final Class<T> viewModelClass;
    /**
     * Takes the AndroidX CreationExtras, not the class of the same name in this package.
     */
    public final Function1<CreationExtras, T> initializer;

    public Initializer(Class<T> clazz, Function1<? super CreationExtras, ? extends T> initializer) {
        this.viewModelClass = clazz;
        // An unchecked cast narrows the wildcard function type, so getInitializer can return it as
        // Function1<CreationExtras, T>.
        this.initializer = (Function1<CreationExtras, T>) initializer;
    }

    public final Class<T> getViewModelClass() {
        return this.viewModelClass;
    }

    public final Function1<CreationExtras, T> getInitializer() {
        return this.initializer;
    }
}
