package com.siemens.cti.cstajtapi.events.call;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.AbstractCallEventBase;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.events.CallInvalidEv;

/**
 * The call became invalid; the constructor fires the event itself.
 */
public class CallInvalidEvent extends AbstractCallEventBase implements CallInvalidEv {

    public CallInvalidEvent(CallImpl aCall, String aCause, JTAPIEventQueue anEventQueue) {
        super(aCall, CallInvalidEv.ID, aCause, anEventQueue);
        fireEvent();
    }

    /**
     * Calls the call's dispatching call listener first, then the base dispatch.
     */
    protected void dispatchEvent() {
        ((CallImpl) getCall()).getDispatchingCallListener().callInvalid(this);
        super.dispatchEvent();
    }

}
