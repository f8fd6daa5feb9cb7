package com.siemens.cti.cstajtapi.interfaces;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;
import com.siemens.cti.cstamodel.CSTAConnection;
import com.siemens.cti.cstaxml.CSTAException;

import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.TerminalConnection;

/**
 * A CSTA connection together with the JTAPI Connection and TerminalConnection that show it.
 */
public interface JTCSTAConnection extends CSTAConnection {

    public JTCSTADevice getDevice();

    public JTCSTACall getJTCSTACall();

    public Connection getConnection();

    public TerminalConnection getTerminalConnection();

    /**
     * Starts a consultation call from this connection; aCall becomes the new call.
     *
     * @return the local connection of the new call
     */
    public JTCSTAConnection consultationCall(Call aCall,String aNumber,JTAPIEventQueue anEventQueue) throws CSTAException;

}
