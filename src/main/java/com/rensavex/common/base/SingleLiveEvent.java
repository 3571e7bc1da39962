/*
 * LiveData that delivers each set value once. setValue raises a shared pending flag, and each
 * observer is wrapped so it forwards a value only if it can clear that flag.
 */
package com.rensavex.common.base;

import androidx.annotation.MainThread;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.lifecycle.LifecycleOwner;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.Observer;

import java.util.concurrent.atomic.AtomicBoolean;

public class SingleLiveEvent<T> extends MutableLiveData<T> {

    public final AtomicBoolean pending = new AtomicBoolean(false);

    @MainThread
    public void call() {
        // Emits null just to fire observers for events that carry no data.
        setValue(null);
    }

    @MainThread
    @Override
    public void observe(@NonNull LifecycleOwner owner, @NonNull Observer<? super T> observer) {


        // The flag is shared, so with several observers only the first to see a value receives it.
        if (hasActiveObservers()) {
            Logger.w("SingleLiveEvent",
                    "Multiple observers registered but only one will be notified of changes.");
        }

        // Only deliver a value once per setValue call
        super.observe(owner, t -> {
            if (pending.compareAndSet(true, false)) {
                observer.onChanged(t);
            }
        });
    }

    @MainThread
    @Override
    public void setValue(@Nullable T t) {
        pending.set(true);
        super.setValue(t);
    }

}
