/*
 * Reports an unknown agent state on its ACD address; the inherited dispatchEvent delivers it to
 * the group's address observers.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.ACDAddrUnknownEv;

public class ACDAddressAgentUnknownEvent extends AbstractACDAdressEvent implements ACDAddrUnknownEv {

    public ACDAddressAgentUnknownEvent(ACDAgent anAgent) {
        super(anAgent, ACDAddrUnknownEv.ID);
    }

}
