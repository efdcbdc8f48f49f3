/*
 * Holds shared constant values, here the default of the user-agent setting.
 */
package com.norteren.goddess.utils;

public class Constants {
	/**
	 * An empty user agent leaves the web view's own.
	 */
	public static final String USER_AGENT_DEFAULT = "";
}
