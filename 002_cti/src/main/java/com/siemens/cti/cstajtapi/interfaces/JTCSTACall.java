package com.siemens.cti.cstajtapi.interfaces;

import com.siemens.cti.cstajtapi.events.EventHandlerRegistration;
import com.siemens.cti.cstamodel.CSTACall;

import javax.telephony.Call;
import javax.telephony.Connection;

/**
 * A CSTA call together with the JTAPI Call that shows it.
 */
public interface JTCSTACall extends CSTACall {

    public Call getCall();

    public void addCallListeners(EventHandlerRegistration aReg);

    public void addCallObservers(EventHandlerRegistration aReg);

    /**
     * @return the connections not in the CSTA null state (or still idle), or null if there are none
     */
    public Connection[] getCallConnections();

    /**
     * @return all connections of the call, or null if there are none
     */
    public Connection[] getAllCallConnections();

}
