package com.renvoza.core.util;

import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.File;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

/**
 * Gets the paths of the external storages, both emulated and secondary, from the environment variables.
 */
public final class StoragePaths {

    private static final Pattern slashPattern = Pattern.compile("/");

    /**
     * The set drops duplicate paths, and the order of the returned array is not defined. The
     * result is never empty, because one primary path is always added.
     */
    public static String[] getStoragePaths() {
        Set<String> mStorages = new HashSet<>();
        String external_storage = System.getenv("EXTERNAL_STORAGE");
        String secondary_storage = System.getenv("SECONDARY_STORAGE");
        //Emulated Storage
        String emulated_storage_target = System.getenv("EMULATED_STORAGE_TARGET");

        //Initialize the mStorages and add the paths
        if (TextUtils.isEmpty(emulated_storage_target)) {
            //No emulated storage: use the primary external storage or a default path
            if (TextUtils.isEmpty(external_storage)) {
                mStorages.add("/storage/sdcard0");
            } else {
                mStorages.add(external_storage);
            }
        } else {
            String mEmulatedStorage = "";
            // Before API 17 no user suffix is appended.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                //The last part of the external storage path may be a numeric user id
                final String mEmulatedPathStorage = Environment.getExternalStorageDirectory().getAbsolutePath();

                // Example: "/storage/emulated/0" ends in "0", so the target becomes
                // EMULATED_STORAGE_TARGET + "/0". A non-numeric last part leaves the bare target.
                final String[] parts = slashPattern.split(mEmulatedPathStorage);
                final String last_one = parts[parts.length - 1];
                boolean is_digit = true;
                try {
                    Integer.valueOf(last_one);
                } catch (NumberFormatException e) {
                    is_digit = false;
                }

                if (is_digit)
                    mEmulatedStorage = last_one;
            }

            if (TextUtils.isEmpty(mEmulatedStorage)) {
                mStorages.add(emulated_storage_target);
            } else {
                //Add the numeric part to the emulated external storage path
                mStorages.add(emulated_storage_target + File.separator + mEmulatedStorage);
            }
        }

        //Add all secondary/removable/USB storages that can be optional like one external SD card or Flash cards
        if (!TextUtils.isEmpty(secondary_storage)) {
            // The variable holds a list separated by File.pathSeparator. For example,
            // "/storage/sdcard1:/storage/usbdisk" gives two entries.
            String[] mSecondaryStorages = secondary_storage.split(File.pathSeparator);
            Collections.addAll(mStorages, mSecondaryStorages);
        }

        return mStorages.toArray(new String[mStorages.size()]);
    }
}
