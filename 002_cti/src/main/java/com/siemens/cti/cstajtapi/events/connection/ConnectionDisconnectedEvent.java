/*
 * Core disconnected event for a connection, with ID 107. Dispatch sends connectionDisconnected to
 * the call's dispatching terminal-connection listener. It then performs the inherited dispatch.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.ConnectionListener;
import javax.telephony.events.ConnDisconnectedEv;

public class ConnectionDisconnectedEvent
	extends AbstractConnectionEvent
 implements ConnDisconnectedEv {

	public ConnectionDisconnectedEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		super(aConnection, 107, aCause, anEventQueue);
	}

	/**
	 * The disconnected callback runs before the base dispatch. A null listener throws first.
	 */
	protected void dispatchEvent() {
		CallImpl aCall = (CallImpl)getCall();
		// Whatever listener the call reports when dispatch runs receives the callback; the event
		// itself holds no listener reference.
		ConnectionListener aListener = aCall.getDispatchingTerminalConnectionListener();
		
		aListener.connectionDisconnected(this);
		// Runs second, and only when connectionDisconnected completes without throwing.
		super.dispatchEvent();
	}
}
