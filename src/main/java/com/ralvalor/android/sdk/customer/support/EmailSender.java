/*
 * Opens a mail app with the recipient, subject and body filled in, and reports whether any app
 * accepted the request.
 */
package com.ralvalor.android.sdk.customer.support;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

@SuppressWarnings("SameParameterValue")
final class EmailSender {

    static boolean sendEmail(Context context, String to, String title, String body) {
        // Each part is URI-encoded before it goes into the formatted string resource, so spaces
        // and reserved characters don't break the parsed Uri.
        Uri uri = Uri.parse(context.getString(R.string.support_e, Uri.encode(to), Uri.encode(title), Uri.encode(body)));

        Intent intent = new Intent(Intent.ACTION_SENDTO);
        intent.setData(uri);

        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(intent);
            return true;
        } catch (ActivityNotFoundException e) {
            Toast.makeText(context, R.string.support_b, Toast.LENGTH_SHORT).show();
        }
        return false;
    }
}
