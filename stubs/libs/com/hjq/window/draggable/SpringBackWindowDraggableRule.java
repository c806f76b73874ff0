// Stand-in for EasyWindow's spring-back drag rule: the window follows the finger, then slides to the nearer side.
package com.hjq.window.draggable;

import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

import com.hjq.window.EasyWindow;

public class SpringBackWindowDraggableRule implements View.OnTouchListener {
    private EasyWindow<?> window;
    private float downRawX, downRawY;
    private int downX, downY;
    private boolean moved;

    @SuppressLint("ClickableViewAccessibility")
    public void attach(EasyWindow<?> window, View view) {
        this.window = window;
        view.setOnTouchListener(this);
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        WindowManager.LayoutParams p = window.getWindowParams();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Drags measure from the top-left corner.
                int[] loc = new int[2];
                v.getLocationOnScreen(loc);
                p.gravity = Gravity.TOP | Gravity.START;
                p.x = loc[0];
                p.y = loc[1];
                downRawX = event.getRawX();
                downRawY = event.getRawY();
                downX = p.x;
                downY = p.y;
                moved = false;
                return false;
            case MotionEvent.ACTION_MOVE:
                int dx = (int) (event.getRawX() - downRawX);
                int dy = (int) (event.getRawY() - downRawY);
                if (!moved && Math.abs(dx) < 10 && Math.abs(dy) < 10) return false;
                moved = true;
                p.x = downX + dx;
                p.y = Math.max(0, downY + dy);
                window.update();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (!moved) return false;
                int screenWidth = v.getResources().getDisplayMetrics().widthPixels;
                int target = p.x + v.getWidth() / 2 < screenWidth / 2 ? 0 : screenWidth - v.getWidth();
                ValueAnimator animator = ValueAnimator.ofInt(p.x, target).setDuration(200);
                animator.addUpdateListener(a -> {
                    p.x = (int) a.getAnimatedValue();
                    window.update();
                });
                animator.start();
                return true;
            default:
                return false;
        }
    }
}
