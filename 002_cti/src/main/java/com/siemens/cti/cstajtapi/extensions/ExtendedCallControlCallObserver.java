package com.siemens.cti.cstajtapi.extensions;

import javax.telephony.callcontrol.CallControlCallObserver;

/**
 * Only observers implementing this interface receive ExtendedCallControlCallEvents.
 */
public interface ExtendedCallControlCallObserver extends CallControlCallObserver {

}
