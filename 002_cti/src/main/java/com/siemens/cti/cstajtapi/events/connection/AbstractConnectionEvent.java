/*
 * Abstract base for core connection events, built and fired in one step. The constructor passes
 * the connection's call, the ID, the cause and the queue to the base. It stores the connection and
 * then calls fireEvent, so subclasses need no separate fire call.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.AbstractCallEventBase;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.ConnectionEvent;
import javax.telephony.events.ConnEv;

public abstract class AbstractConnectionEvent extends AbstractCallEventBase 
	implements ConnectionEvent, ConnEv{

	private Connection fConnection;

	public AbstractConnectionEvent(
		Connection aConnection,
		int anID,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		// Requires a non-null connection whose call is a CallImpl; otherwise this line throws
		// before anything is stored or fired.
		super((CallImpl)aConnection.getCall(), anID, aCause, anEventQueue);
		fConnection = aConnection;
		// Fired only once the connection is stored, so dispatch code reaching getConnection sees
		// it set.
		fireEvent();
	}

	public Connection getConnection() {
		return fConnection;
	}

}
