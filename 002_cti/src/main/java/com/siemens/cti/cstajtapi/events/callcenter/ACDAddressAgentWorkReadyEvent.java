/*
 * Reports an agent entering work-ready on its ACD address; the inherited dispatchEvent delivers it
 * to the group's address observers.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.ACDAddrWorkReadyEv;

public class ACDAddressAgentWorkReadyEvent extends AbstractACDAdressEvent implements ACDAddrWorkReadyEv {

    public ACDAddressAgentWorkReadyEvent(ACDAgent anAgent) {
        super(anAgent, ACDAddrWorkReadyEv.ID);
    }

}
