// A small stand-in for the AppCompat class of this name, on the plain framework Activity
// (members this app calls only).
package androidx.appcompat.app;

import android.app.Activity;

public class AppCompatActivity extends Activity
{
	/** The framework action bar wrapped, or null when the window has none (e.g. FEATURE_NO_TITLE). */
	public ActionBar getSupportActionBar()
	{
		android.app.ActionBar actionBar = getActionBar();
		// Builds a new wrapper on each call, while AppCompat returns the one bar it keeps.
		return actionBar == null ? null : new ActionBar(actionBar);
	}
}
