/*
 * Call-control event reporting that a terminal connection went on hold; the base class fires it
 * during construction.
 */
package com.siemens.cti.cstajtapi.events.terminalconnection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.events.CallCtlTermConnHeldEv;

public class CallControlTerminalConnectionHeldEvent extends AbstractTerminalConnectionCallControlEvent implements
        CallCtlTermConnHeldEv {

    public CallControlTerminalConnectionHeldEvent(TerminalConnection aTerminalConnection, String aCause,
            JTAPIEventQueue anEventQueue) {
        // No dispatchEvent override here, so dispatch is whatever the call-control base provides.
        super(aTerminalConnection, CallCtlTermConnHeldEv.ID, aCause, anEventQueue);
    }

}
