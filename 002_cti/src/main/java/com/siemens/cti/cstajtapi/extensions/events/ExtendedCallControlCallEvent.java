package com.siemens.cti.cstajtapi.extensions.events;

import javax.telephony.callcontrol.events.CallCtlCallEv;

/**
 * Call event of the extensions; delivered only to ExtendedCallControlCallObservers.
 */
public interface ExtendedCallControlCallEvent extends CallCtlCallEv {

}
