package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;
import com.siemens.cti.cstajtapi.callcenter.ACDGroup;

import javax.telephony.Address;
import javax.telephony.AddressEvent;
import javax.telephony.callcenter.events.ACDAddrEv;
import javax.telephony.events.AddrEv;

/**
 * Agent state change reported on the agent's ACD address.
 */
public abstract class AbstractACDAdressEvent extends AbstractAgentEvent implements ACDAddrEv, AddressEvent {

    public AbstractACDAdressEvent(ACDAgent anAgent, int anID) {
        super(anAgent, anID);
    }

    public Address getAddress() {
        return fAgent.getACDAddress();
    }

    public Object getObserved() {
        return fAgent.getACDAddress();
    }

    public Object getSource() {
        return fAgent.getACDAddress();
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
