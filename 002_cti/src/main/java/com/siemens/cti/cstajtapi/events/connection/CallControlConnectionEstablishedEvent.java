/*
 * Call-control established event for a connection; it sets ID 206 and relies entirely on the
 * parent for storage and firing.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnEstablishedEv;

public class CallControlConnectionEstablishedEvent extends AbstractConnectionCallControlEvent
	implements CallCtlConnEstablishedEv {

	public CallControlConnectionEstablishedEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		// The cause string is passed through unchanged to the base class.
		super(aConnection, 206, aCause, anEventQueue);
	}

}
