package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.AbstractCallEventBase;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.MethodNotSupportedException;
import javax.telephony.callcenter.events.CallCentCallAppDataEv;

/**
 * The application data of a call changed. Built on a fresh queue, so it belongs to no meta event.
 * Not fired on construction: the call calls dispatchEvent.
 */
public class CallCenterCallApplicationDataEvent extends AbstractCallEventBase implements CallCentCallAppDataEv {

    public CallCenterCallApplicationDataEvent(CallImpl aCall) {
        super(aCall, CallCentCallAppDataEv.ID, "normal", new JTAPIEventQueue(aCall));
    }

    /**
     * Read from the call at each request; null if the call gives none.
     */
    public Object getApplicationData() {
        try {
            return ((CallImpl) getCall()).getApplicationData();
        } catch (MethodNotSupportedException ex) {
            return null;
        }
    }

    public void dispatchEvent() {
        super.dispatchEvent();
    }

}
