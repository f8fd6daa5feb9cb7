/*
 * Call-control event reporting that a terminal connection was dropped; it adds only
 * CallCtlTermConnDroppedEv.ID and relies on the base constructor to fire itself.
 */
package com.siemens.cti.cstajtapi.events.terminalconnection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.events.CallCtlTermConnDroppedEv;

public class CallControlTerminalConnectionDroppedEvent extends AbstractTerminalConnectionCallControlEvent implements
        CallCtlTermConnDroppedEv {

    public CallControlTerminalConnectionDroppedEvent(TerminalConnection aTerminalConnection, String aCause,
            JTAPIEventQueue anEventQueue) {
        // Firing happens inside this call.
        super(aTerminalConnection, CallCtlTermConnDroppedEv.ID, aCause, anEventQueue);
    }

}
