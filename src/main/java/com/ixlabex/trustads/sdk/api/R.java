package com.ixlabex.trustads.sdk.api;

public final class R {
    private R() {
    }
}
