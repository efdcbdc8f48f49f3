/*
 * Builds and shows a standard alert whose icon, title and message come from resource ids.
 */
package com.norteren.goddess.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Small dialog helpers shared by the screens.
 */
public class ApplicationUtils {

	/**
	 * Shows a dialog with Yes, which runs onYes, and No, which only closes it.
	 */
	public static void showYesNoDialog(Context context, int icon, int title, int message,
			DialogInterface.OnClickListener onYes) {
		// A null listener on No still closes the dialog, because a dialog button dismisses it
		// after any listener runs.
		new AlertDialog.Builder(context).setIcon(icon).setTitle(title).setMessage(message)
				.setPositiveButton(android.R.string.yes, onYes)
				.setNegativeButton(android.R.string.no, null).show();
	}
}
