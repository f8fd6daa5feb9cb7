/*
 * Base for call-control events on a terminal connection; the owning call is taken from the
 * terminal connection, and each event fires from its own constructor.
 */
package com.siemens.cti.cstajtapi.events.terminalconnection;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstajtapi.events.AbstractCallControlEvent;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.events.CallCtlTermConnEv;

public class AbstractTerminalConnectionCallControlEvent extends AbstractCallControlEvent implements CallCtlTermConnEv {

    private TerminalConnection fTC;

    public AbstractTerminalConnectionCallControlEvent(TerminalConnection aTerminalConnection,
            int anID, String aCause, JTAPIEventQueue anEventQueue) {
        super((CallImpl) aTerminalConnection.getConnection().getCall(), anID, aCause, anEventQueue);
        fTC = aTerminalConnection;
        // Fired only after fTC is set, so getTerminalConnection already returns the connection;
        // subclass constructor code after super runs after firing.
        fireEvent();
    }

    public TerminalConnection getTerminalConnection() {
        return fTC;
    }

}
