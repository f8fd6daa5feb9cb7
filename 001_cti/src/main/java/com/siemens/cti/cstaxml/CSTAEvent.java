/*
 * The abstract root of the bean's events; CSTABean passes itself as the source.
 */
package com.siemens.cti.cstaxml;

import java.util.EventObject;

public abstract class CSTAEvent extends EventObject {
	
	public CSTAEvent(Object aSource) {
		super(aSource);
	}
	
}
