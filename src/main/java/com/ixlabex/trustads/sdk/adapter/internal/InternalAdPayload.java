/*
 * Immutable holder for a parsed creative, its bid price in micros (negative when none was found)
 * and the re-serialized response JSON.
 */
package com.ixlabex.trustads.sdk.adapter.internal;

import com.ixlabex.trustads.sdk.api.AdCreative;

final class InternalAdPayload {
    final AdCreative creative;
    final long bidPriceMicros;
    final String rawJson;

    public InternalAdPayload(
            AdCreative creative,
            long bidPriceMicros,
            String rawJson
    ) {
        this.creative = creative;
        this.bidPriceMicros = bidPriceMicros;
        this.rawJson = rawJson;
    }
}
