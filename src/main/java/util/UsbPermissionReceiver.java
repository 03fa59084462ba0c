/*
 * Broadcast receiver that removes itself from its owner link's context on the first broadcast it
 * gets.
 */
package util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import comm.link.UsbLink;

/** Receives the USB permission answer for a link (kind 1: owner is the UsbLink, which polls the grant itself). */
public final class UsbPermissionReceiver extends BroadcastReceiver {
    public final int kind;
    /**
     * Cast to UsbLink in onReceive, so it must be one or the cast throws.
     */
    public final Object owner;

    public UsbPermissionReceiver( int kind, Object owner ) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void onReceive( Context context, Intent intent ) {
        ( (UsbLink) owner ).context.unregisterReceiver( this );
    }
}
