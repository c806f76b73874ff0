// Stand-in for Toaster: shows a real android.widget.Toast on the main thread.
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.widget.Toast;

public final class Toaster {
    private static Application application;
    private static int gravity = Gravity.BOTTOM;
    private static int xOffset;
    private static int yOffset;
    private static final Handler handler = new Handler(Looper.getMainLooper());

    private Toaster() {}

    public static void init(Application app) { application = app; }

    public static void setGravity(int g, int x, int y) {
        gravity = g;
        xOffset = x;
        yOffset = y;
    }

    public static void show(Object text) {
        // Toaster returns silently when it has not been initialized, or when the text is null or
        // empty, whereas the library throws an IllegalStateException if it was never initialized.
        if (application == null || text == null) return;
        CharSequence message = text instanceof CharSequence ? (CharSequence) text : String.valueOf(text);
        if (message.length() == 0) return;
        Runnable show = () -> {
            Toast toast = Toast.makeText(application, message, message.length() > 20 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
            toast.setGravity(gravity, xOffset, yOffset);
            toast.show();
        };
        if (Looper.myLooper() == Looper.getMainLooper()) show.run(); else handler.post(show);
    }
}
