/*
 * Storage mode for config. AdSdkConfig falls back to PLAIN when given null.
 */
package com.ixlabex.trustads.sdk.api;

public enum ConfigStorageSecurityMode {
    PLAIN,
    ENCRYPTED
}
