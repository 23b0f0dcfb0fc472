package com.torberio.scoop;

import org.junit.runner.Description;
import org.junit.runner.notification.RunListener;

import scoop.server.ScoopServer;

/**
 * Starts the backend replacement on a free port before the first test and points the app at it
 * (Global reads the system property scoop.server when it is first loaded).
 */
public class ServerListener extends RunListener {

	@Override
	public void testRunStarted(Description description) throws Exception {
		if (System.getProperty("scoop.server") == null) {
			ScoopServer server = ScoopServer.start(0);
			System.setProperty("scoop.server", "http://localhost:" + server.getPort() + "/");
		}
	}
}
