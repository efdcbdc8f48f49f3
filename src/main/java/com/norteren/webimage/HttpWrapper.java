/*
 * Declares one method that maps a URL string to an InputStream.
 */
package com.norteren.webimage;

import java.io.InputStream;

public interface HttpWrapper {
    public InputStream getInputStream(String url);
}
