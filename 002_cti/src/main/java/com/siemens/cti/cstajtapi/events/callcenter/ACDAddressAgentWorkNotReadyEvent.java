/*
 * Reports an agent entering work-not-ready on its ACD address; the inherited dispatchEvent
 * delivers it to the group's address observers.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.ACDAddrWorkNotReadyEv;

public class ACDAddressAgentWorkNotReadyEvent extends AbstractACDAdressEvent implements ACDAddrWorkNotReadyEv {

    public ACDAddressAgentWorkNotReadyEvent(ACDAgent anAgent) {
        super(anAgent, ACDAddrWorkNotReadyEv.ID);
    }

}
