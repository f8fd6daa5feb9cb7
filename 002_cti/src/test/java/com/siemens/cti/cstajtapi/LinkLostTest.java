/*
 * Tests loss of the switch link. Stopping the switch takes the provider out of service; restarting
 * it takes the provider out of service and back in. In both cases a call placed from 200 to 201
 * ends with every connection disconnected and cause 107. Each test calls placeCall first, which
 * sets the call fields and clears the provider events.
 */
package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.siemens.cti.cstajtapi.extensions.DeviceOutOfServiceException;

import java.util.Vector;

import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Provider;
import javax.telephony.Terminal;
import javax.telephony.events.CallEv;
import javax.telephony.events.CallInvalidEv;
import javax.telephony.events.ConnAlertingEv;
import javax.telephony.events.ConnDisconnectedEv;
import javax.telephony.events.ProvInServiceEv;
import javax.telephony.events.ProvOutOfServiceEv;

import org.junit.Test;

/**
 * The link to the switch lost, and the switch restarting: the provider goes out of service and
 * live calls end with cause monitorLost.
 */
public class LinkLostTest extends SwitchTestCase {

	/** Ev.CAUSE_RESOURCES_NOT_AVAILABLE, the core cause of monitorLost. */
	private static final int CAUSE_RESOURCES_NOT_AVAILABLE = 107;

	/**
	 * Call observer on terminal 200, recording the one call each test places.
	 */
	private EventRecorder fCallEvents = new EventRecorder();
	private Call fCall;
	private Connection[] fConnections;

	private void placeCall() throws Exception {
		Terminal terminal = fProvider.getTerminal("200");
		terminal.addCallObserver(fCallEvents);
		fCall = fProvider.createCall();
		// connect returns the call's connections, and all of them are checked for DISCONNECTED
		// later.
		fConnections = fCall.connect(terminal, fProvider.getAddress("200"), "201");
		// Waits for alerting, so the call is live before the link is cut.
		fCallEvents.await(ConnAlertingEv.class);
		// Cleared so that, in the restart test, the first recorded provider event comes from the
		// restart.
		fProviderEvents.clear();
	}

	private void assertCallEndedWithMonitorLost() throws Exception {
		fCallEvents.await(CallInvalidEv.class);
		assertEquals(Call.INVALID, fCall.getState());
		for (int i = 0; i < fConnections.length; i++) {
			assertEquals(Connection.DISCONNECTED, fConnections[i].getState());
		}
		// The cause is read from the first disconnected event recorded.
		CallEv ev = (CallEv) fCallEvents.await(ConnDisconnectedEv.class);
		assertEquals(CAUSE_RESOURCES_NOT_AVAILABLE, ev.getCause());
	}

	@Test
	public void linkLostTakesProviderOutOfService() throws Exception {
		placeCall();
		fSwitch.stop();
		fProviderEvents.await(ProvOutOfServiceEv.class);
		assertEquals(Provider.OUT_OF_SERVICE, fProvider.getState());
		assertCallEndedWithMonitorLost();
		try {
			// While the provider is out of service, fetching address 202 throws
			// DeviceOutOfServiceException.
			fProvider.getAddress("202");
			fail();
		} catch (DeviceOutOfServiceException ex) {
		}
	}

	@Test
	public void restartTakesProviderOutOfServiceAndBack() throws Exception {
		placeCall();
		fSwitch.restart();
		fProviderEvents.await(ProvInServiceEv.class);
		Vector events = fProviderEvents.getEvents();
		// The list was cleared in placeCall, so the first provider event must be out of service,
		// ahead of the in-service event awaited above.
		assertTrue(events.get(0) instanceof ProvOutOfServiceEv);
		assertEquals(Provider.IN_SERVICE, fProvider.getState());
		assertCallEndedWithMonitorLost();
	}
}
