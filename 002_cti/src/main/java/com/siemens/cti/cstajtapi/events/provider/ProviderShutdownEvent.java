/*
 * Provider event for provider shutdown, tagged with ProvShutdownEv.ID.
 */
package com.siemens.cti.cstajtapi.events.provider;

import com.siemens.cti.cstajtapi.ProviderImpl;
import com.siemens.cti.cstajtapi.events.AbstractProviderEvent;

import javax.telephony.events.ProvShutdownEv;

public class ProviderShutdownEvent extends AbstractProviderEvent implements ProvShutdownEv {

    public ProviderShutdownEvent(ProviderImpl aProv) {
        super(aProv, ProvShutdownEv.ID);
    }

    /**
     * Same order as the other provider events: the dispatching observer's providerShutdown first,
     * then the superclass dispatch.
     */
    public void dispatchEvent() {
        (((ProviderImpl) getProvider()).getDispatchingProviderObserver()).providerShutdown(this);
        super.dispatchEvent();
    }

}
