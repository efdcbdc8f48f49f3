/*
 * Calls AccountAPI against the local portal server, which start() brings up, checking the user
 * names it returns and that a refused token surfaces as each service's own exception type.
 */
package com.norteren.goddess.api;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import com.norteren.goddess.TestPortal;
import com.norteren.goddess.accounts.SinaException;
import com.norteren.goddess.accounts.TXException;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AccountAPITest {
	private AccountAPI api;

	@Before
	public void setUp() {
		TestPortal.start();
		api = new AccountAPI(RuntimeEnvironment.getApplication());
	}

	@Test
	public void signInServicesNameTheirUsers() throws Exception {
		// The expected names echo the ids passed in: 42 gives "sina_42" and open id "open1" gives
		// "qq_open1".
		assertEquals("sina_42", api.getSinaUserInfo("token", 42));
		assertEquals("qq_open1", api.getTXUserInfo("open1", "openkey", "appkey", "token"));
	}

	@Test
	public void refusedTokensBecomeTheServicesExceptions() throws Exception {
		try {
			api.getSinaUserInfo("", 42);
			fail("no token");
		} catch (SinaException expected) {
		}
		try {
			api.getTXUserInfo("open1", "openkey", "appkey", "");
			fail("no token");
		} catch (TXException expected) {
		}
	}
}
