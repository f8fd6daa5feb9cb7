/*
 * Base for agent events that belong to the agent's terminal. The constructor passes the agent and
 * the event ID up. getTerminal, getObserved and getSource each ask the agent for its terminal on
 * every call, so all three name the same terminal.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.TerminalImpl;
import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.Terminal;
import javax.telephony.TerminalEvent;
import javax.telephony.callcenter.events.AgentTermEv;
import javax.telephony.events.TermEv;

/**
 * Agent state change reported on the agent's terminal.
 */
public abstract class AbstractAgentTermEvent extends AbstractAgentEvent implements AgentTermEv, TerminalEvent {

    public AbstractAgentTermEvent(ACDAgent anAgent, int anID) {
        super(anAgent, anID);
    }

    public Terminal getTerminal() {
        return fAgent.getAgentTerminal();
    }

    public Object getObserved() {
        return fAgent.getAgentTerminal();
    }

    public Object getSource() {
        return fAgent.getAgentTerminal();
    }

    /**
     * Delivers to the terminal observers only; no listener callback is made.
     */
    public void dispatchEvent() {
        // The cast requires the agent's terminal to be this provider's TerminalImpl. The event
        // goes in a one-element array because the observer receives events in batches.
        TermEv[] arr = { this };
        ((TerminalImpl) fAgent.getAgentTerminal()).getDispatchingTerminalObserver().terminalChangedEvent(arr);
    }

}
