/*
 * Core event for a newly created terminal connection, fired on construction and dispatched first
 * to the call's dispatching listener.
 */
package com.siemens.cti.cstajtapi.events.terminalconnection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.TerminalConnection;
import javax.telephony.events.TermConnCreatedEv;

public class TerminalConnectionCreatedEvent extends AbstractTerminalConnectionEvent implements TermConnCreatedEv {

    public TerminalConnectionCreatedEvent(TerminalConnection aTerminalConnection, String aCause,
            JTAPIEventQueue anEventQueue) {
        super(aTerminalConnection, TermConnCreatedEv.ID, aCause, anEventQueue);
    }

    /**
     * The listener call comes before super.dispatchEvent(), so the listener sees the event first.
     */
    protected void dispatchEvent() {
        (((CallImpl) getCall()).getDispatchingTerminalConnectionListener()).terminalConnectionCreated(this);
        super.dispatchEvent();
    }

}
