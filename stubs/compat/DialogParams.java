// A small stand-in for AppCompat's alert dialog parameters (AlertController.AlertParams), filled by
// androidx.fragment.app.k_2 and by callers directly (members this app uses only).
package compat;

import android.content.DialogInterface;

public class DialogParams
{
	public int iconId;
	public CharSequence title;
	public CharSequence message;
	public boolean cancelable = true;
	public CharSequence positiveButtonText;
	public DialogInterface.OnClickListener positiveButtonListener;
	public CharSequence negativeButtonText;
	public DialogInterface.OnClickListener negativeButtonListener;

	/** List items (single or multi choice). */
	public CharSequence[] n;
	/** Multi-choice listener. */
	public DialogInterface.OnMultiChoiceClickListener v;
	/** Multi-choice checked states. */
	public boolean[] r;
	/** True for a multi-choice list. */
	public boolean s;

	public boolean singleChoice;
	public int checkedItem = -1;
	public DialogInterface.OnClickListener itemListener;
}
