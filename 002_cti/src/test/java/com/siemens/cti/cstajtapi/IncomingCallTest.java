/*
 * Covers the called side of a two-party call. Answering brings both parties to talking, and a
 * second answer is refused. A pickup of the ringing call at another device is reported to the
 * extended recorder, while a plain observer added next to it sees the call end without the pickup
 * event.
 */
package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.siemens.cti.cstajtapi.extensions.events.ExtendedCallControlCallPickedUpEvent;

import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.InvalidStateException;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.CallInvalidEv;

import org.junit.Test;

public class IncomingCallTest extends TwoPartyTestCase {

	@Test
	public void answerBringsBothSidesToTalking() throws Exception {
		CallControlTerminalConnection called = ring();
		// Before the answer, the called side rings and its connection is alerting.
		assertEquals(TerminalConnection.RINGING, called.getState());
		assertEquals(Connection.ALERTING, called.getConnection().getState());
		called.answer();
		// Waits for the second talking event on each side before the states are checked.
		fCalledEvents.await(CallCtlTermConnTalkingEv.class, 2);
		fCallerEvents.await(CallCtlTermConnTalkingEv.class, 2);
		assertEquals(CallControlTerminalConnection.TALKING, called.getCallControlState());
		assertEquals(Connection.CONNECTED, called.getConnection().getState());
		// fConnections[1] is the caller's view of the far party, and its terminal connection must
		// be talking as well.
		CallControlTerminalConnection far = (CallControlTerminalConnection) fConnections[1].getTerminalConnections()[0];
		assertEquals(CallControlTerminalConnection.TALKING, far.getCallControlState());
		assertEquals(Connection.CONNECTED, fConnections[1].getState());
		try {
			called.answer();
			fail("answered a talking terminal connection");
		} catch (InvalidStateException expected) {
		}
	}

	@Test
	public void pickupElsewhereIsReportedToExtendedObserversOnly() throws Exception {
		final EventRecorder plain = new EventRecorder();
		// A plain CallObserver, not the extended interface, which records only the first event of
		// each batch.
		fCalled.addCallObserver(new CallObserver() {
			public void callChangedEvent(CallEv[] anEventArr) {
				plain.add(anEventArr[0]);
			}
		});
		ring();
		// The switch itself has 102 pick up the call that is ringing at 101.
		assertTrue(fSwitch.pickup("101", "102"));
		ExtendedCallControlCallPickedUpEvent pickedUp = (ExtendedCallControlCallPickedUpEvent) fCalledEvents.await(ExtendedCallControlCallPickedUpEvent.class);
		// The pickup event names the new destination, 102.
		assertEquals("102", pickedUp.getNewDestination());
		fCalledEvents.await(CallInvalidEv.class);
		plain.await(CallInvalidEv.class);
		// getNames returns simple class names, so this shows the extended event never reached the
		// plain observer's recorded events.
		assertFalse(plain.getNames().contains("ExtendedCallControlCallPickedUpEvent"));
		// The caller ends up talking to 102, and its far connection stays connected.
		fCallerEvents.await(CallCtlTermConnTalkingEv.class, 2);
		assertEquals(Connection.CONNECTED, fConnections[1].getState());
	}
}
