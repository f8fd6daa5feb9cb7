/*
 * Core-level base for terminal connection events: it derives the call from the terminal
 * connection, stores the connection and fires the event during construction, while subclasses
 * supply their own dispatch.
 */
package com.siemens.cti.cstajtapi.events.terminalconnection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.AbstractCallEventBase;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.TerminalConnection;
import javax.telephony.TerminalConnectionEvent;
import javax.telephony.events.TermConnEv;

public abstract class AbstractTerminalConnectionEvent extends AbstractCallEventBase implements TerminalConnectionEvent,
        TermConnEv {

    private TerminalConnection fTC;

    public AbstractTerminalConnectionEvent(TerminalConnection aTerminalConnection, int anID, String aCause,
            JTAPIEventQueue anEventQueue) {
        // Needs a non-null terminal connection whose connection's call is a CallImpl; otherwise
        // the constructor throws before the event is fired.
        super((CallImpl) aTerminalConnection.getConnection().getCall(), anID, aCause, anEventQueue);
        fTC = aTerminalConnection;
        fireEvent();
    }

    public TerminalConnection getTerminalConnection() {
        return fTC;
    }

}
