package com.siemens.cti.cstajtapi.extensions;

import javax.telephony.AddressObserver;

/**
 * Only observers implementing this interface receive ExtendedAddressEvents.
 */
public interface ExtendedAddressObserver extends AddressObserver {

}
