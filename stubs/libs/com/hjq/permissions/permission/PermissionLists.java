// Stand-in for XXPermissions' PermissionLists: the permissions the app asks for, checked with Android's own state.
package com.hjq.permissions.permission;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.permission.base.IPermission;

public final class PermissionLists {
    private PermissionLists() {}

    public static IPermission getCameraPermission() { return new Runtime(Manifest.permission.CAMERA); }

    public static IPermission getRecordAudioPermission() { return new Runtime(Manifest.permission.RECORD_AUDIO); }

    public static IPermission getAccessFineLocationPermission() { return new Runtime(Manifest.permission.ACCESS_FINE_LOCATION); }

    public static IPermission getAccessCoarseLocationPermission() { return new Runtime(Manifest.permission.ACCESS_COARSE_LOCATION); }

    public static IPermission getPostNotificationsPermission() { return new Notifications(); }

    public static IPermission getSystemAlertWindowPermission() { return new Overlay(); }

    /** A dangerous permission granted through the runtime dialog. */
    static class Runtime implements IPermission {
        private final String name;

        Runtime(String name) { this.name = name; }

        @Override public String getPermissionName() { return name; }

        @Override public boolean isGrantedPermission(Context context) {
            return ContextCompat.checkSelfPermission(context, name) == android.content.pm.PackageManager.PERMISSION_GRANTED;
        }

        @Override public boolean equals(Object o) {
            return o instanceof IPermission && name.equals(((IPermission) o).getPermissionName());
        }

        @Override public int hashCode() { return name.hashCode(); }

        @Override public String toString() { return name; }
    }

    /** POST_NOTIFICATIONS is a runtime permission from API 33; before that the app-wide switch decides. */
    static final class Notifications extends Runtime {
        Notifications() { super(Manifest.permission.POST_NOTIFICATIONS); }

        @Override public boolean isGrantedPermission(Context context) {
            if (Build.VERSION.SDK_INT >= 33 && !super.isGrantedPermission(context)) return false;
            return NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
    }

    /** SYSTEM_ALERT_WINDOW is granted on its own settings screen. */
    static final class Overlay extends Runtime {
        Overlay() { super(Manifest.permission.SYSTEM_ALERT_WINDOW); }

        @Override public boolean isGrantedPermission(Context context) { return Settings.canDrawOverlays(context); }
    }
}
