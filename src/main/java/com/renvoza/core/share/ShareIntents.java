/*
 * Builds ACTION_SEND intents that share either text (title plus message and link) or an audio
 * file, chosen by the ShareUtils share-type constants passed to createIntent. On API 24 and later,
 * file intents turn file paths into FileProvider content URIs. startShareActivity pins a built
 * intent to the activity picked from a query and launches it.
 */
package com.renvoza.core.share;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.FileProvider;

import com.belberio.android.sdk.multisource.renridex.model.local.RenriDex;
import com.renvoza.core.R;
import com.renvoza.core.config.BaseApplication;

import java.io.File;

public class ShareIntents {

    /**
     * Uses the configured share title, falling back to the bundled default string when the
     * configured one is null or empty.
     */
    public static String getDefaultTitle(Context context) {
        String title = BaseApplication.getCoreComponent().provideShareConfiguration().getShareTitle();
        if (title == null || title.isEmpty()) {
            title = context.getString(R.string.share_default_title);
        }
        return title;
    }

    @Nullable
    public static String getMimeType(RenriDex.AUDIO_FORMAT format) {
        String type;
        if (format.equals(RenriDex.AUDIO_FORMAT.MP3)) {
            type = "audio/mp3";
        } else if (format.equals(RenriDex.AUDIO_FORMAT.WAV)) {
            type = "audio/wav";
        } else {
            type = null;
        }
        return type;
    }

    @NonNull
    private static Intent createFileIntent(ShareBundle bundle, @NonNull Context context) {
        if (bundle == null) {
            throw new IllegalArgumentException("bundle can't be null");
        }
        String path = bundle.getFileUri();
        Intent intent = new Intent(Intent.ACTION_SEND);
        Uri uri;
        // The placeholder URI that ShareUtils uses when querying activities is parsed as is rather
        // than resolved through FileProvider.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N && !"content:///file".equals(path)) {
            String cleanPath = path.replace("file:", "");
            while (cleanPath.contains("//")) {
                cleanPath = cleanPath.replace("//", "/");
            }
            final File f = new File(cleanPath);
            // The authority is the app package name plus ".provider"; the read grant lets the
            // receiving app open the content URI.
            uri = FileProvider.getUriForFile(context,
                    context.getApplicationContext().getPackageName() + ".provider", f);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            // Below API 24, or for the placeholder, the raw string is parsed unchanged.
            uri = Uri.parse(path);
        }
        intent.setDataAndType(uri, bundle.getFileType());
        intent.putExtra(Intent.EXTRA_STREAM, uri);
        intent.putExtra(Intent.EXTRA_SUBJECT, bundle.getTitle());
        intent.putExtra(Intent.EXTRA_TEXT, bundle.getMessage());
        return intent;
    }

    /**
     * Dispatches on ShareUtils.SHARE_URL or SHARE_FILE; any other value throws.
     */
    public static Intent createIntent(int shareType, ShareBundle bundle, @NonNull Context context) {
        Intent intent;
        switch (shareType) {
            case ShareUtils.SHARE_URL:
                intent = createTextIntent(bundle);
                break;
            case ShareUtils.SHARE_FILE:
                intent = createFileIntent(bundle, context);
                break;
            default:
                throw new IllegalArgumentException(
                        "shareType should be ShareUtils.SHARE_URL or ShareUtils.SHARE_FILE");
        }
        return intent;
    }

    private static Intent createTextIntent(ShareBundle bundle) {
        if (bundle == null) {
            throw new IllegalArgumentException("bundle can't be null");
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, bundle.getTitle());
        // The text is the URL alone when message is null, otherwise message, a space and URL, e.g.
        // "Hi" and "u" give "Hi u"; an empty message still leaves a leading space.
        intent.putExtra(Intent.EXTRA_TEXT, bundle.getMessage() == null
                ? bundle.getUrl() : bundle.getMessage() + " " + bundle.getUrl());
        return intent;
    }

    /**
     * Targets the chosen activity explicitly so it is started directly, then returns its package
     * name for callers to report.
     */
    public static String startShareActivity(Activity activity, Intent intent, ResolveInfo resolveInfo) {
        ActivityInfo activityInfo = resolveInfo.activityInfo;
        intent.setComponent(new ComponentName(activityInfo.applicationInfo.packageName, activityInfo.name));
        activity.startActivity(intent);
        return activityInfo.applicationInfo.packageName;
    }
}
