/*
 * Callback that runs on JKControllers' background initialization thread.
 */
package com.norteren.mobile.browser.controller;

public interface BackgroundInitialRunable {
	void onInitInBackground();
}
