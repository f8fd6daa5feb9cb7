package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;
import com.siemens.cti.cstajtapi.callcenter.ACDGroup;

import javax.telephony.Address;
import javax.telephony.AddressEvent;
import javax.telephony.MetaEvent;
import javax.telephony.callcenter.Agent;
import javax.telephony.callcenter.events.ACDAddrEv;
import javax.telephony.events.AddrEv;

/**
 * Agent state change reported on the agent's ACD address. Cause and meta code are fixed and the
 * event belongs to no meta event. Not fired on construction: the agent calls dispatchEvent.
 */
public abstract class AbstractACDAdressEvent implements ACDAddrEv, AddressEvent {

    private ACDAgent fAgent;
    private int fCause = 100;
    private int fMetaCode = 136;
    private int fID;

    public AbstractACDAdressEvent(ACDAgent anAgent, int anID) {
        fAgent = anAgent;
        fID = anID;
    }

    public Agent getAgent() {
        return fAgent;
    }

    public Address getAddress() {
        return fAgent.getACDAddress();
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

    public Object getObserved() {
        return fAgent.getACDAddress();
    }

    public Object getSource() {
        return fAgent.getACDAddress();
    }

    public MetaEvent getMetaEvent() {
        return null;
    }

    /**
     * Delivers to the address observers of the agent's ACD group only; the group keeps no address
     * listeners.
     */
    public void dispatchEvent() {
        AddrEv[] arr = { this };
        ((ACDGroup) fAgent.getACDAddress()).getDispatchingAddressObserver().addressChangedEvent(arr);
    }

}
