package com.norteren.goddess.moduleinterface;

/**
 * Callback that opens a URL, optionally in a new window or in the background.
 */
public interface OpenUrlInterface {
    /**
     * 浏览新的url
     * @param url
     * @param inNewWindow
     * @param inBackground
     */
	public boolean onOpenUrl(String url, boolean inNewWindow, boolean inBackground);
}
