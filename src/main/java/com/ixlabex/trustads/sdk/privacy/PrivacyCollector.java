package com.ixlabex.trustads.sdk.privacy;

import android.content.Context;

import com.ixlabex.trustads.sdk.adapter.api.PrivacySnapshot;
import com.ixlabex.trustads.sdk.api.PrivacyConfig;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.List;

/**
 * Builds the PrivacySnapshot of one request. A channel is used only when the host switch and the
 * remote privacyCollectEnabled switch both allow it; identifiers come only from the host's
 * providers.
 */
public final class PrivacyCollector {

    public PrivacySnapshot collect(Context context, PrivacyConfig config, boolean remoteCollectEnabled) {
        if (config == null || !remoteCollectEnabled) {
            return new PrivacySnapshot(false, false, false, null, null);
        }
        boolean deviceIdAllowed = config.canCollectDeviceId();
        String deviceId = null;
        if (deviceIdAllowed && config.getDeviceIdProvider() != null) {
            deviceId = trimToNull(safeDeviceId(config.getDeviceIdProvider(), context));
        }
        boolean appsAllowed = config.canUseInstalledApps();
        List<String> packages = Collections.emptyList();
        if (appsAllowed && config.getInstalledAppsProvider() != null) {
            try {
                List<String> provided = config.getInstalledAppsProvider().getInstalledPackageNames(context);
                if (provided != null) {
                    packages = provided;
                }
            } catch (Throwable ignored) {
                // A failing host provider means no package list, not a failed request.
            }
        }
        return new PrivacySnapshot(deviceIdAllowed, config.canCollectLocation(), appsAllowed,
                deviceId, deviceId == null ? null : md5(deviceId), packages);
    }

    private static String safeDeviceId(PrivacyConfig.DeviceIdProvider provider, Context context) {
        try {
            return provider.getDeviceId(context);
        } catch (Throwable ignored) {
            return null;
        }
    }

    private static String trimToNull(String value) {
        return value == null || value.trim().isEmpty() ? null : value.trim();
    }

    /** Lower-case hex MD5 of the UTF-8 bytes. */
    static String md5(String value) {
        try {
            byte[] digest = MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder builder = new StringBuilder(digest.length * 2);
            for (byte b : digest) {
                builder.append(String.format("%02x", b));
            }
            return builder.toString();
        } catch (Exception error) {
            return null;
        }
    }
}
