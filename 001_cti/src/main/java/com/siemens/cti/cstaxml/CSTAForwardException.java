/*
 * Wraps another exception as its reason, reachable through getReason rather than through
 * Throwable's cause chain.
 */
package com.siemens.cti.cstaxml;

public class CSTAForwardException extends CSTAException {
	
	private Exception fReason;
	
	public CSTAForwardException(Exception aReason) {
		fReason = aReason;
	}
	
	public Exception getReason() {
		return fReason;
	}
	
}
