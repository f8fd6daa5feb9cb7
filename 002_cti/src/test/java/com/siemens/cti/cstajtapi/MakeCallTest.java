/*
 * Places calls from 100 to 101 and checks the resulting events and states. A listener on the
 * caller terminal and an observer on the caller address record the same call, each in a fixed
 * order. The observer also gets call control events, while the listener gets only core events. An
 * invalid number makes connect fail and leaves the call invalid, and the next call still connects.
 */
package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.callcontrol.events.CallCtlTermConnRingingEv;

import org.junit.Test;

public class MakeCallTest extends TwoPartyTestCase {

	@Test
	public void connectReportsTheCallToListenersAndObserversInOrder() throws Exception {
		Address address = fProvider.getAddress("100");
		EventRecorder listener = new EventRecorder();
		EventRecorder observer = new EventRecorder();
		fCaller.addCallListener(listener);
		address.addCallObserver(observer);
		Call call = fProvider.createCall();
		Connection[] conns = call.connect(fCaller, address, "101");
		// Ringing is the last event in the expected observer list, so waiting for it allows the
		// whole list to be compared.
		observer.await(CallCtlTermConnRingingEv.class);
		assertEquals(Call.ACTIVE, call.getState());
		// connect returns the originating connection first and the destination connection second.
		assertEquals(2, conns.length);
		assertEquals(Connection.CONNECTED, conns[0].getState());
		assertEquals(Connection.ALERTING, conns[1].getState());
		// connect's own events, then ServiceInitiated, Originated and Delivered from the switch
		assertEquals(Arrays.asList(new String[] { "CallActiveEvent", "ConnectionCreatedEvent", "ConnectionCreatedEvent",
			"CallControlConnectionInitiatedEvent",
			"ConnectionConnectedEvent", "CallControlConnectionEstablishedEvent", "TerminalConnectionCreatedEvent",
			"TerminalConnectionActiveEvent", "CallControlTerminalConnectionTalkingEvent",
			"ConnectionAlertingEvent", "CallControlConnectionAlertingEvent", "TerminalConnectionCreatedEvent",
			"TerminalConnectionRingingEvent", "CallControlTerminalConnectionRingingEvent" }), observer.getNames());
		// The listener gets the core events of the observer list, in the same order, with every
		// call control event left out.
		assertEquals(Arrays.asList(new String[] { "CallActiveEvent", "ConnectionCreatedEvent", "ConnectionCreatedEvent",
			"ConnectionConnectedEvent", "TerminalConnectionCreatedEvent", "TerminalConnectionActiveEvent",
			"ConnectionAlertingEvent", "TerminalConnectionCreatedEvent", "TerminalConnectionRingingEvent" }), listener.getNames());
	}

	@Test
	public void invalidNumberGivesInvalidPartyAndEndsTheCall() throws Exception {
		Address address = fProvider.getAddress("100");
		Call call = fProvider.createCall();
		try {
			// 12x is not a valid number, so connect must throw InvalidPartyException.
			call.connect(fCaller, address, "12x");
			fail("connected to 12x");
		} catch (InvalidPartyException expected) {
		}
		assertEquals(Call.INVALID, call.getState());
		// A new call placed right after the failure connects normally and returns two connections.
		assertEquals(2, fProvider.createCall().connect(fCaller, address, "101").length);
	}
}
