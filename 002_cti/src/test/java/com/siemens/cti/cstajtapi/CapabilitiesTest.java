/*
 * Checks JTAPI capabilities in two ways. The provider's static capabilities report every call
 * control action as possible. A call's live capabilities and those of its connections change as
 * the call rings, is answered and is held. The test uses the base class's devices: 200 calls 201,
 * and 202 is the consult target.
 */
package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import javax.telephony.Call;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.capabilities.CallControlCallCapabilities;
import javax.telephony.callcontrol.capabilities.CallControlConnectionCapabilities;
import javax.telephony.callcontrol.capabilities.CallControlTerminalConnectionCapabilities;
import javax.telephony.callcontrol.events.CallCtlTermConnHeldEv;

import org.junit.Test;

public class CapabilitiesTest extends CallControlTestCase {

	private static CallControlCallCapabilities caps(Call aCall) throws Exception {
		// Null terminal and null address ask for the call's capabilities without naming any party.
		return (CallControlCallCapabilities) aCall.getCallCapabilities(null, null);
	}

	private static CallControlTerminalConnectionCapabilities caps(CallControlTerminalConnection aTc) {
		return (CallControlTerminalConnectionCapabilities) aTc.getCapabilities();
	}

	@Test
	public void providerCapabilitiesAnswerForAnyState() {
		CallControlCallCapabilities call = (CallControlCallCapabilities) fProvider.getCallCapabilities();
		// Null arguments are passed because these answers do not depend on any call or party.
		assertTrue(call.canConnect() && call.canDrop() && call.canConference() && call.canConsult(null, null)
			&& call.canTransfer((Call) null));
		CallControlConnectionCapabilities conn = (CallControlConnectionCapabilities) fProvider.getConnectionCapabilities();
		assertTrue(conn.canRedirect() && conn.canDisconnect());
		CallControlTerminalConnectionCapabilities tc = (CallControlTerminalConnectionCapabilities) fProvider
			.getTerminalConnectionCapabilities();
		assertTrue(tc.canAnswer() && tc.canHold() && tc.canUnhold());
		assertTrue(fProvider.getAddressCapabilities().isObservable() && fProvider.getTerminalCapabilities().isObservable());
	}

	@Test
	public void liveCapabilitiesFollowTheStates() throws Exception {
		CallControlCall idle = (CallControlCall) fProvider.createCall();
		// A fresh call that is not yet connected may still connect; the same idle call is later
		// used as the consult call.
		assertTrue(caps(idle).canConnect());
		CallControlCall call = ring();
		assertFalse(caps(call).canConnect());
		assertTrue(caps(call).canDrop());
		// This object is captured once while the call rings and is read again after the answer, so
		// it must reflect the connection's current state.
		CallControlConnectionCapabilities atB = (CallControlConnectionCapabilities) tc(1).getConnection().getCapabilities();
		assertTrue(atB.canRedirect());
		assertTrue(caps(tc(1)).canAnswer());
		assertFalse(caps(tc(1)).canHold());
		answer(1);
		assertFalse(atB.canRedirect());
		assertFalse(caps(tc(1)).canAnswer());
		assertTrue(caps(tc(1)).canHold());
		assertFalse(caps(tc(1)).canUnhold());
		// Consulting from 200's talking terminal connection to 202 is allowed while 200 talks and
		// refused once it is held.
		assertTrue(caps(idle).canConsult(tc(call), "202"));
		tc(call).hold();
		// Waits for the held event, so the capability checks below see the new state.
		fEvents[0].await(CallCtlTermConnHeldEv.class);
		assertTrue(caps(tc(call)).canUnhold());
		assertFalse(caps(tc(call)).canHold());
		assertFalse(caps(idle).canConsult(tc(call), "202"));
	}
}
