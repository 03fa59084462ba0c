/*
 * Shows the ticket display and print settings and writes edits back. In onStart, values flow from
 * the UserSession singleton into the fields and views. In onStop, they flow from the views through
 * the fields into the session, which is then asked to save them all under settingsId. Spinner
 * choices are kept as their position index in text, check boxes as "true" or "false", and the copy
 * box as a copy count of "2" or "1". Buttons and check boxes each get a
 * TicketCheckBoxClickListener, told apart by an action code.
 */
package com.norvazo.app.pnumticket;

import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.norvazo.app.assist.UserSession;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

public class SettingsTicketActivity extends AppCompatActivity
{
    public static final int INITIAL_VALUE = 0;
    /**
     * Spinner order matters: positions 0, 1 and 2 select button_design1, 2 and 3, and only the
     * index is saved, so choosing "Blue" stores "2".
     */
    public final String[] buttonColors = new String[] {"Orange", "Green", "Blue"};

    /**
     * Each setting is held here in text form, as UserSession takes it, and refreshed from its view
     * on stop.
     */
    public String ticketCounter;
    public String displayHeaderText;
    public String displayButtonText;
    public String displayFooterText;
    public String displayButtonColor;
    public String printHeaderText;
    public String printCaptionText;
    public String printFooterText;
    public String printDigitNumber;
    public String printUpsideDown;
    public String printCopyNumber;
    public String printDrawerBuzzer1;
    public String printDrawerBuzzer2;
    public String printLogoImage1;
    /**
     * Key for both the load in onStart and the save in onStop; onCreate sets it to "01" before
     * either runs.
     */
    public String settingsId;
    public SettingsTicketActivity activity;
    public Spinner displayButtonColorSpinner;
    /**
     * Kept as fields so the load helpers, the listeners and onStop all reach the same spinners.
     */
    public Spinner printDigitNumberSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, as the platform requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Keeps the soft keyboard hidden when the screen opens, even though it starts with text
        // fields.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        setContentView(R.layout.activity_setting_ticket_menu);
        setTitle(getString(R.string.app_name) + "  - " + getString(R.string.activity_title_settings_ticket) + " -");

        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null)
        {
            actionBar.setHomeButtonEnabled(true);
            actionBar.setDisplayHomeAsUpEnabled(true);
        }

        // Set here so the session load and save calls in onStart and onStop have it.
        activity = this;
        settingsId = "01";

        Button deleteButton = (Button) findViewById(R.id.settings_ticket_number_Button01);
        // Codes 0 to 2 go to the three buttons and 3 to 7 to the check boxes; the listener decides
        // what each code does.
        deleteButton.setOnClickListener(new TicketCheckBoxClickListener(this, 0));

        Button displayInitButton = (Button) findViewById(R.id.settings_ticket_display_init_button);
        displayInitButton.setOnClickListener(new TicketCheckBoxClickListener(this, 1));

        Button printInitButton = (Button) findViewById(R.id.settings_ticket_print_init_button);
        printInitButton.setOnClickListener(new TicketCheckBoxClickListener(this, 2));

        ArrayAdapter<String> displayButtonColorAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        for (String buttonColor : buttonColors)
        {
            displayButtonColorAdapter.add(buttonColor);
        }
        displayButtonColorAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        displayButtonColorSpinner = (Spinner) findViewById(R.id.settings_ticket_display_button_color_spinner);
        displayButtonColorSpinner.setAdapter(displayButtonColorAdapter);
        TextView displayButtonColorLabel = (TextView) findViewById(R.id.settings_ticket_display_button_color_label);
        // The drop-down prompt reuses the text of the visible label.
        displayButtonColorSpinner.setPrompt(displayButtonColorLabel.getText());
        displayButtonColorSpinner.setOnItemSelectedListener
                (
                    new AdapterView.OnItemSelectedListener()
                    {
                        // The chosen position is saved as text at once, and the spinner's own
                        // background shows the colour; positions other than 1 and 2 fall back to
                        // button_design1.
                        public void onItemSelected(AdapterView<?> spinner, View v, int position, long id)
                        {
                            Spinner spinnerCast = (Spinner) spinner;
                            String buttonColorIndex = Integer.toString(spinnerCast.getSelectedItemPosition());
                            SettingsTicketActivity.this.displayButtonColor = buttonColorIndex;
                            switch (spinnerCast.getSelectedItemPosition())
                            {
                                case 1:
                                    displayButtonColorSpinner.setBackgroundResource(R.drawable.button_design2);
                                    break;
                                case 2:
                                    displayButtonColorSpinner.setBackgroundResource(R.drawable.button_design3);
                                    break;
                                default:
                                    displayButtonColorSpinner.setBackgroundResource(R.drawable.button_design1);
                                    break;
                            }
                        }

                        public void onNothingSelected(AdapterView<?> spinner)
                        {

                        }
                    }
                );

        ArrayAdapter<String> printDigitNumberAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item);
        // Digit counts come from a resource array, and as with the colour only the position is
        // stored, so the third entry stores "2" whatever its text says.
        String[] printDigitNumbers = getResources().getStringArray(R.array.ticket_digit_numbers);
        for (String printDigitNumber : printDigitNumbers)
        {
            printDigitNumberAdapter.add(printDigitNumber);
        }
        printDigitNumberAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        printDigitNumberSpinner = (Spinner) findViewById(R.id.settings_ticket_print_digit_number_spinner);
        printDigitNumberSpinner.setAdapter(printDigitNumberAdapter);
        TextView printDigitNumberLabel = (TextView) findViewById(R.id.settings_ticket_print_digit_number_label);
        printDigitNumberSpinner.setPrompt(printDigitNumberLabel.getText());
        printDigitNumberSpinner.setOnItemSelectedListener
                (
                    new AdapterView.OnItemSelectedListener()
                    {
                        public void onItemSelected(AdapterView<?> spinner, View v, int position, long id)
                        {
                            Spinner spinnerCast = (Spinner) spinner;
                            String digitNumberIndex = Integer.toString(spinnerCast.getSelectedItemPosition());
                            SettingsTicketActivity.this.printDigitNumber = digitNumberIndex;
                        }

                        public void onNothingSelected(AdapterView<?> spinner)
                        {

                        }
                    }
                );

        CheckBox printUpsideDownCheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_upside_down_checkBox);
        printUpsideDownCheckBox.setOnClickListener(new TicketCheckBoxClickListener(this, 3));
        CheckBox printCopyPrintCheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_copy_print_checkBox);
        printCopyPrintCheckBox.setOnClickListener(new TicketCheckBoxClickListener(this, 4));

        CheckBox printDrawerBuzzer1CheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_drawer_buzzer_1_checkBox);
        printDrawerBuzzer1CheckBox.setOnClickListener(new TicketCheckBoxClickListener(this, 5));
        CheckBox printDrawerBuzzer2CheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_drawer_buzzer_2_checkBox);
        printDrawerBuzzer2CheckBox.setOnClickListener(new TicketCheckBoxClickListener(this, 6));

        CheckBox printLogoImage1CheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_logo_image_1_checkBox);
        printLogoImage1CheckBox.setOnClickListener(new TicketCheckBoxClickListener(this, 7));
        TextView printLogoImage1Label = (TextView) findViewById(R.id.settings_ticket_print_logo_image_1_label);
        // The logo option is hidden, but its check box is still loaded and saved, so a stored
        // value carries through unchanged.
        printLogoImage1Label.setVisibility(View.GONE);
        printLogoImage1CheckBox.setVisibility(View.GONE);
    }

    @Override
    public final void onStart()
    {
        super.onStart();

        // The session is loaded first, and the two helpers and the counter below then read from
        // it, so this call must stay ahead of them.
        UserSession.getInstance().loadPreferencesAll(activity, settingsId, false);
        loadPrintSettings();
        loadDisplaySettings();

        // The counter text is shown as stored, with no range check.
        ticketCounter = UserSession.getInstance().getTicketCounter();
        EditText ticketNumberEditText = (EditText) findViewById(R.id.settings_ticket_number_EditText01);
        ticketNumberEditText.setText(ticketCounter);
    }

    @Override
    public final void onStop()
    {
        // Each field is read from its view and pushed to the session, and only then saved, so a
        // setting left out here would not be saved.
        super.onStop();

        UserSession userSession = UserSession.getInstance();

        EditText ticketNumberEditText = (EditText) findViewById(R.id.settings_ticket_number_EditText01);
        // The counter is taken as typed, without parsing or a range check.
        ticketCounter = ticketNumberEditText.getText().toString();
        userSession.setTicketCounter(ticketCounter);

        EditText displayHeaderTextEditText = (EditText) findViewById(R.id.settings_ticket_display_header_text);
        displayHeaderText = displayHeaderTextEditText.getText().toString();
        userSession.setDisplayHeaderText(displayHeaderText);

        EditText displayButtonTextEditText = (EditText) findViewById(R.id.settings_ticket_display_button_text);
        displayButtonText = displayButtonTextEditText.getText().toString();
        userSession.setDisplayButtonText(displayButtonText);

        EditText displayFooterTextEditText = (EditText) findViewById(R.id.settings_ticket_display_footer_text);
        displayFooterText = displayFooterTextEditText.getText().toString();
        userSession.setDisplayFooterText(displayFooterText);

        displayButtonColorSpinner = (Spinner) findViewById(R.id.settings_ticket_display_button_color_spinner);
        displayButtonColor = Integer.toString(displayButtonColorSpinner.getSelectedItemPosition());
        userSession.setDisplayButtonColor(displayButtonColor);

        EditText printHeaderTextEditText = (EditText) findViewById(R.id.settings_ticket_print_header_text);
        printHeaderText = printHeaderTextEditText.getText().toString();
        userSession.setPrintHeaderText(printHeaderText);

        EditText printCaptionTextEditText = (EditText) findViewById(R.id.settings_ticket_print_caption_text);
        printCaptionText = printCaptionTextEditText.getText().toString();
        userSession.setPrintCaptionText(printCaptionText);

        EditText printFooterTextEditText = (EditText) findViewById(R.id.settings_ticket_print_footer_text);
        printFooterText = printFooterTextEditText.getText().toString();
        userSession.setPrintFooterText(printFooterText);

        printDigitNumberSpinner = (Spinner) findViewById(R.id.settings_ticket_print_digit_number_spinner);
        printDigitNumber = Integer.toString(printDigitNumberSpinner.getSelectedItemPosition());
        userSession.setPrintDigitNumber(printDigitNumber);

        CheckBox printUpsideDownCheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_upside_down_checkBox);
        printUpsideDown = Boolean.toString(printUpsideDownCheckBox.isChecked());
        userSession.setPrintUpsideDown(printUpsideDown);

        CheckBox printCopyPrintCheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_copy_print_checkBox);
        // A checked copy box means two copies: checked gives "2" and unchecked gives "1".
        printCopyNumber = Integer.toString(printCopyPrintCheckBox.isChecked() ? 2 : 1);
        userSession.setPrintCopyNumber(printCopyNumber);

        CheckBox printDrawerBuzzer1CheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_drawer_buzzer_1_checkBox);
        printDrawerBuzzer1 = Boolean.toString(printDrawerBuzzer1CheckBox.isChecked());
        userSession.setPrintDrawerBuzzer1(printDrawerBuzzer1);

        CheckBox printDrawerBuzzer2CheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_drawer_buzzer_2_checkBox);
        printDrawerBuzzer2 = Boolean.toString(printDrawerBuzzer2CheckBox.isChecked());
        userSession.setPrintDrawerBuzzer2(printDrawerBuzzer2);

        CheckBox printLogoImage1CheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_logo_image_1_checkBox);
        printLogoImage1 = Boolean.toString(printLogoImage1CheckBox.isChecked());
        userSession.setPrintLogoImage1(printLogoImage1);

        // Saving comes after every setter above, so the stored set is complete.
        UserSession.getInstance().savePreferencesAll(activity, settingsId);
    }

    @Override
    public final void onPause()
    {
        super.onPause();
    }

    @Override
    public void onResume()
    {
        super.onResume();
    }

    @Override
    public final void onDestroy()
    {
        super.onDestroy();

        String.format("", getChangingConfigurations());
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The Up arrow only finishes the activity; the settings are saved in onStop as it closes.
        if (item.getItemId() == android.R.id.home)
        {
            finish();
            return true;
        }
        else
        {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Fills the print fields and views from the session. The digit-count index must be numeric
     * text, because Integer.parseInt throws NumberFormatException on anything else, null included.
     */
    public final void loadPrintSettings()
    {
        UserSession userSession = UserSession.getInstance();

        printHeaderText = userSession.getPrintHeaderText();
        EditText printHeaderTextEditText = (EditText) findViewById(R.id.settings_ticket_print_header_text);
        printHeaderTextEditText.setText(printHeaderText);

        printCaptionText = userSession.getPrintCaptionText();
        EditText printCaptionTextEditText = (EditText) findViewById(R.id.settings_ticket_print_caption_text);
        printCaptionTextEditText.setText(printCaptionText);

        printFooterText = userSession.getPrintFooterText();
        EditText printFooterTextEditText = (EditText) findViewById(R.id.settings_ticket_print_footer_text);
        printFooterTextEditText.setText(printFooterText);

        printDigitNumber = userSession.getPrintDigitNumber();
        printDigitNumberSpinner = (Spinner) findViewById(R.id.settings_ticket_print_digit_number_spinner);
        printDigitNumberSpinner.setSelection(Integer.parseInt(printDigitNumber));

        printUpsideDown = userSession.getPrintUpsideDown();
        CheckBox printUpsideDownCheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_upside_down_checkBox);
        // parseBoolean is true only for "true" in any letter case; any other text, or null,
        // unchecks the box.
        printUpsideDownCheckBox.setChecked(Boolean.parseBoolean(printUpsideDown));

        printCopyNumber = userSession.getPrintCopyNumber();
        CheckBox printCopyPrintCheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_copy_print_checkBox);
        // Only exactly "2" checks the box, so a stored "3" shows unchecked and is saved back as
        // "1" on stop.
        printCopyPrintCheckBox.setChecked(printCopyNumber.equals("2") ? true : false);

        printDrawerBuzzer1 = userSession.getPrintDrawerBuzzer1();
        CheckBox printDrawerBuzzer1CheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_drawer_buzzer_1_checkBox);
        printDrawerBuzzer1CheckBox.setChecked(Boolean.parseBoolean(printDrawerBuzzer1));

        printDrawerBuzzer2 = userSession.getPrintDrawerBuzzer2();
        CheckBox printDrawerBuzzer2CheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_drawer_buzzer_2_checkBox);
        printDrawerBuzzer2CheckBox.setChecked(Boolean.parseBoolean(printDrawerBuzzer2));

        printLogoImage1 = userSession.getPrintLogoImage1();
        CheckBox printLogoImage1CheckBox = (CheckBox) findViewById(R.id.settings_ticket_print_logo_image_1_checkBox);
        printLogoImage1CheckBox.setChecked(Boolean.parseBoolean(printLogoImage1));
    }

    /**
     * Fills the display texts and the colour spinner from the session; the colour index goes
     * through the same parseInt as the digit count and must be numeric text.
     */
    public final void loadDisplaySettings()
    {
        UserSession userSession = UserSession.getInstance();

        displayHeaderText = userSession.getDisplayHeaderText();
        EditText displayHeaderTextEditText = (EditText) findViewById(R.id.settings_ticket_display_header_text);
        displayHeaderTextEditText.setText(displayHeaderText);

        displayButtonText = userSession.getDisplayButtonText();
        EditText displayButtonTextEditText = (EditText) findViewById(R.id.settings_ticket_display_button_text);
        displayButtonTextEditText.setText(displayButtonText);

        displayFooterText = userSession.getDisplayFooterText();
        EditText displayFooterTextEditText = (EditText) findViewById(R.id.settings_ticket_display_footer_text);
        displayFooterTextEditText.setText(displayFooterText);

        displayButtonColor = userSession.getDisplayButtonColor();
        displayButtonColorSpinner = (Spinner) findViewById(R.id.settings_ticket_display_button_color_spinner);
        displayButtonColorSpinner.setSelection(Integer.parseInt(displayButtonColor));
    }
}
