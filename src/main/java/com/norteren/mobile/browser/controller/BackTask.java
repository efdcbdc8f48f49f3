/*
 * Base type for controller background jobs, run as an AsyncTask with no parameters, progress or
 * result.
 */
package com.norteren.mobile.browser.controller;

import android.os.AsyncTask;

public abstract class BackTask extends AsyncTask<Void, Void, Void> {

}
