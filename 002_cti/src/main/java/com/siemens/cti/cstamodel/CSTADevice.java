package com.siemens.cti.cstamodel;

import com.siemens.cti.cstaxml.CSTAException;

/**
 * A device known to the CSTA model, either monitored or only seen as a remote party.
 */
public interface CSTADevice {

    public String getDialingNumber();

    public String getCanonicalNumber();

    public String getMonitorCrossRefID();

    public boolean answerCall(CSTAConnection aConnection) throws CSTAException;

    /**
     * @param aNewState 1 logged on, 2 logged off, 3 not ready, 4 ready, 5 working after call; any
     * other value is refused with error code -4
     */
    public void changeAgentState(String anAgentID,int aNewState) throws CSTAException;

    /**
     * @return 0 not monitored, 1 monitored
     */
    public int getCSTAMonitorState();

    public void transformToCSTADeviceNotMonitoredState();

    public CSTASwitchingSubDomain getSwitchingSubDomain();

    public void increaseReferenceCounter();

    public void decreaseReferenceCounter();

}
