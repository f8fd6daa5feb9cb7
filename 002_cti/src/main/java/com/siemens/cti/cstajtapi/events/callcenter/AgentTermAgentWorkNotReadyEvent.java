/*
 * Agent work not ready event on the agent's terminal. It only supplies the AgentTermWorkNotReadyEv
 * ID; AbstractAgentTermEvent does the rest.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.AgentTermWorkNotReadyEv;

public class AgentTermAgentWorkNotReadyEvent extends AbstractAgentTermEvent implements AgentTermWorkNotReadyEv {

    public AgentTermAgentWorkNotReadyEvent(ACDAgent anAgent) {
        super(anAgent, AgentTermWorkNotReadyEv.ID);
    }

}
