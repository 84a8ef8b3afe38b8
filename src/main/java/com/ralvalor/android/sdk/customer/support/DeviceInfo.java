/*
 * Builds a plain-text block for the support mail from the package manager, Build fields and the
 * default locale, with the lines in a fixed order. It has no state; each call reads the values
 * again.
 */
package com.ralvalor.android.sdk.customer.support;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.util.Locale;

/**
 * Describes the app and the device for the support mail, one "name: value" line each.
 */
final class DeviceInfo {

    private DeviceInfo() {
    }

    static String describe(Context context) {
        String appVersion;
        try {
            // Flags of 0 ask for the basic package info. The line reads, for example, "App
            // version: 1.2 (12)".
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            appVersion = info.versionName + " (" + info.versionCode + ")";
        } catch (PackageManager.NameNotFoundException e) {
            // Only a failed package lookup lands here; every other line is still filled in.
            appVersion = "unknown";
        }
        return "App: " + context.getPackageName() + "\n"
                + "App version: " + appVersion + "\n"
                + "Android version: " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")\n"
                + "Device: " + Build.MANUFACTURER + " " + Build.MODEL + "\n"
                + "Locale: " + Locale.getDefault() + "\n";
    }
}
