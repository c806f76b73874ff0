/*
 * Checks at init time that the ZX identity SDK's entry class can be loaded, and returns an
 * INIT-stage error naming the Maven coordinate when it cannot; the lookup strategy can be swapped
 * for tests.
 */
package com.ixlabex.trustads.sdk.core;

import com.ixlabex.trustads.sdk.api.AdError;
import com.ixlabex.trustads.sdk.api.AdStage;

final class RequiredDependencies {
    static final String ZX_ENTRY_CLASS = "com.zx.sdk.api.ZXManager";
    static final String ZX_MAVEN_COORDINATE = "com.zxid.sdk:sdk-prod";

    static final ClassPresence DEFAULT_PRESENCE = className -> {
        try {
            // Passing false loads the class without running its static initializers; any
            // Throwable, such as a linkage error, counts as absent.
            Class.forName(className, false, RequiredDependencies.class.getClassLoader());
            return true;
        } catch (Throwable ignored) {
            return false;
        }
    };

    /**
     * volatile so a replacement set by setClassPresenceForTest is seen by threads calling check.
     */
    private static volatile ClassPresence presence = DEFAULT_PRESENCE;

    private RequiredDependencies() {
    }

    /**
     * Returns null when the class is present, otherwise error code 20010.
     */
    public static AdError check() {
        if (!presence.isPresent(ZX_ENTRY_CLASS)) {
            return new AdError(20010,
                    "ZX identity SDK is required: add " + ZX_MAVEN_COORDINATE + " to the host app dependencies",
                    AdStage.INIT);
        }
        return null;
    }

    public static void setClassPresenceForTest(ClassPresence value) {
        // A null value restores the default lookup.
        presence = value == null ? DEFAULT_PRESENCE : value;
    }

    public interface ClassPresence {
        boolean isPresent(String className);
    }
}
