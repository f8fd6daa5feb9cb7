/*
 * Core failed event for a connection, with ID 108. On dispatch it reports connectionFailed to the
 * call's dispatching terminal-connection listener. It then falls through to the base class
 * dispatch.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.ConnectionListener;
import javax.telephony.events.ConnFailedEv;

public class ConnectionFailedEvent extends AbstractConnectionEvent 
	implements ConnFailedEv {
	
	public ConnectionFailedEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		super(aConnection, 108, aCause, anEventQueue);
	}

	/**
	 * The failed callback runs before the base dispatch. A null listener throws first.
	 */
	protected void dispatchEvent() {
		CallImpl aCall = (CallImpl)getCall();
		// Obtained from the call each time dispatch runs, so the event does not keep a listener of
		// its own.
		ConnectionListener aListener = aCall.getDispatchingTerminalConnectionListener();
		
		aListener.connectionFailed(this);
		// If connectionFailed throws, control leaves before this line and the parent dispatch is
		// not performed.
		super.dispatchEvent();
	}

}
