package com.siemens.cti.cstamodel;

/**
 * A CSTA call as seen from one monitored device: the local connection and the remote ones.
 */
public interface CSTACall {

    public void setCSTACallID(String anID);

    public String getCSTACallID();

    public CSTAConnection getLocalCSTAConnection();

    public CSTAConnection[] getRemoteCSTAConnections();

    public String getCalledNumber();

    public String getCallingNumber();

    public String getLastRedirectedNumber();

    public CSTADevice getCalledDevice();

    public CSTADevice getCallingDevice();

    public void transformToCSTACallActiveState(String aCause,CSTACallEventQueue anEventQueue);

}
