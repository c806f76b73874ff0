/*
 * An ad that also exposes an Android View for the host to attach.
 */
package com.ixlabex.trustads.sdk.api;

import android.view.View;

/** View-backed ad. */
public interface ViewAd extends Ad {
    View getView();
}
