/*
 * Runs a block and records any throwable it throws through the diagnostics crash guard, tagged
 * with the stage name, instead of letting it propagate.
 */
package com.ixlabex.trustads.sdk.diagnostics;

import com.ixlabex.trustads.sdk.api.AdStage;

import java.util.Collections;

public final class SafeCall {
    private SafeCall() {
    }

    public static void run(Diagnostics diagnostics, AdStage stage, Runnable block) {
        try {
            block.run();
        } catch (Throwable t) {
            // After recording, the throwable is swallowed, so the caller gets no sign of the
            // failure.
            diagnostics.getCrashGuard().recordException(t, Collections.singletonMap("stage", stage.name()));
        }
    }
}
