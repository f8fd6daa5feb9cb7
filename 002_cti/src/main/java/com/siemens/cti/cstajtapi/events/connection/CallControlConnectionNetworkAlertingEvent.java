/*
 * Call-control network-alerting event for one connection; it only fixes the ID at 209 and inherits
 * construction, storage and immediate firing.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnNetworkAlertingEv;

public class CallControlConnectionNetworkAlertingEvent
	extends AbstractConnectionCallControlEvent
	implements CallCtlConnNetworkAlertingEv {
		
	public CallControlConnectionNetworkAlertingEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {
			
		// The same connection is used both to find the owning call and as the stored connection.
		super(aConnection, 209, aCause, anEventQueue);
	}
}
