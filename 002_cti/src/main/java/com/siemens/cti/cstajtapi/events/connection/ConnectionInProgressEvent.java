/*
 * Core in-progress event for a connection, with ID 109. Dispatch first calls connectionInProgress
 * on the call's dispatching terminal-connection listener. It then completes through the parent
 * dispatch.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.ConnectionListener;
import javax.telephony.events.ConnInProgressEv;

public class ConnectionInProgressEvent extends AbstractConnectionEvent
	implements ConnInProgressEv{	

	public ConnectionInProgressEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		super(aConnection, 109, aCause, anEventQueue);
	}
	
	/**
	 * The in-progress callback runs before the base dispatch. A null listener throws first.
	 */
	protected void dispatchEvent() {
		CallImpl aCall = (CallImpl)getCall();
		// The listener comes from the call at dispatch time; replacing it on the call changes who
		// receives later events.
		ConnectionListener aListener = aCall.getDispatchingTerminalConnectionListener();
		
		aListener.connectionInProgress(this);
		// Executes after the listener callback, so an exception thrown by connectionInProgress
		// prevents the base dispatch.
		super.dispatchEvent();
	}
}
