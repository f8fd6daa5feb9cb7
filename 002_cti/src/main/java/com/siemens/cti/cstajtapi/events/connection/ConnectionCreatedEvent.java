/*
 * Core created event for a connection, with ID 106. Its dispatch calls connectionCreated on the
 * call's current dispatching terminal-connection listener. Only then does it run the parent's
 * dispatch.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.ConnectionListener;
import javax.telephony.events.ConnCreatedEv;

public class ConnectionCreatedEvent extends AbstractConnectionEvent 
	implements ConnCreatedEv {

	public ConnectionCreatedEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		super(aConnection, 106, aCause, anEventQueue);
	}

	/**
	 * The created callback runs before the base dispatch. A null listener throws first.
	 */
	protected void dispatchEvent() {
		CallImpl aCall = (CallImpl)getCall();
		// Looked up through the CallImpl on every dispatch; nothing is cached in the event.
		ConnectionListener aListener = aCall.getDispatchingTerminalConnectionListener();
		
		aListener.connectionCreated(this);
		// Ordering matters: the listener sees the event before the base dispatch, and an exception
		// there stops this step.
		super.dispatchEvent();
	}

}
