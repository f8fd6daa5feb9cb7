/*
 * Core connected event for a connection, with ID 105. On dispatch it notifies the call's
 * dispatching terminal-connection listener through connectionConnected. After that it hands over
 * to the inherited dispatch.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.ConnectionListener;
import javax.telephony.events.ConnConnectedEv;

public class ConnectionConnectedEvent extends AbstractConnectionEvent 
	implements ConnConnectedEv {

	public ConnectionConnectedEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		super(aConnection, 105, aCause, anEventQueue);
	}

	/**
	 * The connected callback runs before the base dispatch. A null listener throws first.
	 */
	protected void dispatchEvent() {
		CallImpl aCall = (CallImpl)getCall();
		// The listener is read from the call at dispatch time, not at construction, so later
		// changes on the call take effect.
		ConnectionListener aListener = aCall.getDispatchingTerminalConnectionListener();
		
		aListener.connectionConnected(this);
		// Skipped if connectionConnected throws, so the base dispatch depends on the listener
		// callback completing.
		super.dispatchEvent();
	}
}
