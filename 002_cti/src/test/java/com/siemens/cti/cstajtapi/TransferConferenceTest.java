package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.siemens.cti.cstajtapi.extensions.ExtendedCallControlCall;
import com.siemens.cti.cstaxml.CSTATelephonyService;

import javax.telephony.Call;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.capabilities.CallControlCallCapabilities;
import javax.telephony.callcontrol.events.CallCtlConnEstablishedEv;
import javax.telephony.events.CallInvalidEv;

import org.junit.Test;

public class TransferConferenceTest extends CallControlTestCase {

	/**
	 * 200 talks to 201 on the first call and consults 202 on the second, which rings.
	 */
	private CallControlCall[] consult() throws Exception {
		CallControlCall call = ring();
		answer(1);
		CallControlCall consultation = (CallControlCall) fProvider.createCall();
		// Consulting from the talking terminal connection puts it on hold first, as the assertion
		// below checks.
		consultation.consult(tc(call), "202");
		awaitRinging(2);
		assertEquals(CallControlTerminalConnection.HELD, tc(call).getCallControlState());
		assertEquals("200 connected, 202 alerting", parties(consultation));
		// Clearing 201's events lets awaitJoined wait only for the established event that the
		// later join sends.
		fEvents[1].clear();
		return new CallControlCall[] { call, consultation };
	}

	/**
	 * Waits until 201 and 202 have taken in the new party of their call.
	 */
	private void awaitJoined() throws Exception {
		fEvents[1].await(CallCtlConnEstablishedEv.class);
		fEvents[2].await(CallCtlConnEstablishedEv.class);
	}

	@Test
	public void consultThenTransfer() throws Exception {
		CallControlCall[] calls = consult();
		answer(2);
		// Only the active consultation call can transfer the held call; the other direction is
		// refused.
		assertTrue(((CallControlCallCapabilities) calls[1].getCallCapabilities(null, null)).canTransfer(calls[0]));
		assertFalse(((CallControlCallCapabilities) calls[0].getCallCapabilities(null, null)).canTransfer(calls[1]));
		// 202 already reported established when it answered; clearing its events makes awaitJoined
		// wait for the join's event.
		fEvents[2].clear();
		calls[1].transfer(calls[0]);
		awaitJoined();
		// 200 left both calls by transferring, so neither of 200's call objects stays valid.
		assertEquals(Call.INVALID, calls[0].getState());
		assertEquals(Call.INVALID, calls[1].getState());
		assertEquals("201 connected, 202 connected", parties(1));
		assertEquals("202 connected, 201 connected", parties(2));
	}

	@Test
	public void consultThenConference() throws Exception {
		CallControlCall[] calls = consult();
		answer(2);
		fEvents[2].clear();
		calls[1].conference(calls[0]);
		awaitJoined();
		assertEquals(Call.INVALID, calls[0].getState());
		// The consultation call now has all three parties, while the held call has ended.
		assertEquals("200 connected, 201 connected, 202 connected", parties(calls[1]));
		assertEquals("201 connected, 200 connected, 202 connected", parties(1));
		assertEquals("202 connected, 200 connected, 201 connected", parties(2));
	}

	@Test
	public void blindTransferWhileTheConsultedPartyRings() throws Exception {
		CallControlCall[] calls = consult();
		fEvents[2].clear();
		((ExtendedCallControlCall) calls[1]).blindTransfer(calls[0]);
		awaitJoined();
		assertEquals(Call.INVALID, calls[0].getState());
		assertEquals(Call.INVALID, calls[1].getState());
		// The switch's join copies each party's state, so the transfer does not answer 202, which
		// still rings after both of 200's calls end.
		assertEquals(CallControlTerminalConnection.RINGING, tc(2).getCallControlState());
		answer(2);
		assertEquals("201 connected, 202 connected", parties(1));
		assertEquals("202 connected, 201 connected", parties(2));
	}

	@Test
	public void singleStepTransfer() throws Exception {
		CallControlCall call = ring();
		answer(1);
		// A single-step transfer returns null here and drops 200 from the call at once, before 202
		// rings.
		assertNull(call.transfer("202"));
		assertEquals(Call.INVALID, call.getState());
		awaitRinging(2);
		answer(2);
		assertEquals("201 connected, 202 connected", parties(1));
		assertEquals("202 connected, 201 connected", parties(2));
	}

	/**
	 * 203 holds a call to 201 before it is monitored, consults 202 and transfers at the phone (here a
	 * second CSTA link): 203 knows only the consultation call, which ends.
	 */
	@Test
	public void transferOfACallHeldBeforeMonitoringEndsTheKnownCall() throws Exception {
		// A second link to the same switch acts as the phone; all links share one call model, so
		// the provider's monitors see the calls made on this link.
		CSTATelephonyService link = new CSTATelephonyService(connectString());
		try {
			String held = link.makeCall("203", null, "201", null).getConnectionCallID();
			awaitRinging(1);
			answer(1);
			link.holdCall(held, "203", null);
			EventRecorder events = new EventRecorder();
			fProvider.getTerminal("203").addCallObserver(events);
			String consultation = link.consultationCall(held, "203", null, "202").getConnectionCallID();
			awaitRinging(2);
			link.transferCall(held, "203", null, consultation, "203", null);
			events.await(CallInvalidEv.class);
			// Once 203 has left the call, it has no terminal connections at all.
			assertNull(fProvider.getTerminal("203").getTerminalConnections());
		} finally {
			link.stopConnection();
		}
	}

	@Test
	public void refusedConsultOrTransferLeavesTheCall() throws Exception {
		CallControlCall call = ring();
		CallControlCall consultation = (CallControlCall) fProvider.createCall();
		try {
			consultation.consult(tc(1), "202");
			fail("consult from a ringing terminal connection");
		} catch (InvalidStateException expected) {
		}
		answer(1);
		try {
			consultation.consult(tc(call), "abc");
			fail("consult to an invalid number");
		} catch (InvalidPartyException expected) {
		}
		// The failed consult leaves the new call unstarted.
		assertEquals(Call.INVALID, consultation.getState());
		try {
			call.transfer("abc");
			fail("transfer to an invalid number");
		} catch (MethodNotSupportedException expected) {
		}
		// Neither refusal touched the original call: 200 still talks to 201.
		assertEquals(Call.ACTIVE, call.getState());
		assertEquals(CallControlTerminalConnection.TALKING, tc(call).getCallControlState());
	}

	@Test(expected = InvalidStateException.class)
	public void transferNeedsThisCallTalkingAndTheOtherHeld() throws Exception {
		CallControlCall[] calls = consult();
		// calls[0] is the held call and 202 still rings, so transferring from it is refused.
		calls[0].transfer(calls[1]);
	}
}
