// A small stand-in for the AppCompat class of this name, wrapping android.app.ActionBar
// (members this app calls only).
package androidx.appcompat.app;

public class ActionBar
{
	public final android.app.ActionBar actionBar;

	/**
	 * Wraps a framework bar; the AppCompat ActionBar is abstract and is not built from one.
	 */
	public ActionBar(android.app.ActionBar actionBar)
	{
		this.actionBar = actionBar;
	}

	/** Shows the app icon at the home position of the bar (the main menu screen). */
	public void applyDisplayOptions()
	{
		actionBar.setDisplayShowHomeEnabled(true);
	}

	/** Makes the home position tappable; the screens handle it as android.R.id.home. */
	public void setHomeButtonEnabled(boolean enabled)
	{
		actionBar.setHomeButtonEnabled(enabled);
	}

	/** Shows (or hides) the "up" arrow at the home position. */
	public void setDisplayHomeAsUpEnabled(boolean showHomeAsUp)
	{
		actionBar.setDisplayHomeAsUpEnabled(showHomeAsUp);
	}
}
