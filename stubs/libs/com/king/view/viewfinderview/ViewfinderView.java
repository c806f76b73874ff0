// Stand-in for ViewfinderView (zxing-lite's default scan layout names it): a plain transparent view.
package com.king.view.viewfinderview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class ViewfinderView extends View {
    public ViewfinderView(Context context) { super(context); }

    public ViewfinderView(Context context, AttributeSet attrs) { super(context, attrs); }
}
