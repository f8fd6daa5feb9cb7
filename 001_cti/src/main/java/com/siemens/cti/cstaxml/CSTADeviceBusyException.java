/*
 * A checked exception carrying the busy device's dialable number, fixed at construction and
 * returned unchanged.
 */
package com.siemens.cti.cstaxml;

public class CSTADeviceBusyException extends CSTAException {

	private String fDeviceDialableNumber;

	public CSTADeviceBusyException(String aDeviceDialableNumber) {
		fDeviceDialableNumber = aDeviceDialableNumber;
	}

	public String getDeviceDialableNumber() {
		return fDeviceDialableNumber;
	}

}
