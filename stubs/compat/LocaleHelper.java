// A small stand-in for AndroidX's locale-list helper (members this app calls only).
package compat;

import android.os.LocaleList;

public class LocaleHelper
{
	public static boolean areEqual(LocaleList a, LocaleList b)
	{
		return a.equals(b);
	}
}
