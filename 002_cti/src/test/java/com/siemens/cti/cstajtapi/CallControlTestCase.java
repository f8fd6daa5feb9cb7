package com.siemens.cti.cstajtapi;

import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.events.CallCtlTermConnRingingEv;
import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;

import org.junit.Before;

/**
 * Devices 200, 201 and 202 (index 0 to 2) monitored through their terminals, each with a recorder
 * as call observer, and the steps of a call between them.
 */
public abstract class CallControlTestCase extends SwitchTestCase {

	protected Terminal[] fTerminals = new Terminal[3];
	protected EventRecorder[] fEvents = new EventRecorder[3];

	@Before
	public void monitorDevices() throws Exception {
		for (int i = 0; i < 3; i++) {
			fTerminals[i] = fProvider.getTerminal("20" + i);
			fEvents[i] = new EventRecorder();
			fTerminals[i].addCallObserver(fEvents[i]);
		}
	}

	/**
	 * Calls 201 from 200 and returns the call once 201 rings.
	 */
	protected CallControlCall ring() throws Exception {
		Call call = fProvider.createCall();
		call.connect(fTerminals[0], fProvider.getAddress("200"), "201");
		awaitRinging(1);
		return (CallControlCall) call;
	}

	/**
	 * Waits until the device rings and its call shows the caller talking, the last step of the
	 * device's DeliveredEvent.
	 */
	protected void awaitRinging(int aDevice) throws Exception {
		fEvents[aDevice].await(CallCtlTermConnRingingEv.class);
		Connection caller = tc(aDevice).getConnection().getCall().getConnections()[1];
		fEvents[aDevice].await(CallCtlTermConnTalkingEv.class, caller.getTerminalConnections()[0]);
	}

	/**
	 * Answers the ringing call at the device and waits until it talks.
	 */
	protected void answer(int aDevice) throws Exception {
		CallControlTerminalConnection tc = tc(aDevice);
		tc.answer();
		fEvents[aDevice].await(CallCtlTermConnTalkingEv.class, tc);
	}

	/**
	 * The terminal connection of the device's only call.
	 */
	protected CallControlTerminalConnection tc(int aDevice) {
		return (CallControlTerminalConnection) fTerminals[aDevice].getTerminalConnections()[0];
	}

	/**
	 * The terminal connection of the device's own connection, the first of the call.
	 */
	protected static CallControlTerminalConnection tc(Call aCall) {
		return (CallControlTerminalConnection) aCall.getConnections()[0].getTerminalConnections()[0];
	}

	/**
	 * The call's connections in order as number and state, e.g. "201 connected, 202 alerting".
	 */
	protected static String parties(Call aCall) {
		Connection[] conns = aCall.getConnections();
		StringBuffer parties = new StringBuffer();
		for (int i = 0; i < conns.length; i++) {
			int state = conns[i].getState();
			parties.append(i == 0 ? "" : ", ").append(conns[i].getAddress().getName()).append(state == Connection.CONNECTED
				? " connected" : state == Connection.ALERTING ? " alerting" : " " + state);
		}
		return parties.toString();
	}

	/**
	 * The parties of the device's only call.
	 */
	protected String parties(int aDevice) {
		return parties(tc(aDevice).getConnection().getCall());
	}
}
