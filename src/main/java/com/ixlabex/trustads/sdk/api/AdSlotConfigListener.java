/*
 * Receives slot configuration results one at a time or as a batch.
 */
package com.ixlabex.trustads.sdk.api;

import java.util.List;

public interface AdSlotConfigListener {
    void onConfigLoaded(AdSlotConfig config);

    /**
     * By default the batch is unpacked into onConfigLoaded calls in list order, and null entries
     * are skipped. A null list triggers no callback.
     */
    default void onConfigsLoaded(List<AdSlotConfig> configs) {
        if (configs == null) {
            return;
        }
        for (AdSlotConfig config : configs) {
            if (config != null) {
                onConfigLoaded(config);
            }
        }
    }

    void onConfigLoadFailed(AdError error);
}
