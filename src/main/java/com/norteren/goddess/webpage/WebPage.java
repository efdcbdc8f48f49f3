/*
 * Contract for a page: its view, its title, and a URL that can be set and read.
 */
package com.norteren.goddess.webpage;

import android.view.View;

public interface WebPage {

    public View getView();
    public String getTitle();
    public String getURL();
    public void setURL(String url);
}
