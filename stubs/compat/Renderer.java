// A small stand-in for AndroidX's ContextCompat receiver registration (members this app calls only).
package compat;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;

public class Renderer
{
	/**
	 * Registers a receiver for broadcasts of this app only (API 33+ wants the export flag); UsbLink
	 * uses it for its own USB permission PendingIntent.
	 */
	public static void register(Context context, BroadcastReceiver receiver, IntentFilter filter)
	{
		context.registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
	}
}
