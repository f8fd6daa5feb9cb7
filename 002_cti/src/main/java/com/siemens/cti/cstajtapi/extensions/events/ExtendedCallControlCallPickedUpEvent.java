package com.siemens.cti.cstajtapi.extensions.events;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.AbstractCallControlEvent;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.Connection;
import javax.telephony.callcontrol.events.CallCtlConnEv;

/**
 * The call at the connection was picked up at another destination; the constructor fires the
 * event itself.
 */
public class ExtendedCallControlCallPickedUpEvent extends AbstractCallControlEvent
	implements ExtendedCallControlCallEvent, CallCtlConnEv {

	public static final int ID = 1004;

	private Connection fConnection;
	private String fNewDestination;

	public ExtendedCallControlCallPickedUpEvent(
		Connection aConnection,
		String aCause,
		JTAPIEventQueue anEventQueue,
		String aNewDestination) {

		super((CallImpl)aConnection.getCall(), ID, aCause, anEventQueue);
		// Both must be set before fireEvent so they are not null while the event fires.
		fConnection = aConnection;
		fNewDestination = aNewDestination;
		fireEvent();
	}

	public Connection getConnection() {
		return fConnection;
	}

	/**
	 * The device that picked up the call, as the switch reported it.
	 */
	public String getNewDestination() {
		return fNewDestination;
	}

}
