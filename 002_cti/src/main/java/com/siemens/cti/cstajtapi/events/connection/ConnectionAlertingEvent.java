/*
 * Core alerting event for a connection, with ID 104. When dispatched, it first calls
 * connectionAlerting on the call's dispatching terminal-connection listener. It then continues
 * with the parent dispatch.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.ConnectionListener;
import javax.telephony.events.ConnAlertingEv;

public class ConnectionAlertingEvent extends AbstractConnectionEvent 
	implements ConnAlertingEv {
		
	public ConnectionAlertingEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		super(aConnection, 104, aCause, anEventQueue);
	}

	/**
	 * The alerting callback runs before the base dispatch. A null listener throws first.
	 */
	protected void dispatchEvent() {
		CallImpl aCall = (CallImpl)getCall();
		// Fetched fresh on each dispatch rather than stored, so the callback goes to whichever
		// listener the call holds at that moment.
		ConnectionListener aListener = aCall.getDispatchingTerminalConnectionListener();
		
		aListener.connectionAlerting(this);
		// Reached only if connectionAlerting returns normally; any exception from the listener
		// skips the base dispatch.
		super.dispatchEvent();
	}
}
