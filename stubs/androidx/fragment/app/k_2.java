// A small stand-in for AppCompat's AlertDialog.Builder, under the name this app uses; it builds a
// framework android.app.AlertDialog (members this app calls only).
package androidx.fragment.app;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import compat.DialogParams;

public class k_2
{
	public final Context context;
	public final DialogParams b = new DialogParams();

	public k_2(Context context)
	{
		this.context = context;
	}

	/** Title from a string resource. */
	public k_2 m(int titleId)
	{
		b.title = context.getText(titleId);
		return this;
	}

	/** Title text. */
	public k_2 n(CharSequence title)
	{
		b.title = title;
		return this;
	}

	/** Message from a string resource. */
	public k_2 i(int messageId)
	{
		b.message = context.getText(messageId);
		return this;
	}

	/** "OK" button. */
	public k_2 k(DialogInterface.OnClickListener listener)
	{
		b.positiveButtonText = context.getText(android.R.string.ok);
		b.positiveButtonListener = listener;
		return this;
	}

	/** "Cancel" button. */
	public k_2 j(DialogInterface.OnClickListener listener)
	{
		b.negativeButtonText = context.getText(android.R.string.cancel);
		b.negativeButtonListener = listener;
		return this;
	}

	/** Single-choice list with one item checked (-1 for none). */
	public k_2 l(CharSequence[] items, int checkedItem, DialogInterface.OnClickListener listener)
	{
		b.n = items;
		b.checkedItem = checkedItem;
		b.itemListener = listener;
		b.singleChoice = true;
		return this;
	}

	/** Creates the dialog from the parameters. */
	public AlertDialog c()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (b.iconId != 0) builder.setIcon(b.iconId);
		if (b.title != null) builder.setTitle(b.title);
		if (b.message != null) builder.setMessage(b.message);
		if (b.positiveButtonText != null) builder.setPositiveButton(b.positiveButtonText, b.positiveButtonListener);
		if (b.negativeButtonText != null) builder.setNegativeButton(b.negativeButtonText, b.negativeButtonListener);
		if (b.s) builder.setMultiChoiceItems(b.n, b.r, b.v);
		else if (b.singleChoice) builder.setSingleChoiceItems(b.n, b.checkedItem, b.itemListener);
		builder.setCancelable(b.cancelable);
		return builder.create();
	}

	/** Creates and shows the dialog. */
	public AlertDialog o()
	{
		AlertDialog dialog = c();
		dialog.show();
		return dialog;
	}
}
