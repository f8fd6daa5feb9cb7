/*
 * Call-control event reporting that a terminal connection is talking, identified by
 * CallCtlTermConnTalkingEv.ID.
 */
package com.siemens.cti.cstajtapi.events.terminalconnection;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;

import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.events.CallCtlTermConnTalkingEv;

public class CallControlTerminalConnectionTalkingEvent extends AbstractTerminalConnectionCallControlEvent implements
        CallCtlTermConnTalkingEv {

    public CallControlTerminalConnectionTalkingEvent(TerminalConnection aTerminalConnection, String aCause,
            JTAPIEventQueue anEventQueue) {
        // Construction alone is enough to fire it, because the base constructor calls fireEvent.
        super(aTerminalConnection, CallCtlTermConnTalkingEv.ID, aCause, anEventQueue);
    }

}
