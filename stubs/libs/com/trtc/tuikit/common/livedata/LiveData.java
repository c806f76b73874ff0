// Stand-in for TUIKit common's LiveData: a value whose observers hear every change.
package com.trtc.tuikit.common.livedata;

import java.util.List;
import java.util.Objects;
import java.util.concurrent.CopyOnWriteArrayList;

public class LiveData<T> {
    private volatile T value;
    private final List<Observer<T>> observers = new CopyOnWriteArrayList<>();

    public LiveData() {}

    public LiveData(T value) { this.value = value; }

    public T get() { return value; }

    public void set(T newValue) {
        boolean changed = !Objects.equals(value, newValue);
        value = newValue;
        if (changed) for (Observer<T> o : observers) o.onChanged(newValue);
    }

    /** Adds the observer and tells it the current value at once. */
    public void observe(Observer<T> observer) {
        if (observers.contains(observer)) return;
        observers.add(observer);
        observer.onChanged(value);
    }

    public void removeObserver(Observer<T> observer) { observers.remove(observer); }
}
