// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package com.veldavan.face.utils;

import com.veldavan.face.ToygerConfig;

/** Looks resources up by name in the app that runs the SDK. */
public final class ResourceUtil {
    private ResourceUtil() {
    }

    public static int getColorResourceID(String name) {
        android.content.Context context = ToygerConfig.getInstance().getContext();
        return context == null ? 0 : context.getResources().getIdentifier(name, "color", context.getPackageName());
    }
}
