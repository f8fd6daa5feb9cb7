package com.siemens.cti.cstajtapi.interfaces;

import com.siemens.cti.cstajtapi.events.EventHandlerRegistration;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;
import com.siemens.cti.cstamodel.CSTACall;
import com.siemens.cti.cstamodel.CSTAConnection;
import com.siemens.cti.cstamodel.CSTADevice;
import com.siemens.cti.cstaxml.CSTAException;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Provider;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.capabilities.AddressCapabilities;
import javax.telephony.capabilities.TerminalCapabilities;

/**
 * A CSTA device together with the JTAPI objects that show it: one Address and one Terminal.
 */
public interface JTCSTADevice extends CSTADevice {

    public Provider getProvider();

    public Address getAddress();

    public Address[] getAddressAsArray();

    public Terminal getTerminal();

    public Terminal[] getTerminalAsArray();

    public Connection[] getConnections();

    public TerminalConnection[] getTerminalConnections();

    /**
     * @return the call observers every call at this device gets, or null if the device keeps none
     */
    public EventHandlerRegistration getCallObserverRegistration();

    /**
     * @return the call listeners every call at this device gets, or null if the device keeps none
     */
    public EventHandlerRegistration getCallListenerRegistration();

    public AddressCapabilities getAddressCapabilities();

    public TerminalCapabilities getTerminalCapabilities();

    /**
     * Starts aCall from this device to the given number.
     */
    public void makeCall(String aCalledDeviceDialableNumber,Call aCall) throws CSTAException;

    /**
     * Starts a consultation call from aConnection; aCallToUse becomes the new call.
     */
    public JTCSTAConnection consultationCall(CSTACall aCallToUse,CSTAConnection aConnection,String aTargetDialableNumber,JTAPIEventQueue anEventQueue) throws CSTAException;

}
