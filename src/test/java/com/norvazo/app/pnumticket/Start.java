/*
 * Launches MainActivity in Robolectric and prints its title and both texts of every menu row to
 * standard output; it asserts nothing, so it fails only when setup or a view lookup throws.
 */
package com.norvazo.app.pnumticket;

import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The start: Robolectric hosts the app, launches MainActivity as the launcher does and prints the main screen. */
@RunWith(RobolectricTestRunner.class)
public class Start
{
	@Test
	public void start()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		System.out.println(activity.getTitle());
		ListView list = activity.findViewById(R.id.main_menu_listView01);
		ListAdapter adapter = list.getAdapter();
		for (int i = 0; i < adapter.getCount(); i++)
		{
			// A null convertView makes the adapter build a fresh row view for each position.
			View row = adapter.getView(i, null, list);
			System.out.println("  " + ((TextView) row.findViewById(R.id.text2row_Text01)).getText()
					+ "  |  " + ((TextView) row.findViewById(R.id.text2row_Text02)).getText());
		}
	}
}
