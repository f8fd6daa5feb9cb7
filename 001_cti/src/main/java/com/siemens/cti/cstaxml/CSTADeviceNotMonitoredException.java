/*
 * A checked exception carrying the dialable number of the unmonitored device, fixed at
 * construction and returned unchanged.
 */
package com.siemens.cti.cstaxml;

public class CSTADeviceNotMonitoredException extends CSTAException {
	
	private String fDeviceDialableNumber;
	
	public CSTADeviceNotMonitoredException(String aDeviceDialableNumber) {
		fDeviceDialableNumber = aDeviceDialableNumber;
	}
	
	public String getDeviceDialableNumber() {
		return fDeviceDialableNumber;
	}
	
}
