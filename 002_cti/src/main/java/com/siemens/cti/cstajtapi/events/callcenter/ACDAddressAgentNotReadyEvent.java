/*
 * Reports an agent going not ready on its ACD address; the inherited dispatchEvent delivers it to
 * the group's address observers.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.ACDAddrNotReadyEv;

public class ACDAddressAgentNotReadyEvent extends AbstractACDAdressEvent implements ACDAddrNotReadyEv {

    public ACDAddressAgentNotReadyEvent(ACDAgent anAgent) {
        super(anAgent, ACDAddrNotReadyEv.ID);
    }

}
