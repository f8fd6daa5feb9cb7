/*
 * Reports an agent becoming busy on its ACD address; the inherited dispatchEvent delivers it to
 * the group's address observers.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.ACDAddrBusyEv;

public class ACDAddressAgentBusyEvent extends AbstractACDAdressEvent implements ACDAddrBusyEv {

    public ACDAddressAgentBusyEvent(ACDAgent anAgent) {
        super(anAgent, ACDAddrBusyEv.ID);
    }

}
