/*
 * Casts an untyped object to Activity.ScreenCaptureCallback and throws ClassCastException when the
 * object is some other type.
 */
package com.dx.show.app.core.util;

public final class ScreenCaptureCallbackCaster {
    public static android.app.Activity.ScreenCaptureCallback asScreenCaptureCallback(Object obj) {
        return (android.app.Activity.ScreenCaptureCallback)obj;
    }
}
