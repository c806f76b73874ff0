// Stand-in (HOST) for the vendor face/OCR verification SDK whose views sit in com/veldavan/face (no
// served artifact): only the members those views call.
package com.veldavan.face;

import android.content.Context;

/** SDK-wide settings; holds the context the verification runs in. */
public final class ToygerConfig {
    private static final ToygerConfig INSTANCE = new ToygerConfig();
    private Context context;

    public static ToygerConfig getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context == null ? null : context.getApplicationContext();
    }
}
