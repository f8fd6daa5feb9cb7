/*
 * Provider event for the out-of-service transition, tagged with ProvOutOfServiceEv.ID.
 */
package com.siemens.cti.cstajtapi.events.provider;

import com.siemens.cti.cstajtapi.ProviderImpl;
import com.siemens.cti.cstajtapi.events.AbstractProviderEvent;

import javax.telephony.events.ProvOutOfServiceEv;

public class ProviderOutOfServiceEvent extends AbstractProviderEvent implements ProvOutOfServiceEv {

    public ProviderOutOfServiceEvent(ProviderImpl aProv) {
        super(aProv, ProvOutOfServiceEv.ID);
    }

    /**
     * The observer callback runs first, so it sees the event before anything the superclass
     * dispatch does.
     */
    public void dispatchEvent() {
        (((ProviderImpl) getProvider()).getDispatchingProviderObserver()).providerOutOfService(this);
        super.dispatchEvent();
    }

}
