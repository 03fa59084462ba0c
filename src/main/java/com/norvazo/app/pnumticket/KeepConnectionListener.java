/*
 * Copies each checkbox toggle of a multi-choice dialog into a shared boolean array, which the
 * OK-button listener reads afterwards.
 */
package com.norvazo.app.pnumticket;

import android.content.DialogInterface;

public final class KeepConnectionListener implements DialogInterface.OnMultiChoiceClickListener {

    public final boolean[] checked;

    public KeepConnectionListener(boolean[] items) {
        checked = items;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i, boolean b) {
        checked[i] = b;
    }
}
