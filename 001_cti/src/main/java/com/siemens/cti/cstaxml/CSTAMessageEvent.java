/*
 * An event carrying one received message; CSTABean publishes it for messages that answer no
 * waiting request.
 */
package com.siemens.cti.cstaxml;

public class CSTAMessageEvent extends CSTAEvent {

	private CSTAXMLMessage fMsg = null;

	public CSTAMessageEvent(Object aSource, CSTAXMLMessage aMessage) {
		
		super(aSource);

		this.fMsg = aMessage;
		
	}
	
	public CSTAXMLMessage getMessage() {
		return this.fMsg;
	}
	
}
