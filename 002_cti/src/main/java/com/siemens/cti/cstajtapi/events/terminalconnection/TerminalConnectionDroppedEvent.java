/*
 * Core event for a dropped terminal connection; unlike the other core terminal connection events
 * here, its dispatch is skipped entirely when the event has no call.
 */
package com.siemens.cti.cstajtapi.events.terminalconnection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.TerminalConnection;
import javax.telephony.events.TermConnDroppedEv;

public class TerminalConnectionDroppedEvent extends AbstractTerminalConnectionEvent implements TermConnDroppedEv {

    public TerminalConnectionDroppedEvent(TerminalConnection aTerminalConnection, String aCause,
            JTAPIEventQueue anEventQueue) {
        super(aTerminalConnection, TermConnDroppedEv.ID, aCause, anEventQueue);
    }

    protected void dispatchEvent() {
        // With a null call neither the listener nor super.dispatchEvent() runs, so the event
        // passes without any notification.
        if (getCall() != null) {
            (((CallImpl) getCall()).getDispatchingTerminalConnectionListener()).terminalConnectionDropped(this);
            super.dispatchEvent();
        }
    }
}
