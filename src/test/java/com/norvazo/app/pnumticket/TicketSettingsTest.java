/*
 * Drives the ticket settings screen: fields, spinners and check boxes are set, then the values are
 * checked after the screen is stopped and reopened, and on PrintNumTicketActivity, which reads the
 * same stored settings. Each reset button opens a question dialog. answer() taps the button, idles
 * the looper so the dialog exists, presses one of its buttons and idles again so the button's
 * handler has run. Spinner selections are also followed by idling, since selection callbacks can
 * arrive through the main looper.
 */
package com.norvazo.app.pnumticket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TicketSettingsTest
{
	private static String text(SettingsTicketActivity activity, int id)
	{
		return ((EditText) activity.findViewById(id)).getText().toString();
	}

	private static void type(SettingsTicketActivity activity, int id, String value)
	{
		((EditText) activity.findViewById(id)).setText(value);
	}

	private static Spinner spinner(SettingsTicketActivity activity, int id)
	{
		return activity.findViewById(id);
	}

	private static CheckBox box(SettingsTicketActivity activity, int id)
	{
		return activity.findViewById(id);
	}

	/**
	 * button is the view id on the screen, and which is the dialog button constant, such as
	 * BUTTON_POSITIVE, used to answer.
	 */
	private static void answer(SettingsTicketActivity activity, int button, int which)
	{
		activity.findViewById(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(which).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void select(Spinner spinner, int position)
	{
		spinner.setSelection(position);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void valuesAreSavedOnStopAndShownAgainOnBothScreens()
	{
		// A stored counter that is not a number, "12a", is expected to show as 1.
		Settings.saveTicketCounter(RuntimeEnvironment.getApplication(), "01", "12a");
		ActivityController<SettingsTicketActivity> controller = Robolectric.buildActivity(SettingsTicketActivity.class).setup();
		SettingsTicketActivity activity = controller.get();
		assertEquals("1", text(activity, R.id.settings_ticket_number_EditText01));
		assertEquals(activity.getString(R.string.settings_ticket_display_header_text), text(activity, R.id.settings_ticket_display_header_text));
		// Defaults: the digit spinner at position 1, the first drawer buzzer on and the logo box
		// hidden.
		assertEquals(1, spinner(activity, R.id.settings_ticket_print_digit_number_spinner).getSelectedItemPosition());
		assertTrue(box(activity, R.id.settings_ticket_print_drawer_buzzer_1_checkBox).isChecked());
		assertEquals(View.GONE, box(activity, R.id.settings_ticket_print_logo_image_1_checkBox).getVisibility());

		type(activity, R.id.settings_ticket_number_EditText01, "25");
		type(activity, R.id.settings_ticket_display_header_text, "Hello");
		type(activity, R.id.settings_ticket_display_button_text, "Press");
		type(activity, R.id.settings_ticket_display_footer_text, "Bye");
		// Color position 2 is checked below as button_design3 on both screens.
		select(spinner(activity, R.id.settings_ticket_display_button_color_spinner), 2);
		type(activity, R.id.settings_ticket_print_header_text, "Shop");
		type(activity, R.id.settings_ticket_print_caption_text, "No.");
		type(activity, R.id.settings_ticket_print_footer_text, "Thanks");
		// Position 2 of the digit spinner is expected to become digitNumber 4 on the print screen.
		select(spinner(activity, R.id.settings_ticket_print_digit_number_spinner), 2);
		box(activity, R.id.settings_ticket_print_upside_down_checkBox).performClick();
		// Checking copy print stores a copy number of 2.
		box(activity, R.id.settings_ticket_print_copy_print_checkBox).performClick();
		box(activity, R.id.settings_ticket_print_drawer_buzzer_1_checkBox).performClick();
		box(activity, R.id.settings_ticket_print_drawer_buzzer_2_checkBox).performClick();
		// Values are written when the screen stops, so this sequence must run before storage is
		// read.
		controller.pause().stop().destroy();
		// Reading storage before reopening shows that the stop already saved the counter.
		assertEquals("25", Settings.loadTicketCounter(activity, "01", false));
		assertEquals("2", Settings.loadTicketPrintCopyNumber(activity, "01", false));

		SettingsTicketActivity reopened = Robolectric.buildActivity(SettingsTicketActivity.class).setup().get();
		assertEquals("25", text(reopened, R.id.settings_ticket_number_EditText01));
		assertEquals("Hello", text(reopened, R.id.settings_ticket_display_header_text));
		assertEquals("Press", text(reopened, R.id.settings_ticket_display_button_text));
		assertEquals("Bye", text(reopened, R.id.settings_ticket_display_footer_text));
		Spinner color = spinner(reopened, R.id.settings_ticket_display_button_color_spinner);
		// The color spinner's own background follows its position: 2 gives button_design3, the
		// same drawable the print button gets.
		assertEquals(2, color.getSelectedItemPosition());
		assertEquals(R.drawable.button_design3, shadowOf(color.getBackground()).getCreatedFromResId());
		assertEquals("Shop", text(reopened, R.id.settings_ticket_print_header_text));
		assertEquals("No.", text(reopened, R.id.settings_ticket_print_caption_text));
		assertEquals("Thanks", text(reopened, R.id.settings_ticket_print_footer_text));
		assertEquals(2, spinner(reopened, R.id.settings_ticket_print_digit_number_spinner).getSelectedItemPosition());
		assertTrue(box(reopened, R.id.settings_ticket_print_upside_down_checkBox).isChecked());
		assertTrue(box(reopened, R.id.settings_ticket_print_copy_print_checkBox).isChecked());
		assertFalse(box(reopened, R.id.settings_ticket_print_drawer_buzzer_1_checkBox).isChecked());
		assertTrue(box(reopened, R.id.settings_ticket_print_drawer_buzzer_2_checkBox).isChecked());

		// The print screen reads the stored values: counter 25 as an int, 4 digits, two copies and
		// the buzzer choices.
		PrintNumTicketActivity print = Robolectric.buildActivity(PrintNumTicketActivity.class).setup().get();
		assertEquals("Hello", ((TextView) print.findViewById(R.id.demo_print_seiriken_header_textView)).getText().toString());
		assertEquals("Bye", ((TextView) print.findViewById(R.id.demo_print_seiriken_footer_textView)).getText().toString());
		Button button = print.findViewById(R.id.demo_print_seiriken_1_button);
		assertEquals("Press", button.getText().toString());
		assertEquals(R.drawable.button_design3, shadowOf(button.getBackground()).getCreatedFromResId());
		assertEquals(25, print.ticketCounter);
		assertEquals("Shop", print.printHeaderText);
		assertEquals("No.", print.printCaptionText);
		assertEquals("Thanks", print.printFooterText);
		assertEquals(4, print.digitNumber);
		assertTrue(print.upsideDown);
		assertEquals(2, print.copyNumber);
		assertFalse(print.drawerBuzzer1);
		assertTrue(print.drawerBuzzer2);
	}

	@Test
	public void eachResetAsksFirstAndPutsItsDefaultsBack()
	{
		SettingsTicketActivity activity = Robolectric.buildActivity(SettingsTicketActivity.class).setup().get();
		// EditText01 holds the current counter, and EditText02 holds the value the reset button
		// puts back.
		type(activity, R.id.settings_ticket_number_EditText01, "25");
		type(activity, R.id.settings_ticket_number_EditText02, "42");
		// The negative answer leaves the counter as typed.
		answer(activity, R.id.settings_ticket_number_Button01, DialogInterface.BUTTON_NEGATIVE);
		assertEquals("25", text(activity, R.id.settings_ticket_number_EditText01));
		answer(activity, R.id.settings_ticket_number_Button01, DialogInterface.BUTTON_POSITIVE);
		assertEquals("42", text(activity, R.id.settings_ticket_number_EditText01));
		// With an empty reset value, the reset falls back to 1 and fills both fields with it.
		type(activity, R.id.settings_ticket_number_EditText02, "");
		answer(activity, R.id.settings_ticket_number_Button01, DialogInterface.BUTTON_POSITIVE);
		assertEquals("1", text(activity, R.id.settings_ticket_number_EditText01));
		assertEquals("1", text(activity, R.id.settings_ticket_number_EditText02));

		type(activity, R.id.settings_ticket_display_header_text, "Hello");
		type(activity, R.id.settings_ticket_display_button_text, "Press");
		select(spinner(activity, R.id.settings_ticket_display_button_color_spinner), 1);
		// The display reset restores both default texts and color position 0.
		answer(activity, R.id.settings_ticket_display_init_button, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.settings_ticket_display_header_text), text(activity, R.id.settings_ticket_display_header_text));
		assertEquals(activity.getString(R.string.settings_ticket_display_button_text), text(activity, R.id.settings_ticket_display_button_text));
		assertEquals(0, spinner(activity, R.id.settings_ticket_display_button_color_spinner).getSelectedItemPosition());

		type(activity, R.id.settings_ticket_print_caption_text, "No.");
		// Position 0 and the box clicks differ from the defaults, so the reset below has something
		// to undo: digits return to position 1, upside-down goes off and buzzer 1 goes on.
		select(spinner(activity, R.id.settings_ticket_print_digit_number_spinner), 0);
		box(activity, R.id.settings_ticket_print_upside_down_checkBox).performClick();
		box(activity, R.id.settings_ticket_print_drawer_buzzer_1_checkBox).performClick();
		answer(activity, R.id.settings_ticket_print_init_button, DialogInterface.BUTTON_POSITIVE);
		assertEquals(activity.getString(R.string.settings_ticket_print_caption_text), text(activity, R.id.settings_ticket_print_caption_text));
		assertEquals(1, spinner(activity, R.id.settings_ticket_print_digit_number_spinner).getSelectedItemPosition());
		assertFalse(box(activity, R.id.settings_ticket_print_upside_down_checkBox).isChecked());
		assertTrue(box(activity, R.id.settings_ticket_print_drawer_buzzer_1_checkBox).isChecked());
	}
}
