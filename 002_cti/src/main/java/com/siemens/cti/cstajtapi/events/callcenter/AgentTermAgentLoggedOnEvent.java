/*
 * Agent logged on event on the agent's terminal. It only supplies the AgentTermLoggedOnEv ID; the
 * base class does the rest.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.AgentTermLoggedOnEv;

public class AgentTermAgentLoggedOnEvent extends AbstractAgentTermEvent implements AgentTermLoggedOnEv {

    public AgentTermAgentLoggedOnEvent(ACDAgent anAgent) {
        super(anAgent, AgentTermLoggedOnEv.ID);
    }

}
