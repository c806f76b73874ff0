package com.ixlabex.trustads.sdk.adapter.fuyao;

/**
 * Empty placeholder in the Fuyao adapter package.
 */
public final class FuyaoAdapterPlaceholder {
}
