/*
 * Agent ready event on the agent's terminal. It only supplies the AgentTermReadyEv ID;
 * AbstractAgentTermEvent does the rest.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.AgentTermReadyEv;

public class AgentTermAgentReadyEvent extends AbstractAgentTermEvent implements AgentTermReadyEv {

    public AgentTermAgentReadyEvent(ACDAgent anAgent) {
        super(anAgent, AgentTermReadyEv.ID);
    }

}
