/*
 * Tests APISupport against the local test portal. A range header applies to one request only. A
 * missing path comes back as a 404 status rather than an exception. A POST to a port where nothing
 * listens throws HttpException. ThemeIMGDown returns null for a reply that is not JSON.
 */
package com.norteren.mobile.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.norteren.goddess.TestPortal;
import com.norteren.goddess.api.ThemeIMGDown;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class HttpClientTest {

	/**
	 * Each test instance reads the portal's base URL from TestPortal.start().
	 */
	private final String portal = TestPortal.start();

	@Test
	public void rangeHeaderGoesWithTheNextRequestOnly() throws Exception {
		APISupport api = new APISupport(RuntimeEnvironment.getApplication());
		// The second argument is a Range value. "bytes=90-" on the 100-byte file asks for bytes 90
		// to 99, so the reply is a partial content response of 10 bytes.
		Response part = api.get(portal + "/files/a.bin?size=100", "bytes=90-");
		assertTrue(part.isPartialContentOk());
		assertEquals(10, part.getContentLength());
		assertEquals("a.bin", part.getFileNameByContentDisposition());

		// The same APISupport object is used with no range, and the reply holds all 100 bytes,
		// which shows the earlier header was not kept.
		Response whole = api.get(portal + "/files/a.bin?size=100");
		assertTrue(whole.isOK());
		assertEquals(100, whole.getContentLength());
	}

	@Test
	public void badAnswersAreHttpExceptionsOrStatusCodes() throws Exception {
		APISupport api = new APISupport(RuntimeEnvironment.getApplication());
		Response missing = api.get(portal + "/no/such/path");
		assertFalse(missing.isOK());
		// The 404 arrives as a status code on the Response rather than as a thrown exception.
		assertEquals(404, missing.getStatusCode());
		// not JSON: ThemeIMGDown catches only HttpException
		assertNull(new ThemeIMGDown(RuntimeEnvironment.getApplication()).getIMGInfObj(portal + "/no/such/path"));
		try {
			// Nothing listens on port 1 of the loopback address, so the connection fails and has
			// to surface as HttpException.
			api.post("http://127.0.0.1:1/br/login/userLogin", new PostParameter[] {new PostParameter("a", 1)});
			fail("no server there");
		} catch (HttpException expected) {
		}
	}
}
