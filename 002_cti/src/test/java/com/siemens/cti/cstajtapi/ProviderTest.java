/*
 * Tests how a provider is obtained and ended. A newly obtained provider starts out of service and
 * reports coming in service to both a listener and an observer. Shutdown sets the state and is
 * reported. Failing to connect or to log in surfaces as ProviderUnavailableException with a fixed
 * message.
 */
package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import cstaswitch.CSTASwitch;

import java.net.ServerSocket;

import javax.telephony.Provider;
import javax.telephony.ProviderUnavailableException;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvShutdownEv;

import org.junit.Test;

public class ProviderTest extends SwitchTestCase {

	@Test
	public void providerComesInServiceOnSystemStatus() throws Exception {
		assertEquals(Provider.IN_SERVICE, fProvider.getState());
		// A second provider on the same switch, separate from the fixture's fProvider.
		Provider provider = getProvider(connectString());
		EventRecorder listener = new EventRecorder();
		EventRecorder observer = new EventRecorder();
		provider.addProviderListener(listener);
		provider.addObserver(observer);
		try {
			assertEquals(Provider.OUT_OF_SERVICE, provider.getState());
			listener.await(ProvInServiceEv.class);
			observer.await(ProvInServiceEv.class);
			assertEquals(Provider.IN_SERVICE, provider.getState());
		} finally {
			// Shut down in finally, so a failed assert does not leave the second provider running.
			provider.shutdown();
		}
	}

	@Test
	public void shutdownIsReported() throws Exception {
		fProvider.shutdown();
		assertEquals(Provider.SHUTDOWN, fProvider.getState());
		fProviderEvents.await(ProvShutdownEv.class);
	}

	@Test
	public void noSwitchListeningGivesProviderUnavailable() throws Exception {
		// Binding port 0 gets a free port, which is then closed so that nothing listens there.
		ServerSocket socket = new ServerSocket(0);
		int port = socket.getLocalPort();
		socket.close();
		try {
			getProvider(port + "@127.0.0.1;csta.implicitAssociation=true");
			fail();
		} catch (ProviderUnavailableException ex) {
			assertEquals("Unable to connect to telephony server.", ex.getMessage());
		}
	}

	@Test
	public void refusedLoginGivesProviderUnavailable() throws Exception {
		// The test's own switch with password secret; its port is read back later with getPort.
		CSTASwitch sw = new CSTASwitch(0, "secret", 200);
		sw.start();
		try {
			try {
				getProvider(sw.getPort() + "@127.0.0.1;applicationID=x;passwd=wrong");
				fail();
			} catch (ProviderUnavailableException ex) {
				// A wrong password gives the authentication message, not the connect message.
				assertEquals("Authentication failed - please check your user information.", ex.getMessage());
			}
			// With the right password, the provider comes in service.
			Provider provider = getProvider(sw.getPort() + "@127.0.0.1;applicationID=x;passwd=secret");
			EventRecorder listener = new EventRecorder();
			provider.addProviderListener(listener);
			listener.await(ProvInServiceEv.class);
			provider.shutdown();
		} finally {
			// Stopped in finally, so this switch never outlives the test.
			sw.stop();
		}
	}
}
