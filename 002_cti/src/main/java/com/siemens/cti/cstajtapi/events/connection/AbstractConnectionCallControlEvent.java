/*
 * Represents a call-control event tied to one connection. The constructor looks up the
 * connection's call and passes it to the shared base with the ID, cause and queue. It keeps the
 * connection for getConnection, then calls fireEvent, so building the event is enough.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.AbstractCallControlEvent;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnEv;

public class AbstractConnectionCallControlEvent extends AbstractCallControlEvent
	implements CallCtlConnEv {
		
	private Connection fConnection;

	public AbstractConnectionCallControlEvent(
		Connection aConnection,
		int anID,
		String aCause,
		JTAPIEventQueue anEventQueue) {
		
		// The connection's call must be a CallImpl, or this cast throws ClassCastException; a null
		// connection throws NullPointerException here.
		super((CallImpl)aConnection.getCall() , anID, aCause, anEventQueue);
		fConnection = aConnection;
		// Runs after the field is set, so getConnection already answers if the event is handled
		// while still being built.
		fireEvent();
	}

	public Connection getConnection() {
		return fConnection;
	}

}
