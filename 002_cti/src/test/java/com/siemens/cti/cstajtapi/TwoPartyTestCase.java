package com.siemens.cti.cstajtapi;

import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;

import org.junit.Before;

/**
 * Terminals 100 and 101 on the provider, each with a call observer, and a call from 100 to 101 on
 * request.
 */
public abstract class TwoPartyTestCase extends SwitchTestCase {

	protected Terminal fCaller;
	protected Terminal fCalled;
	protected EventRecorder fCallerEvents = new EventRecorder();
	protected EventRecorder fCalledEvents = new EventRecorder();
	protected Call fCall;
	/** The caller's connections as connect returned them: its own, then 101's. */
	protected Connection[] fConnections;

	@Before
	public void observeParties() throws Exception {
		fCaller = fProvider.getTerminal("100");
		fCalled = fProvider.getTerminal("101");
		fCaller.addCallObserver(fCallerEvents);
		fCalled.addCallObserver(fCalledEvents);
	}

	/**
	 * 100 calls 101; returns 101's terminal connection once 101 has the whole ringing call, which
	 * ends with the caller's side talking.
	 */
	protected CallControlTerminalConnection ring() throws Exception {
		fCall = fProvider.createCall();
		fConnections = fCall.connect(fCaller, fProvider.getAddress("100"), "101");
		fCalledEvents.await(CallCtlTermConnTalkingEv.class);
		return (CallControlTerminalConnection) fCalled.getTerminalConnections()[0];
	}

	/**
	 * As ring, then 101 answers; returns once both sides talk.
	 */
	protected CallControlTerminalConnection talk() throws Exception {
		CallControlTerminalConnection called = ring();
		called.answer();
		fCalledEvents.await(CallCtlTermConnTalkingEv.class, 2);
		fCallerEvents.await(CallCtlTermConnTalkingEv.class, 2);
		return called;
	}
}
