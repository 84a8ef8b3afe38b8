/*
 * Callback through which each picker delivers the URI of the chosen cover.
 */
package com.renvoza.core.cover.picker;

import android.net.Uri;

public interface CoverListener {

    void onCoverSelected(Uri pathUri);
}
