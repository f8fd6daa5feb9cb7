/*
 * Agent work ready event on the agent's terminal. It only supplies the AgentTermWorkReadyEv ID;
 * AbstractAgentTermEvent does the rest.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.AgentTermWorkReadyEv;

public class AgentTermAgentWorkReadyEvent extends AbstractAgentTermEvent implements AgentTermWorkReadyEv {

    public AgentTermAgentWorkReadyEvent(ACDAgent anAgent) {
        super(anAgent, AgentTermWorkReadyEv.ID);
    }

}
