package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.MetaEvent;
import javax.telephony.callcenter.Agent;

/**
 * Agent state change. Cause and meta code are fixed and the event belongs to no meta event. Not
 * fired on construction: the agent calls dispatchEvent of the subclass.
 */
public abstract class AbstractAgentEvent {

    protected ACDAgent fAgent;
    private int fCause = 100;
    private int fMetaCode = 136;
    private int fID;

    protected AbstractAgentEvent(ACDAgent anAgent, int anID) {
        fAgent = anAgent;
        fID = anID;
    }

    public Agent getAgent() {
        return fAgent;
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

    public MetaEvent getMetaEvent() {
        return null;
    }

}
