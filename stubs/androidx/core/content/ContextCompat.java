// A small stand-in for the AndroidX class of this name (members this app calls only).
package androidx.core.content;

import android.content.Context;

public class ContextCompat
{
	public static int getColor(Context context, int id)
	{
		// No pre-API-23 fallback here, unlike AndroidX's version.
		return context.getColor(id);
	}

	/** PackageManager.PERMISSION_GRANTED (0) or PERMISSION_DENIED (-1). */
	public static int checkSelfPermission(Context context, String permission)
	{
		return context.checkSelfPermission(permission);
	}
}
