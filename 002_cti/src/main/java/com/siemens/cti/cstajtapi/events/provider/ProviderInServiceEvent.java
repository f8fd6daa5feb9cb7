/*
 * Provider event for the in-service transition, tagged with ProvInServiceEv.ID.
 */
package com.siemens.cti.cstajtapi.events.provider;

import com.siemens.cti.cstajtapi.ProviderImpl;
import com.siemens.cti.cstajtapi.events.AbstractProviderEvent;

import javax.telephony.events.ProvInServiceEv;

public class ProviderInServiceEvent extends AbstractProviderEvent implements ProvInServiceEv {

    public ProviderInServiceEvent(ProviderImpl aProv) {
        super(aProv, ProvInServiceEv.ID);
    }

    /**
     * Notifies the provider's dispatching observer before the superclass dispatch runs; a provider
     * that is not a ProviderImpl fails the cast.
     */
    public void dispatchEvent() {
        (((ProviderImpl) getProvider()).getDispatchingProviderObserver()).providerInService(this);
        super.dispatchEvent();
    }

}
