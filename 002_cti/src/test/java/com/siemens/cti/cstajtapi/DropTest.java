/*
 * Ends a talking two-party call from the caller's side in two ways: dropping the whole call, or
 * disconnecting the far connection. Both the caller's call and the called party's own call must
 * become invalid, and each side must see the other party leave.
 */
package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.telephony.Call;
import javax.telephony.ConnectionEvent;
import javax.telephony.InvalidStateException;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.events.CallInvalidEv;
import javax.telephony.events.ConnDisconnectedEv;

import org.junit.Test;

public class DropTest extends TwoPartyTestCase {

	@Test
	public void dropEndsTheCallOnBothSides() throws Exception {
		// The call reached from talk()'s terminal connection is the called party's own view,
		// separate from fCall.
		Call called = talk().getConnection().getCall();
		((CallControlCall) fCall).drop();
		fCallerEvents.await(CallInvalidEv.class);
		fCalledEvents.await(CallInvalidEv.class);
		assertEquals(Call.INVALID, fCall.getState());
		assertEquals(Call.INVALID, called.getState());
		// 101 first sees the caller leave
		assertEquals("100", ((ConnectionEvent) fCalledEvents.await(ConnDisconnectedEv.class)).getConnection().getAddress().getName());
		// Once the call is dropped, disconnecting one of its connections again must throw
		// InvalidStateException.
		try {
			fConnections[0].disconnect();
			fail("disconnected twice");
		} catch (InvalidStateException expected) {
		}
	}

	@Test
	public void disconnectingTheFarConnectionClearsTheCalledParty() throws Exception {
		Call called = talk().getConnection().getCall();
		fConnections[1].disconnect();
		fCalledEvents.await(CallInvalidEv.class);
		fCallerEvents.await(CallInvalidEv.class);
		assertEquals(Call.INVALID, called.getState());
		assertEquals(Call.INVALID, fCall.getState());
		// The caller's first disconnected event names the called party 101, mirroring the drop
		// case.
		assertEquals("101", ((ConnectionEvent) fCallerEvents.await(ConnDisconnectedEv.class)).getConnection().getAddress().getName());
	}
}
