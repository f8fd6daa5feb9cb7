/*
 * Call-control initiated event for a connection, using the fixed ID 208; firing happens during the
 * superclass constructor.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnInitiatedEv;

public class CallControlConnectionInitiatedEvent extends AbstractConnectionCallControlEvent 
	implements CallCtlConnInitiatedEv{

	public CallControlConnectionInitiatedEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		// No extra state is kept; the event is complete and already fired once this returns.
		super(aConnection, 208, aCause, anEventQueue);

	}

}
