// Stand-in for TUIKit common's LiveData observer.
package com.trtc.tuikit.common.livedata;

public interface Observer<T> {
    void onChanged(T value);
}
