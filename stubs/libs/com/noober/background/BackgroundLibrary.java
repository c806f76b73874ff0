// Stand-in for BackgroundLibrary: it builds backgrounds from bl_* layout attributes; the app's layouts use none, so nothing to inject.
package com.noober.background;

import android.content.Context;

public final class BackgroundLibrary {
    private BackgroundLibrary() {}

    public static void inject(Context context) {}
}
