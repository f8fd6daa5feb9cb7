/*
 * Call-control event reporting that a terminal connection is ringing, identified by
 * CallCtlTermConnRingingEv.ID.
 */
package com.siemens.cti.cstajtapi.events.terminalconnection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.events.CallCtlTermConnRingingEv;

public class CallControlTerminalConnectionRingingEvent extends AbstractTerminalConnectionCallControlEvent implements
        CallCtlTermConnRingingEv {

    public CallControlTerminalConnectionRingingEvent(TerminalConnection aTerminalConnection, String aCause,
            JTAPIEventQueue anEventQueue) {
        // Passes the cause and queue through unchanged; the event is fired before this constructor
        // returns.
        super(aTerminalConnection, CallCtlTermConnRingingEv.ID, aCause, anEventQueue);
    }
}
