/*
 * Robolectric test that the main menu opens with three rows: printer settings, ticket settings and
 * ticket printing. The printer row reads not_set when no port is saved.
 */
package com.norvazo.app.pnumticket;

import static org.junit.Assert.assertEquals;

import android.widget.ListView;

import com.norvazo.app.assist.Text2RowItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest
{
	@Test
	public void opensWithItsThreeRows()
	{
		MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		ListView list = activity.findViewById(R.id.main_menu_listView01);
		// Exactly three rows. A new row must update this count and the checks below.
		assertEquals(3, list.getAdapter().getCount());
		assertEquals(activity.getString(R.string.activity_title_settings_printer), ((Text2RowItem) list.getAdapter().getItem(0)).getText1());
		assertEquals(activity.getString(R.string.not_set), ((Text2RowItem) list.getAdapter().getItem(0)).getText2());
		assertEquals(activity.getString(R.string.activity_title_settings_ticket), ((Text2RowItem) list.getAdapter().getItem(1)).getText1());
		assertEquals(activity.getString(R.string.activity_title_ticket), ((Text2RowItem) list.getAdapter().getItem(2)).getText1());
	}
}
