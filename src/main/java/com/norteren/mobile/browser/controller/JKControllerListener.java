/*
 * Marker type for objects registered as listeners on a controller.
 */
package com.norteren.mobile.browser.controller;

public interface JKControllerListener {
	

}
