package com.siemens.cti.cstajtapi.events.call;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.AbstractCallEventBase;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.events.CallObservationEndedEv;

/**
 * Last event for a removed call observer or listener. It is not fired: the call hands it to the
 * removed handler only. Built on a fresh queue, it has meta code 136 and no meta event.
 */
public class CallEventTransmissionEndedEvent extends AbstractCallEventBase implements CallObservationEndedEv {

    public CallEventTransmissionEndedEvent(CallImpl aCall, JTAPIEventQueue anEventQueue) {
        super(aCall, CallObservationEndedEv.ID, "normal", anEventQueue);
    }

}
