/*
 * Agent not ready event on the agent's terminal. It only supplies the AgentTermNotReadyEv ID; the
 * base class does the rest.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.AgentTermNotReadyEv;

public class AgentTermAgentNotReadyEvent extends AbstractAgentTermEvent implements AgentTermNotReadyEv {

    public AgentTermAgentNotReadyEvent(ACDAgent anAgent) {
        super(anAgent, AgentTermNotReadyEv.ID);
    }

}
