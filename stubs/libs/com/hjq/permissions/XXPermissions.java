// Stand-in for XXPermissions: asks Android for permissions (runtime dialog or settings page) and reports the outcome.
package com.hjq.permissions;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.hjq.permissions.permission.base.IPermission;

import java.util.ArrayList;
import java.util.List;

public final class XXPermissions {
    private final Context context;
    private final Fragment fragment;
    private final List<IPermission> permissions = new ArrayList<>();

    private XXPermissions(Context context, Fragment fragment) {
        this.context = context;
        this.fragment = fragment;
    }

    public static XXPermissions with(Context context) { return new XXPermissions(context, null); }

    public static XXPermissions with(Fragment fragment) { return new XXPermissions(fragment.requireContext(), fragment); }

    public XXPermissions permission(IPermission permission) {
        if (!permissions.contains(permission)) permissions.add(permission);
        return this;
    }

    public void request(OnPermissionCallback callback) {
        List<IPermission> denied = denied(context, permissions);
        if (denied.isEmpty()) {
            deliver(context, permissions, callback);
            return;
        }
        List<String> runtime = new ArrayList<>();
        IPermission special = null;
        for (IPermission p : denied) {
            // When more than one special permission is denied, only the last of them in the list
            // gets its settings page opened.
            if (isSpecial(p)) special = p; else runtime.add(p.getPermissionName());
        }
        Intent settings = special == null ? null : settingsIntent(context, special);
        FragmentManager fm = fragmentManager();
        if (fm == null) {
            Activity activity = findActivity(context);
            if (activity != null && !runtime.isEmpty()) {
                ActivityCompat.requestPermissions(activity, runtime.toArray(new String[0]), RequestFragment.REQUEST_CODE);
            } else if (settings != null) {
                context.startActivity(settings.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            }
            // Reports at once, before the user has answered the dialog or settings page, so the
            // lists show the state from before the request; XXPermissions reports only after the
            // user returns.
            deliver(context, permissions, callback);
            return;
        }
        RequestFragment.launch(fm, new ArrayList<>(permissions), runtime, settings, callback);
    }

    public static boolean isGrantedPermissions(Context context, List<IPermission> permissions) {
        return denied(context, permissions).isEmpty();
    }

    public static void startPermissionActivity(Activity activity, List<IPermission> permissions) {
        startPermissionActivity(activity, permissions, null);
    }

    public static void startPermissionActivity(Activity activity, List<IPermission> permissions, @Nullable OnPermissionCallback callback) {
        Intent intent = settingsIntent(activity, permissions.isEmpty() ? null : permissions.get(0));
        if (callback != null && activity instanceof FragmentActivity) {
            RequestFragment.launch(((FragmentActivity) activity).getSupportFragmentManager(),
                    new ArrayList<>(permissions), new ArrayList<>(), intent, callback);
        } else {
            activity.startActivity(intent);
            if (callback != null) deliver(activity, permissions, callback);
        }
    }

    public static void startPermissionActivity(Fragment fragment, List<IPermission> permissions) {
        fragment.startActivity(settingsIntent(fragment.requireContext(), permissions.isEmpty() ? null : permissions.get(0)));
    }

    // ---- helpers ----
    private FragmentManager fragmentManager() {
        if (fragment != null) return fragment.isAdded() ? fragment.getChildFragmentManager() : null;
        Activity activity = findActivity(context);
        return activity instanceof FragmentActivity ? ((FragmentActivity) activity).getSupportFragmentManager() : null;
    }

    static List<IPermission> denied(Context context, List<IPermission> permissions) {
        List<IPermission> denied = new ArrayList<>();
        for (IPermission p : permissions) if (!p.isGrantedPermission(context)) denied.add(p);
        return denied;
    }

    static void deliver(Context context, List<IPermission> permissions, OnPermissionCallback callback) {
        List<IPermission> granted = new ArrayList<>();
        List<IPermission> denied = new ArrayList<>();
        for (IPermission p : permissions) (p.isGrantedPermission(context) ? granted : denied).add(p);
        callback.onResult(granted, denied);
    }

    /** Permissions granted on a settings page rather than through the runtime dialog. */
    private static boolean isSpecial(IPermission p) {
        // Only the overlay permission, and notifications below API 33, count as special here;
        // XXPermissions also sends others, such as all-files access and installing packages, to
        // their settings pages.
        String name = p.getPermissionName();
        return Manifest.permission.SYSTEM_ALERT_WINDOW.equals(name)
                || (Manifest.permission.POST_NOTIFICATIONS.equals(name) && Build.VERSION.SDK_INT < 33);
    }

    private static Intent settingsIntent(Context context, @Nullable IPermission p) {
        Uri pkg = Uri.parse("package:" + context.getPackageName());
        String name = p == null ? "" : p.getPermissionName();
        if (Manifest.permission.SYSTEM_ALERT_WINDOW.equals(name)) {
            return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, pkg);
        }
        if (Manifest.permission.POST_NOTIFICATIONS.equals(name)) {
            return new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        }
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, pkg);
    }

    private static Activity findActivity(Context context) {
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) return (Activity) context;
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    /** Headless fragment that runs one request and reports once the user has answered. */
    @SuppressWarnings("deprecation")
    public static final class RequestFragment extends Fragment {
        static final int REQUEST_CODE = 0x5150;
        private List<IPermission> all;
        private List<String> runtime;
        private Intent settings;
        private OnPermissionCallback callback;
        private boolean started;

        static void launch(FragmentManager fm, List<IPermission> all, List<String> runtime, Intent settings, OnPermissionCallback callback) {
            RequestFragment f = new RequestFragment();
            f.all = all;
            f.runtime = runtime;
            f.settings = settings;
            f.callback = callback;
            fm.beginTransaction().add(f, "XXPermissions" + System.identityHashCode(f)).commitAllowingStateLoss();
        }

        @Override
        public void onResume() {
            super.onResume();
            if (started || callback == null) return;
            started = true;
            next();
        }

        private void next() {
            if (runtime != null && !runtime.isEmpty()) {
                String[] names = runtime.toArray(new String[0]);
                runtime = null;
                requestPermissions(names, REQUEST_CODE);
            } else if (settings != null) {
                Intent intent = settings;
                settings = null;
                startActivityForResult(intent, REQUEST_CODE);
            } else {
                finish();
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
            if (requestCode == REQUEST_CODE) next();
        }

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            if (requestCode == REQUEST_CODE) next();
        }

        private void finish() {
            OnPermissionCallback cb = callback;
            callback = null;
            if (isAdded()) getParentFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            if (cb != null && getContext() != null) deliver(requireContext(), all, cb);
        }
    }
}
