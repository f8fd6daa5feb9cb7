/*
 * Reports an agent logging on at its ACD address; the inherited dispatchEvent delivers it to the
 * group's address observers.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.ACDAddrLoggedOnEv;

public class ACDAddressAgentLoggedOnEvent extends AbstractACDAdressEvent implements ACDAddrLoggedOnEv {

    public ACDAddressAgentLoggedOnEvent(ACDAgent anAgent) {
        super(anAgent, ACDAddrLoggedOnEv.ID);
    }

}
