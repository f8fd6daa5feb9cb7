package com.siemens.cti.cstaxml;

/**
 * Event indicating that the pbx-cti connection was lost
 */
public class CSTAConnectionLostEvent extends CSTAEvent {

	/**
	 * Published by CSTABean when its adaptor reports a lost connection.
	 */
	public CSTAConnectionLostEvent(Object aSource) {
		super(aSource);
	}
	
}
