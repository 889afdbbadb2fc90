/*
 * The port field doubles as the started flag, so StubServer.start runs only while it is 0, and
 * every call re-points UserApp.
 */
package com.lorrazo.testsupport;

import com.lorrazo.ba.ct.UserApp;

import stubserver.StubServer;

/** Starts the data-server stand-in once per class loader and points the running app at it; call it from @Before. */
public final class TestServer {
	private static int port;

	public static int start() {
		if (port == 0) port = StubServer.start(0);
		UserApp.setServerHost("127.0.0.1:" + port);
		return port;
	}
}
