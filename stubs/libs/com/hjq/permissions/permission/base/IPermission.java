// Stand-in for XXPermissions' IPermission: one Android permission.
package com.hjq.permissions.permission.base;

import android.content.Context;

public interface IPermission {
    String getPermissionName();

    boolean isGrantedPermission(Context context);
}
