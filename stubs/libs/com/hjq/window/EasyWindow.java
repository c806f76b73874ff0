// Stand-in for EasyWindow: a floating view added to the WindowManager as an application overlay.
package com.hjq.window;

import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import com.hjq.window.draggable.SpringBackWindowDraggableRule;

@SuppressWarnings("unchecked")
public class EasyWindow<X extends EasyWindow<?>> {
    private final WindowManager windowManager;
    private final WindowManager.LayoutParams params = new WindowManager.LayoutParams();
    private View contentView;
    private SpringBackWindowDraggableRule draggableRule;
    private boolean showing;

    private EasyWindow(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        params.type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        params.format = PixelFormat.TRANSLUCENT;
        params.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS;
        params.width = WindowManager.LayoutParams.WRAP_CONTENT;
        params.height = WindowManager.LayoutParams.WRAP_CONTENT;
        params.gravity = Gravity.CENTER;
    }

    public static EasyWindow<?> with(Application application) { return new EasyWindow<>(application); }

    public X addWindowFlags(int flags) {
        params.flags |= flags;
        update();
        return (X) this;
    }

    public X setContentView(View view) {
        if (showing && contentView != null) windowManager.removeViewImmediate(contentView);
        contentView = view;
        if (draggableRule != null) draggableRule.attach(this, view);
        if (showing) windowManager.addView(view, params);
        return (X) this;
    }

    public X setWindowSize(int width, int height) {
        params.width = width;
        params.height = height;
        update();
        return (X) this;
    }

    public X setWindowLocation(int gravity, int x, int y) {
        params.gravity = gravity;
        params.x = x;
        params.y = y;
        update();
        return (X) this;
    }

    public X setWindowDraggableRule(SpringBackWindowDraggableRule rule) {
        draggableRule = rule;
        if (contentView != null) rule.attach(this, contentView);
        return (X) this;
    }

    public void show() {
        if (showing || contentView == null) return;
        try {
            windowManager.addView(contentView, params);
            showing = true;
        } catch (RuntimeException e) {
            // The system refused the overlay (no permission): stay hidden, isShowing() tells.
            showing = false;
        }
    }

    public boolean isShowing() { return showing; }

    public void cancel() {
        if (!showing) return;
        showing = false;
        try {
            windowManager.removeViewImmediate(contentView);
        } catch (RuntimeException ignored) {
        }
    }

    public void recycle() {
        cancel();
        contentView = null;
        draggableRule = null;
    }

    public WindowManager.LayoutParams getWindowParams() { return params; }

    public View getContentView() { return contentView; }

    public WindowManager getWindowManager() { return windowManager; }

    public void update() {
        if (showing && contentView != null) windowManager.updateViewLayout(contentView, params);
    }
}
