/*
 * Call-control network-reached event for a connection; it sets ID 210 and is fired by the
 * inherited constructor.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnNetworkReachedEv;

public class CallControlConnectionNetworkReachedEvent
	extends AbstractConnectionCallControlEvent
	implements CallCtlConnNetworkReachedEv {

	public CallControlConnectionNetworkReachedEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {
			
		// Has the same preconditions as the parent: a non-null connection whose call is a
		// CallImpl.
		super(aConnection, 210, aCause, anEventQueue);
	}

}
