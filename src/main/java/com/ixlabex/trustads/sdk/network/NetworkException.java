/*
 * An IOException subtype that carries a message and an optional cause.
 */
package com.ixlabex.trustads.sdk.network;

import java.io.IOException;

/**
 * 适配层抛出的网络异常。
 */
public final class NetworkException extends IOException {
    public NetworkException(String message) {
        super(message);
    }
    public NetworkException(String message, Throwable cause) {
        super(message, cause);
    }
}
