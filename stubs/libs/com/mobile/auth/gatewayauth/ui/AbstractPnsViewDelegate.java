// Stand-in for the carrier one-tap login SDK's custom view hook (host).
package com.mobile.auth.gatewayauth.ui;

import android.view.View;

public abstract class AbstractPnsViewDelegate {
    private View rootView;

    public abstract void onViewCreated(View view);

    public View getRootView() { return rootView; }

    public View findViewById(int id) { return rootView == null ? null : rootView.findViewById(id); }
}
