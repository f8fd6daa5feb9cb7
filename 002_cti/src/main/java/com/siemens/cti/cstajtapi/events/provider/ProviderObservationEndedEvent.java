/*
 * Provider event telling observers that event transmission for the provider has ended, tagged with
 * ProvObservationEndedEv.ID.
 */
package com.siemens.cti.cstajtapi.events.provider;

import com.siemens.cti.cstajtapi.ProviderImpl;
import com.siemens.cti.cstajtapi.events.AbstractProviderEvent;

import javax.telephony.events.ProvObservationEndedEv;

public class ProviderObservationEndedEvent extends AbstractProviderEvent implements ProvObservationEndedEv {

    public ProviderObservationEndedEvent(ProviderImpl aProv) {
        super(aProv, ProvObservationEndedEv.ID);
    }

    /**
     * Routes to providerEventTransmissionEnded on the dispatching observer, then to the superclass
     * dispatch.
     */
    public void dispatchEvent() {
        (((ProviderImpl) getProvider()).getDispatchingProviderObserver()).providerEventTransmissionEnded(this);
        super.dispatchEvent();
    }

}
