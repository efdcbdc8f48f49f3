// Portal stand-in for tests: surefire starts it before any test (listener in pom.xml); elsewhere call TestPortal.start() in @Before. Either way the goddess.portal property points the app at it.
package com.norteren.goddess;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import portal.PortalStandIn;

public class TestPortal extends RunListener {

	/** Starts the stand-in on a free loopback port unless one runs already; returns its address. */
	public static synchronized String start() {
		// The system property is the only record of a running server, so later calls, from the
		// listener or any @Before, return the same address; synchronized keeps two callers from
		// starting two servers.
		String address = System.getProperty(PortalStandIn.PROPERTY);
		if (address == null) {
			try {
				// Port 0 lets the system pick a free port; the address is read after start.
				PortalStandIn portal = new PortalStandIn(0);
				portal.start();
				address = portal.getAddress();
			} catch (java.io.IOException e) {
				throw new IllegalStateException(e);
			}
			System.setProperty(PortalStandIn.PROPERTY, address);
		}
		return address;
	}

	@Override
	public void testRunStarted(Description description) {
		start();
	}
}
