/*
 * Call-control alerting event for a connection; it adds nothing but the fixed ID 203, and the
 * inherited constructor fires it.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnAlertingEv;

public class CallControlConnectionAlertingEvent extends AbstractConnectionCallControlEvent
	implements CallCtlConnAlertingEv {
				
	public CallControlConnectionAlertingEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		// The caller supplies only the connection, cause and queue; the ID is fixed here.
		super(aConnection, 203, aCause, anEventQueue);
	}
}
