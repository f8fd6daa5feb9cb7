/*
 * Core event for a ringing terminal connection, fired on construction and identified by
 * TermConnRingingEv.ID.
 */
package com.siemens.cti.cstajtapi.events.terminalconnection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.TerminalConnection;
import javax.telephony.events.TermConnRingingEv;

public class TerminalConnectionRingingEvent extends AbstractTerminalConnectionEvent implements TermConnRingingEv {

    public TerminalConnectionRingingEvent(TerminalConnection aTerminalConnection, String aCause,
            JTAPIEventQueue anEventQueue) {
        super(aTerminalConnection, TermConnRingingEv.ID, aCause, anEventQueue);
    }

    /**
     * Sends terminalConnectionRinging to the call's dispatching listener, then continues with the
     * superclass dispatch; the call must be a CallImpl.
     */
    protected void dispatchEvent() {
        (((CallImpl) getCall()).getDispatchingTerminalConnectionListener()).terminalConnectionRinging(this);
        super.dispatchEvent();
    }

}
