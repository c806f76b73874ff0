/*
 * Contract for installing crash capture, recording an exception with extra key-value context, and
 * reading back captured reports.
 */
package com.ixlabex.trustads.sdk.diagnostics;

import android.content.Context;

import java.util.List;
import java.util.Map;

public interface CrashGuard {
    void install(Context context);

    void recordException(Throwable throwable, Map<String, String> extra);

    List<String> snapshot();
}
