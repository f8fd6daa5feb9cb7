/*
 * Reports an agent becoming ready on its ACD address; the inherited dispatchEvent delivers it to
 * the group's address observers.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.ACDAddrReadyEv;

public class ACDAddressAgentReadyEvent extends AbstractACDAdressEvent implements ACDAddrReadyEv {

    public ACDAddressAgentReadyEvent(ACDAgent anAgent) {
        super(anAgent, ACDAddrReadyEv.ID);
    }

}
