/*
 * Agent busy event on the agent's terminal. It only supplies the AgentTermBusyEv ID;
 * AbstractAgentTermEvent does the rest.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.AgentTermBusyEv;

public class AgentTermAgentBusyEvent extends AbstractAgentTermEvent implements AgentTermBusyEv {

    public AgentTermAgentBusyEvent(ACDAgent anAgent) {
        super(anAgent, AgentTermBusyEv.ID);
    }

}
