/*
 * Holds the values each kit reads once the app has built it through create, which checks every
 * reference for null before the private constructor runs. The constructor does its I/O on the
 * calling thread: it reads or creates the installation id in private preferences and loads the
 * package info, so the later version getters only read fields. All values are fixed at creation,
 * and the region is always WORLD.
 */
package sdk.core.common.base;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import androidx.annotation.NonNull;
import androidx.core.content.pm.PackageInfoCompat;

import java.util.UUID;

import sdk.core.common.base.services.MobileServices;
import sdk.core.common.base.store.StoreType;

/**
 * Configuration shared by every kit (events, ads, sessions): the application, its ids and keys,
 * its distribution and the installation id of this device.
 */
public class BaseConfig {

    /**
     * Region of the backends the kits talk to.
     */
    public enum Region {
        WORLD, CHINA
    }

    /**
     * Preferences file and key of the installation id; changing either gives every device a new id
     * on its next run.
     */
    private static final String PREFS_NAME = "sdk_base_config";
    private static final String KEY_INSTALLATION_ID = "installation_id";

    private final Application application;
    private final String projectId;
    private final String appId;
    private final String apiKey;
    /** Keys the kits send besides the API key: placeholders, none ship. */
    private final String apiSecret = "YOUR_API_SECRET";
    private final String appKey = "YOUR_APP_KEY";
    private final String appToken = "YOUR_APP_TOKEN";
    private final MobileServices mobileServices;
    private final StoreType storeType;
    private final boolean development;
    private final String installationId;
    private final PackageInfo packageInfo;

    private BaseConfig(Application application, String projectId, String appId, String apiKey,
                       MobileServices mobileServices, StoreType storeType, boolean development) {
        this.application = application;
        this.projectId = projectId;
        this.appId = appId;
        this.apiKey = apiKey;
        this.mobileServices = mobileServices;
        this.storeType = storeType;
        this.development = development;
        // Done in the constructor, so creating a config may write to the preferences on the first
        // run.
        this.installationId = loadInstallationId(application);
        try {
            // Flags 0 asks only for the basic package info the version getters need; a
            // NameNotFoundException for the app's own package becomes an unchecked
            // IllegalStateException.
            packageInfo = application.getPackageManager().getPackageInfo(application.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            throw new IllegalStateException(e);
        }
    }

    @NonNull
    public static BaseConfig create(@NonNull Application application, @NonNull String projectId,
                                    @NonNull String appId, @NonNull String apiKey,
                                    @NonNull MobileServices mobileServices,
                                    @NonNull StoreType storeType, boolean development) {
        // Each check throws NullPointerException before any field is set, so a null argument never
        // reaches the preferences or package manager calls; development is a primitive and needs
        // no check.
        Preconditions.checkNotNull(application);
        Preconditions.checkNotNull(projectId);
        Preconditions.checkNotNull(appId);
        Preconditions.checkNotNull(apiKey);
        Preconditions.checkNotNull(mobileServices);
        Preconditions.checkNotNull(storeType);
        return new BaseConfig(application, projectId, appId, apiKey, mobileServices, storeType, development);
    }

    /**
     * A random id created on the first run and kept in the app's preferences.
     */
    private static String loadInstallationId(Context context) {
        // The id survives restarts; clearing the app's data removes it, and a new one is made.
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        String id = preferences.getString(KEY_INSTALLATION_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            // apply writes asynchronously, but the new id is returned at once and later reads of
            // these preferences already see it.
            preferences.edit().putString(KEY_INSTALLATION_ID, id).apply();
        }
        return id;
    }

    public Application getApplication() {
        return application;
    }

    public String getProjectId() {
        return projectId;
    }

    public String getAppId() {
        return appId;
    }

    public String getApiKey() {
        return apiKey;
    }

    public String getApiSecret() {
        return apiSecret;
    }

    public String getAppKey() {
        return appKey;
    }

    public String getAppToken() {
        return appToken;
    }

    public MobileServices getMobileServices() {
        return mobileServices;
    }

    public StoreType getStoreType() {
        return storeType;
    }

    public boolean isDevelopment() {
        return development;
    }

    /**
     * Always WORLD; CHINA is never returned here.
     */
    public Region getRegion() {
        return Region.WORLD;
    }

    public String getInstallationId() {
        return installationId;
    }

    public String getPackageName() {
        return application.getPackageName();
    }

    public long getAppVersionCode() {
        // PackageInfoCompat reads the full long version code on newer systems and the int code on
        // older ones.
        return PackageInfoCompat.getLongVersionCode(packageInfo);
    }

    /**
     * The version name of the app, or its version code when the manifest sets no name.
     */
    public String getAppVersion() {
        // For example, with no versionName and a version code of 42 this returns "42".
        return packageInfo.versionName != null
                ? packageInfo.versionName : String.valueOf(getAppVersionCode());
    }
}
