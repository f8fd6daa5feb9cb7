/*
 * Holds and unholds a talking call between 200 and 201. It checks that holding changes only the
 * call control state and that the far side keeps talking. It also checks that hold is refused
 * while ringing and unhold is refused while talking.
 */
package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import javax.telephony.InvalidStateException;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlTermConnHeldEv;
import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;

import org.junit.Test;

public class HoldTest extends CallControlTestCase {

	@Test
	public void holdAndUnhold() throws Exception {
		// tc(ring()) is caller 200's terminal connection, taken from the call's first connection.
		CallControlTerminalConnection tc = tc(ring());
		answer(1);
		tc.hold();
		fEvents[0].await(CallCtlTermConnHeldEv.class, tc);
		assertEquals(CallControlTerminalConnection.HELD, tc.getCallControlState());
		// Held is a call control state; the core state of the terminal connection stays ACTIVE.
		assertEquals(TerminalConnection.ACTIVE, tc.getState());
		assertEquals(CallControlTerminalConnection.TALKING, tc(1).getCallControlState());
		// Cleared so that the await below cannot match the talking event recorded before the hold.
		fEvents[0].clear();
		tc.unhold();
		fEvents[0].await(CallCtlTermConnTalkingEv.class, tc);
		assertEquals(CallControlTerminalConnection.TALKING, tc.getCallControlState());
	}

	@Test
	public void holdNeedsTalkingAndUnholdHeld() throws Exception {
		ring();
		try {
			tc(1).hold();
			fail("hold while ringing");
		} catch (InvalidStateException expected) {
		}
		answer(1);
		try {
			tc(1).unhold();
			fail("unhold while talking");
		} catch (InvalidStateException expected) {
		}
	}
}
