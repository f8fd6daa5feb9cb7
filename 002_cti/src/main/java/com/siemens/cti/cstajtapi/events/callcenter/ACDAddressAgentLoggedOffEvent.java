/*
 * Reports an agent logging off on its ACD address; the inherited dispatchEvent delivers it to the
 * group's address observers.
 */
package com.siemens.cti.cstajtapi.events.callcenter;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;

import javax.telephony.callcenter.events.ACDAddrLoggedOffEv;

public class ACDAddressAgentLoggedOffEvent extends AbstractACDAdressEvent implements ACDAddrLoggedOffEv {

    public ACDAddressAgentLoggedOffEvent(ACDAgent anAgent) {
        super(anAgent, ACDAddrLoggedOffEv.ID);
    }

}
