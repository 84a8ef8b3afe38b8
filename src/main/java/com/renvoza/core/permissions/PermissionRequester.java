/*
 * Checks a fixed set of permissions for one activity and drives the request flow for those not yet
 * granted, reporting the outcome through two optional listeners. check or checkWithRequestId
 * records a request id, then either reports success at once or asks for the missing permissions.
 * The activity must forward its onRequestPermissionsResult here; the missing set is then
 * recomputed, and the listeners are told to show or hide the missing-permission view.
 * requestPermissions asks again from that view, and opens the app's settings page when the system
 * would not show the dialog.
 */
package com.renvoza.core.permissions;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.renvoza.core.util.Preconditions;

import java.util.ArrayList;
import java.util.List;

public class PermissionRequester {

    private final Activity activity;
    private final String[] permissions;
    /**
     * Results that carry any other code are ignored in onRequestPermissionsResult, so other
     * requests from the same activity pass through untouched.
     */
    private final static int REQUEST_CODE=42;

    private MissingPermissionListener missingPermissionListener;
    private UpFrontPermissionListener callback;

    /**
     * The last id given to checkWithRequestId, echoed to the listeners so callers can tell checks
     * apart; check uses 0.
     */
    private int requestId;

    public PermissionRequester(Activity activity, String[] permissions) {
        Preconditions.checkNotNull(activity);
        Preconditions.checkNotNull(permissions);
        this.activity=activity;
        this.permissions=permissions;
    }

    /**
     * With showAppSetting true, the system dialog is always requested, which check relies on
     * because the rationale test is also false before the first ask. With false, the dialog is
     * requested only if every missing permission would show a rationale. Otherwise the settings
     * page opens, which covers permissions the user denied with "don't ask again".
     */
    private void requestMissingPermissions(boolean showAppSetting) {
        String[] permissionsMissing = getMissingPermissions();
        if (permissionsMissing.length <= 0)
            return;
        if (showAppSetting || shouldShowRationale(permissionsMissing))
            ActivityCompat.requestPermissions(activity,permissionsMissing,REQUEST_CODE);
        else
            openAppSettings();

    }

    /**
     * Returns true only when every entry would show a rationale; an empty array gives true and a
     * null one gives false.
     */
    private boolean shouldShowRationale(String[] permissions) {
        if (permissions == null)
            return false;
        for (String permission : permissions)
            if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, permission))
                return false;
        return true;
    }

    private boolean hasAllPermissions() {
        for (String permission : permissions) {
            if(ContextCompat.checkSelfPermission(activity,permission)!= PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    private  String[] getMissingPermissions() {
        List<String> missingPermissions = new ArrayList<>();
        for (String permission : permissions)
            if(ContextCompat.checkSelfPermission(activity,permission)!= PackageManager.PERMISSION_GRANTED) {
                missingPermissions.add(permission);
            }
        return missingPermissions.toArray(new String[missingPermissions.size()]);
    }

    private void openAppSettings(){
        Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The package: URI selects this app's own details page in Settings.
        Uri uri = Uri.parse("package:" + activity.getPackageName());
        intent.setData(uri);
        activity.startActivity(intent);
    }


    /**
     * Try to ask the permissions of the user again.
     */
    public void requestPermissions() {
        requestMissingPermissions(false);
    }

    /**
     * The grantResults and permissions arguments are not read. Grants are checked again as they
     * stand now, and an empty missing list counts as full success.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if(REQUEST_CODE!=requestCode)
            return;
        String[] missingPermissions = getMissingPermissions();
        // Nothing left missing takes the granted path and notifies both listeners.
        if(REQUEST_CODE==requestCode && missingPermissions.length!=0) {
            //Show the missing permission view
            if (missingPermissionListener!=null)
                missingPermissionListener.onShowMissingPermissionView(missingPermissions, requestId);
        }
        else {
            if (missingPermissionListener!=null)
                missingPermissionListener.onHideMissingPermissionView();
            if (callback!=null)
                callback.onUpFrontPermissionGranted(requestId);
        }
    }

    public void check() {
        checkWithRequestId(0);
    }

    /**
     * The id is stored before anything else, so both the immediate success path and the later
     * result callback report it; a second call before the result arrives overwrites it.
     */
    public void checkWithRequestId(int requestId) {
        this.requestId = requestId;
        // The result of the system dialog arrives later through onRequestPermissionsResult, not in
        // this call.
        if(!hasAllPermissions())
            requestMissingPermissions(true);
        else {
            if (missingPermissionListener!=null)
                missingPermissionListener.onHideMissingPermissionView();
            if (callback!=null)
                callback.onUpFrontPermissionGranted(this.requestId);
        }
    }

    /**
     * Either listener may stay null, because each notification checks for null before calling it.
     */
    public void setMissingPermissionListener(MissingPermissionListener missingPermissionListener) {
        this.missingPermissionListener = missingPermissionListener;
    }

    public void setUpFrontListener(UpFrontPermissionListener callback) {
        this.callback = callback;
    }

    public interface MissingPermissionListener {
        void onShowMissingPermissionView(String[] permissions, int requestId);
        void onHideMissingPermissionView();
    }

    public interface UpFrontPermissionListener {
        void onUpFrontPermissionGranted(int requestId);
    }
}
