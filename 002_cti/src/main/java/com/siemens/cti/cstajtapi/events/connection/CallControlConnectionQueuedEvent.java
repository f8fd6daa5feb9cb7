/*
 * Call-control queued event for a connection, using ID 212; it adds a queue-count getter that
 * ignores any real queue state.
 */
package com.siemens.cti.cstajtapi.events.connection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnQueuedEv;

public class CallControlConnectionQueuedEvent
	extends AbstractConnectionCallControlEvent
	implements CallCtlConnQueuedEv {

	public CallControlConnectionQueuedEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue) {

		// Fired inside this call, before getNumberInQueue can be called on the new object.
		super(aConnection, 212, aCause, anEventQueue);
	}

	// Always reports a single queued entry.
	public int getNumberInQueue() {
		return 1;
	}

}
