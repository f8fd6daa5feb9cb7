/*
 * The checked base exception, so callers can catch any CSTA failure at once; the message is
 * optional.
 */
package com.siemens.cti.cstaxml;

public class CSTAException extends Exception {
	
	public CSTAException() {
	}
	
	public CSTAException(String aMessage) {
		super(aMessage);
	}
}
