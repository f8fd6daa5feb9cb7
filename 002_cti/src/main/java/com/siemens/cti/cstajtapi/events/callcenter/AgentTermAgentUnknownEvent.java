/*
 * Agent unknown state event on the agent's terminal. It only supplies the AgentTermUnknownEv ID;
 * the base class does the rest.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.AgentTermUnknownEv;

public class AgentTermAgentUnknownEvent extends AbstractAgentTermEvent implements AgentTermUnknownEv {

    public AgentTermAgentUnknownEvent(ACDAgent anAgent) {
        super(anAgent, AgentTermUnknownEv.ID);
    }

}
