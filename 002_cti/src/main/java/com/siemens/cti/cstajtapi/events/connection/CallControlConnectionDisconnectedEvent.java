/*
 * Call-control disconnected event for one connection, distinguished only by ID 205 and fired from
 * inside the inherited constructor.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnDisconnectedEv;

public class CallControlConnectionDisconnectedEvent extends AbstractConnectionCallControlEvent
	implements CallCtlConnDisconnectedEv {

	public CallControlConnectionDisconnectedEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		// Nothing runs after this call; the event has already been fired when it returns.
		super(aConnection, 205, aCause, anEventQueue);
	}
}
