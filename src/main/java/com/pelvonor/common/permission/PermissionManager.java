/*
 * Reports whether the calling process or this app holds the named permission, by comparing the
 * platform's check result with PERMISSION_GRANTED.
 */
package com.pelvonor.common.permission;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionManager {
    public static boolean hasPermission(Context context, String permission) {
        int perm = context.checkCallingOrSelfPermission(permission);
        if(perm == PackageManager.PERMISSION_GRANTED) {
            return true;
        }
        return false;
    }
}
