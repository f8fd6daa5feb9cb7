package com.siemens.cti.cstajtapi.events.call;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.AbstractCallEventBase;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.events.CallActiveEv;

/**
 * The call became active; the constructor fires the event itself.
 */
public class CallActiveEvent extends AbstractCallEventBase implements CallActiveEv {

    public CallActiveEvent(CallImpl aCall, String aCause, JTAPIEventQueue anEventQueue) {
        super(aCall, CallActiveEv.ID, aCause, anEventQueue);
        fireEvent();
    }

    /**
     * Calls the call's dispatching call listener first, then the base dispatch.
     */
    protected void dispatchEvent() {
        ((CallImpl) getCall()).getDispatchingCallListener().callActive(this);
        super.dispatchEvent();
    }

}
