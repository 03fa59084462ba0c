/*
 * Dialog button handler that asks the runtime-permission helper to request, for MainActivity, the
 * permissions it was given at construction.
 */
package com.norvazo.app.pnumticket;

import android.content.DialogInterface;

import com.norvazo.app.assist.RuntimePermissionUtils;

public final class PermissionRequestListener implements DialogInterface.OnClickListener
{
    public final String[] permissions;
    public final MainActivity activity;

    public PermissionRequestListener(MainActivity activity, String[] permissions)
    {
        this.activity = activity;
        this.permissions = permissions;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which)
    {
        // The clicked button index is ignored, so every button wired to this listener starts the
        // same request.
        RuntimePermissionUtils.requestPermissions(activity, permissions, 1234);
    }
}
