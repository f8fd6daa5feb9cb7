package com.siemens.cti.cstajtapi.extensions.events;

import javax.telephony.AddressEvent;
import javax.telephony.events.AddrEv;

/**
 * Address event of the extensions; delivered only to ExtendedAddressObservers.
 */
public interface ExtendedAddressEvent extends AddrEv, AddressEvent {

}
