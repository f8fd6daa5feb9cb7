/*
 * A single callback that CSTABean calls for every published event, in registration order.
 */
package com.siemens.cti.cstaxml;

import java.util.EventListener;

public interface CSTAEventListener extends EventListener {
	
	public void eventOccurred(CSTAEvent anEvent);
	
}
