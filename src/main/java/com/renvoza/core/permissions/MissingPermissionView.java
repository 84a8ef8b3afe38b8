/*
 * Placeholder view for missing permissions. It inflates its layout into itself on a white
 * background and forwards taps on its access button to the given PermissionRequester, which asks
 * for the permissions again.
 */
package com.renvoza.core.permissions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.renvoza.core.R;

public class MissingPermissionView extends LinearLayout implements View.OnClickListener {

    private final PermissionRequester requester;

    public MissingPermissionView(Context context, PermissionRequester requester) {
        super(context);
        this.requester=requester;
        setUp(context);
    }

    private void setUp(Context context) {
        // Inflating with this as the root attaches the layout and returns this view, so the
        // clickable flag below applies to the whole view and keeps touches from reaching views
        // underneath.
        View contentView = LayoutInflater.from(context).inflate(
                R.layout.view_missing_permission, this);

        contentView.setClickable(true);
        contentView.findViewById(R.id.permission_access_btn).setOnClickListener(this);

        setBackgroundResource(android.R.color.white);
    }

    @Override
    public void onClick(View view) {
        // Only the access button has this listener, so any other id throws instead of being
        // ignored.
        if (R.id.permission_access_btn != view.getId())
            throw new IllegalArgumentException(
                    "Unsupported view clicked. Found: " + view
            );

        requester.requestPermissions();
    }

}
