/*
 * Reports whether a permission from a fixed enum is granted to the given context. Every device
 * below API 23 counts as granted, because permissions there are granted at install time.
 */
package com.renvoza.core.permissions;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

public class PermissionChecker {

    public enum PermissionType {
        STORAGE(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        public final String permission;

        //Private constructor
        private PermissionType(@NonNull String permission) {
            this.permission = permission;
        }
    }

    public static boolean isPermissionGranted(@NonNull Context context, @NonNull PermissionType permissionType) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            return true;

        final int hasStoragePermission = ContextCompat.checkSelfPermission(context, permissionType.permission);
        // The result is true exactly when the check returns PERMISSION_GRANTED, for whichever
        // permission type was passed, despite the local variable's name.
        return !(hasStoragePermission != PackageManager.PERMISSION_GRANTED);
    }
}
