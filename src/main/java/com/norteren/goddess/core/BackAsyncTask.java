/*
 * Runs the doRun of each given BackTask in order on the AsyncTask background thread, and always
 * returns null.
 */
package com.norteren.goddess.core;

import android.os.AsyncTask;

public class BackAsyncTask extends AsyncTask<BackTask, Integer, Object> {
	
	@Override
	protected Object doInBackground(BackTask... params) {
		for (BackTask task : params) {
			task.doRun();
		}
		return null;
	}
}
