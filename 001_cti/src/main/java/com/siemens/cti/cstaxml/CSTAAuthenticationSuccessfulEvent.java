package com.siemens.cti.cstaxml;

/**
 * Event indicating that connecting with the CSTA server went ok
 */
public class CSTAAuthenticationSuccessfulEvent extends CSTAEvent {

	/**
	 * The source is the CSTABean that published this event.
	 */
	public CSTAAuthenticationSuccessfulEvent(Object aSource) {
		super(aSource);
	}
	
}
