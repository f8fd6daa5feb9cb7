package com.siemens.cti.cstamodel;

import com.siemens.cti.cstaxml.CSTAException;

/**
 * The connection of one device to a CSTA call. The requests act on this connection; the
 * transformTo methods apply a reported state change and put its events into the queue.
 */
public interface CSTAConnection {

    /**
     * Indexed by the connection state: 0 null, 1 initiated, 2 queued, 3 connected, 4 held, 5
     * failed, 6 alerting.
     */
    public static final String[] STATE_DESCRIPTIONS={"null","initiated","queued","connected","held","failed","alerting"};

    /**
     * Indexed by the origin: 0 unset, 1 called (terminating) side, 2 calling (originating) side.
     */
    public static final String[] ORIGIN_DESCRIPTIONS={"no origin","terminating","originating"};

    /**
     * Indexed by the initiator: 0 started by this client, 1 learned from a switch event.
     */
    public static final String[] INITIATED_BY_DESCRIPTIONS={"initiated by client","initiated by switch"};

    public boolean clearConnection() throws CSTAException;

    public void hold() throws CSTAException;

    public void unhold() throws CSTAException;

    public void redirectCall(String aTargetDialableNumber) throws CSTAException;

    /**
     * @param aHeldConnection the held connection of the other call
     */
    public void conferenceCall(CSTAConnection aHeldConnection) throws CSTAException;

    public void transferCall(CSTAConnection aHeldConnection) throws CSTAException;

    public void transferCall(String aTargetNumber) throws CSTAException;

    public void associateData(String aData) throws CSTAException;

    public String getConnectionDeviceID();

    public void setConnectionDeviceID(String aDeviceID);

    public String getConnectionDeviceIDType();

    public void setConnectionDeviceIDType(String aType);

    public void setOrigin(int anOrigin);

    public int getCSTAConnectionState();

    public CSTACall getCSTACall();

    public CSTADevice getCSTADevice();

    public void transformToCSTAConnectedState(String aCause,CSTACallEventQueue anEventQueue);

    public void transformToCSTAHeldState(String aCause,CSTACallEventQueue anEventQueue);

    public void transformToCSTANullState(String aCause,CSTACallEventQueue anEventQueue,boolean isConnectionCleared);

}
