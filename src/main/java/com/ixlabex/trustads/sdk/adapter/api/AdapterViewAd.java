/*
 * Marks an ad that renders as an Android View the caller places itself.
 */
package com.ixlabex.trustads.sdk.adapter.api;

import android.view.View;

public interface AdapterViewAd extends AdapterAd {
    View getView();
}
