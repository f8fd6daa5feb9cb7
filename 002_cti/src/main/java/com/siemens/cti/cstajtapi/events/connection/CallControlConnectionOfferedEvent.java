/*
 * Call-control offered event for one connection, marked with ID 211 and fired as soon as the
 * superclass constructor runs.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnOfferedEv;

public class CallControlConnectionOfferedEvent
	extends AbstractConnectionCallControlEvent
	implements CallCtlConnOfferedEv {

	public CallControlConnectionOfferedEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		// The queue argument is the one the base class uses when firing.
		super(aConnection, 211, aCause, anEventQueue);
	}
}
