package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.TerminalImpl;
import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.MetaEvent;
import javax.telephony.Terminal;
import javax.telephony.TerminalEvent;
import javax.telephony.callcenter.Agent;
import javax.telephony.callcenter.events.AgentTermEv;
import javax.telephony.events.TermEv;

/**
 * Agent state change reported on the agent's terminal. Cause and meta code are fixed and the
 * event belongs to no meta event. Not fired on construction: the agent calls dispatchEvent.
 */
public abstract class AbstractAgentTermEvent implements AgentTermEv, TerminalEvent {

    private ACDAgent fAgent;
    private int fCause = 100;
    private int fMetaCode = 136;
    private int fID;

    public AbstractAgentTermEvent(ACDAgent anAgent, int anID) {
        fAgent = anAgent;
        fID = anID;
    }

    public Agent getAgent() {
        return fAgent;
    }

    public Terminal getTerminal() {
        return fAgent.getAgentTerminal();
    }

    public int getCause() {
        return fCause;
    }

    public int getMetaCode() {
        return fMetaCode;
    }

    public boolean isNewMetaEvent() {
        return false;
    }

    public int getID() {
        return fID;
    }

    public Object getObserved() {
        return fAgent.getAgentTerminal();
    }

    public Object getSource() {
        return fAgent.getAgentTerminal();
    }

    public MetaEvent getMetaEvent() {
        return null;
    }

    /**
     * Delivers to the terminal observers only; no listener callback is made.
     */
    public void dispatchEvent() {
        TermEv[] arr = { this };
        ((TerminalImpl) fAgent.getAgentTerminal()).getDispatchingTerminalObserver().terminalChangedEvent(arr);
    }

}
