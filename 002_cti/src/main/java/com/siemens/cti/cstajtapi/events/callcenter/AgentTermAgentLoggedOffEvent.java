/*
 * Agent logged off event on the agent's terminal. It only supplies the AgentTermLoggedOffEv ID;
 * the base class does the rest.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.AgentTermLoggedOffEv;

public class AgentTermAgentLoggedOffEvent extends AbstractAgentTermEvent implements AgentTermLoggedOffEv {

    public AgentTermAgentLoggedOffEvent(ACDAgent anAgent) {
        super(anAgent, AgentTermLoggedOffEv.ID);
    }

}
