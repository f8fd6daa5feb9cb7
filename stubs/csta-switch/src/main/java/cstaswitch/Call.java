/*
 * Stand-in for the telephone switch's CSTA XML server: one call of its call model.
 */
package cstaswitch;

import java.util.Hashtable;
import java.util.Vector;

/**
 * A call of the switch: its parties (device numbers, in the order they joined) with the state of
 * each party's connection as an ECMA-323 localConnectionInfo value, and the devices its events
 * report. A connection is identified by the call ID and the device number.
 */
class Call {

	String fID;

	Vector fDevices = new Vector();

	private Hashtable fStates = new Hashtable();

	String fCalling;

	String fCalled;

	/**
	 * The device the call last left by deflection, pickup or single-step transfer; null before.
	 */
	String fLastRedirection;

	/**
	 * Set by AssociateData and carried by every later event of the call.
	 */
	String fCorrelatorData;

	Call(String anID, String aCalling, String aCalled) {
		fID = anID;
		fCalling = aCalling;
		fCalled = aCalled;
	}

	/**
	 * "null" for a device that is not a party.
	 */
	String state(String aDevice) {
		String state = (String) fStates.get(aDevice);
		return state == null ? "null" : state;
	}

	/**
	 * Adds the device as the last party if it is not one yet.
	 */
	void set(String aDevice, String aState) {
		if (!fDevices.contains(aDevice)) {
			fDevices.addElement(aDevice);
		}
		fStates.put(aDevice, aState);
	}

	void remove(String aDevice) {
		fDevices.removeElement(aDevice);
		fStates.remove(aDevice);
	}

	/**
	 * The first party other than the device: the far end that a party joining the call sees.
	 */
	String other(String aDevice) {
		for (int i = 0; i < fDevices.size(); i++) {
			if (!fDevices.elementAt(i).equals(aDevice)) {
				return (String) fDevices.elementAt(i);
			}
		}
		return aDevice;
	}

	/**
	 * The body of a connection element: callID and deviceID.
	 */
	String cid(String aDevice) {
		return "<callID>" + fID + "</callID><deviceID>" + aDevice + "</deviceID>";
	}

	/**
	 * callingDevice, calledDevice and lastRedirectionDevice as call events carry them.
	 */
	String route() {
		return CallModel.sd("callingDevice", fCalling) + CallModel.sd("calledDevice", fCalled) + "<lastRedirectionDevice>"
			+ (fLastRedirection == null ? "<notRequired/>" : "<numberDialed>" + fLastRedirection + "</numberDialed>")
			+ "</lastRedirectionDevice>";
	}

	/**
	 * The end of every call event: the receiving device's localConnectionInfo, correlatorData and
	 * cause.
	 */
	String tail(String aDevice, String aCause) {
		return "<localConnectionInfo>" + state(aDevice) + "</localConnectionInfo>" + CallModel.el("correlatorData", fCorrelatorData)
			+ "<cause>" + aCause + "</cause>";
	}
}
