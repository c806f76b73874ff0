/*
 * Receives the zip file produced by an export, or the error that stopped it.
 */
package com.ixlabex.trustads.sdk.api;

import java.io.File;

public interface ExportCallback {
    void onSuccess(File zipFile);

    void onFailed(AdError error);
}
