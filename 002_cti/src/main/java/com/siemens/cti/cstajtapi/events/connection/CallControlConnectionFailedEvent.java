/*
 * Call-control failed event for one connection, carrying ID 207; the superclass constructor fires
 * it immediately.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnFailedEv;

public class CallControlConnectionFailedEvent
	extends AbstractConnectionCallControlEvent
	implements CallCtlConnFailedEv {

	public CallControlConnectionFailedEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {
			
		// There is no override of dispatch, so handling follows the parent class unchanged.
		super(aConnection, 207, aCause, anEventQueue);
	}
}
