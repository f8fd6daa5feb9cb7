/*
 * Checks that application data set on the caller's call reaches the switch and comes back as an
 * application data event on the caller's side. It also checks that the called party's call has no
 * data until it answers, and then has the same value.
 */
package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import javax.telephony.callcenter.CallCenterCall;
import javax.telephony.callcenter.events.CallCentCallAppDataEv;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;

import org.junit.Test;

public class ApplicationDataTest extends TwoPartyTestCase {

	@Test
	public void applicationDataGoesToTheSwitchAndComesBackOnTheCallsEvents() throws Exception {
		CallControlTerminalConnection called = ring();
		CallCenterCall call = (CallCenterCall) fCall;
		call.setApplicationData("order 4711");
		// The event is awaited before the getter is read, so the value below is checked only after
		// the switch has echoed the data back.
		assertEquals("order 4711", ((CallCentCallAppDataEv) fCallerEvents.await(CallCentCallAppDataEv.class)).getApplicationData());
		assertEquals("order 4711", call.getApplicationData());
		CallCenterCall calledCall = (CallCenterCall) called.getConnection().getCall();
		// Before the answer, the called side's own call object holds null, not an empty value.
		assertNull(calledCall.getApplicationData());
		// the answer's EstablishedEvent carries the data to 101 as correlatorData
		called.answer();
		// Waits for the second talking event at the called side, so the answer has been processed
		// before the data is read.
		fCalledEvents.await(CallCtlTermConnTalkingEv.class, 2);
		assertEquals("order 4711", calledCall.getApplicationData());
	}
}
