/*
 * Represents a monitored device's side of a call, and the same object also serves as the call
 * itself. Call-control requests are delegated to the owning MonitoredDevice with this connection
 * passed along. Remote parties are kept as Endpoint objects in an array that is replaced by a new
 * copy on every add or remove. Each state transition first resolves the called and calling devices
 * from fOrigin, then updates the connection state and, for most transitions, the call state. The
 * constructor increments the monitor's reference counter and finalize decrements it.
 */
package com.siemens.cti.cstamodel;

import com.siemens.cti.cstaxml.CSTAException;
import com.siemens.cti.cstaxml.CSTAXMLMessage;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

/**
 * The LocalConnection is the connection of a monitored device in a call,
 * acting as the call itself as well.
 */
public class LocalConnection implements CSTAConnection,CSTACall {


    /**
     * Owning monitored device. It is the target of every delegated request and is
     * reference-counted for this object's lifetime.
     */
    private MonitoredDevice fMonitorObject;
    /**
     * Holds Endpoint instances in creation order; the casts elsewhere assume nothing else is
     * stored. The array is never modified in place, only replaced by a copy.
     */
    private Object[] fConnections=new Object[0];
    private String fCallID="dummyCallID";
    private int fConnectionState=0;
    /**
     * Call state. It moves from 0 to 1 on the first active transition and is set to 2 when the
     * call becomes invalid.
     */
    private int fCallState=0;
    private String fCorrelatorData;
    private String fCallingNumber;
    private String fCalledNumber;
    private String fConnectedNumber;
    private String fLastRedirectedNumber;
    private String fLocalDeviceID;
    private String fLocalDeviceIDType;
    private int fOrigin=0;
    private int fInitiatedBy=1;
    private CSTADevice fCalledDevice;
    private CSTADevice fCallingDevice;


    /**
     * The increment here is balanced only by finalize, so the monitor's counter stays raised until
     * this object is finalized.
     */
    public LocalConnection(MonitoredDevice aMonitor,int anInitiator) {
        fMonitorObject=aMonitor;
        fInitiatedBy=anInitiator;
        fMonitorObject.increaseReferenceCounter();
    }

    public void setCSTACallID(final String anID) {
        fCallID=anID;
    }

    public String getCSTACallID() {
        return fCallID;
    }

    /**
     * Each call-control method hands this connection to the monitored device, which performs the
     * request and the error handling.
     */
    public boolean clearConnection() throws CSTAException {
        return fMonitorObject.clearConnection(this);
    }

    public void hold() throws CSTAException {
        fMonitorObject.hold(this);
    }

    public void unhold() throws CSTAException {
        fMonitorObject.unhold(this);
    }

    public void redirectCall(final String aTargetDialableNumber) throws CSTAException {
        fMonitorObject.redirectCall(this,aTargetDialableNumber);
    }


    public CSTAConnection consultationCall(final CSTACall aCallToUse, final String aTargetDialableNumber) throws CSTAException {
        return fMonitorObject.consultationCall(aCallToUse,this,aTargetDialableNumber);
    }

    public void conferenceCall(final CSTAConnection aHeldConnection) throws CSTAException {
        fMonitorObject.conferenceCall(this,aHeldConnection);
    }

    public void transferCall(final CSTAConnection aHeldConnection) throws CSTAException {
        fMonitorObject.transferCall(this,aHeldConnection);
    }

    public void transferCall(final String aTargetNumber) throws CSTAException {
        fMonitorObject.transferCall(this,aTargetNumber);
    }

    /**
     * The endpoint is created by the monitor, then appended by copying into an array one element
     * longer. For example, two endpoints become three, with the new one at index 2.
     */
    public Endpoint createNewEndpoint() {
        Endpoint conn=fMonitorObject.createEndpointInstance(this);
        Object[]newArr=new Object[fConnections.length+1];
        System.arraycopy(fConnections,0,newArr,0,fConnections.length);
        newArr[fConnections.length]=conn;
        fConnections=newArr;
        return conn;
    }

    /**
     * Arrays.asList is backed by the current array. Because adds and removes replace the array, a
     * list obtained earlier keeps showing the old endpoints.
     */
    public Collection getEndpoints() {
        return (fConnections.length==0?Collections.EMPTY_LIST:Arrays.asList(fConnections));
    }

    /**
     * Stores the caller's array itself, so later changes to that array by the caller are seen
     * here. Every element must be an Endpoint.
     */
    protected void setEndpoints(final Object[]anArr) {
        fConnections=anArr;
    }

    public String getConnectionDeviceID() {
        return fLocalDeviceID;
    }

    public void setConnectionDeviceID(final String aDeviceID) {
        fLocalDeviceID=aDeviceID;
    }

    public String getConnectionDeviceIDType () {
        return fLocalDeviceIDType;
    }

    public void setConnectionDeviceIDType(String aType) {
        fLocalDeviceIDType=aType;
    }

    public void setCalledNumber(final String aNumber) {
        fCalledNumber=aNumber;
    }

    public void setLastRedirectedNumber(final String aNumber) {
        fLastRedirectedNumber=aNumber;
    }

    public void setCallingNumber(final String aNumber) {
        fCallingNumber=aNumber;
    }

    /**
     * Looks for an endpoint with exactly this device ID, falling back to one whose ID is unknown.
     * The chosen endpoint is moved to the null state with isConnectionCleared true and then
     * dropped from the array. If nothing matches, nothing changes.
     */
    protected void removeConnection(final String aDeviceID,final String aCause,CSTACallEventQueue anEventQueue) {
        if (fConnections.length==0)
            return;
        //search for an exact match
        int idx=-1;
        for (int i=0;i<fConnections.length;i++) {
            final String deviceID=((Endpoint)fConnections[i]).getConnectionDeviceID();
            // A null ID matches only an endpoint whose ID is also null. Non-null IDs are compared
            // with equals.
            if (deviceID==null&&aDeviceID==null||deviceID!=null&&aDeviceID!=null&&deviceID.equals(aDeviceID)) {
                idx=i;
                break;
            }
        }
        //did not find matching remote device connection, remove unknown device connection
        if (idx==-1&&aDeviceID!=null) {
            // Reached only for a non-null target that had no exact match. The null target already
            // tried null-ID endpoints in the first loop.
            for (int i=0;i<fConnections.length;i++) {
                if (((Endpoint)fConnections[i]).getConnectionDeviceID()==null) {
                    idx=i;
                    break;
                }
            }
        }
        if (idx!=-1) {
            //first transform to NULL state
            ((CSTAConnection)fConnections[idx]).transformToCSTANullState(aCause,anEventQueue,true);
            // Compacts around idx. For example, removing idx 1 from [A,B,C] copies old 0 to new 0
            // and old 2 to new 1, giving [A,C]. Removing the last endpoint leaves an empty array.
            Object[]newArr=new Object[fConnections.length-1];
            if (newArr.length>0) {
                for (int i=0;i<newArr.length;i++)
                    newArr[i]=fConnections[i<idx?i:i+1];
            }
            fConnections=newArr;
        }
    }

    public int getInitiatedBy () {
        return fInitiatedBy;
    }

    public String toString() {
        // fConnectionState and fInitiatedBy are used as array indexes. The constructor accepts any
        // initiator value, so an out-of-range value makes this method throw.
        return "Local Connection: "+fCallID+"/"+CSTAConnection.STATE_DESCRIPTIONS[fConnectionState]+"/"+(fLocalDeviceID!=null?fLocalDeviceID:" no local device ID ")+"/"+CSTAConnection.INITIATED_BY_DESCRIPTIONS[fInitiatedBy];
    }

    /**
     * Uses the same null-aware matching as removeConnection and returns the first match, or null.
     */
    public Endpoint findDeviceConnectionByDeviceID(final String aDeviceID) {
        for (int i=0;i<fConnections.length;i++) {
            String deviceID=((Endpoint)fConnections[i]).getConnectionDeviceID();
            if (deviceID==null&&aDeviceID==null||deviceID!=null&&aDeviceID!=null&&deviceID.equals(aDeviceID))
                return (Endpoint)fConnections[i];
        }
        return null;
    }

    /**
     * Returns null when there are no endpoints and throws IllegalStateException when there are two
     * or more.
     */
    public Endpoint findSingleDeviceConnection() {
        if (fConnections.length>1) {
            throw new IllegalStateException("More than one device connection found.");
        }
        return (fConnections.length==0?null:(Endpoint)fConnections[0]);
    }


    /**
     * Resolves the called and calling devices before the state changes, then marks the call
     * active; the queued, initiated, held and connected transitions follow the same order.
     */
    public void transformToCSTAAlertingState(String aCause,CSTACallEventQueue anEventQueue) {
        resolveCalledDevice();
        resolveCallingDevice();
        fConnectionState=6;
        transformToCSTACallActiveState(aCause,anEventQueue);
    }

    public void transformToCSTAConnectedState(String aCause,CSTACallEventQueue anEventQueue) {
        resolveCalledDevice();
        resolveCallingDevice();
        fConnectionState=3;

        transformToCSTACallActiveState(aCause,anEventQueue);
    }

    /**
     * Unlike the other transitions, a failure does not mark the call active, so the call state is
     * left as it was.
     */
    public void transformToCSTAFailedState(String aCause,CSTACallEventQueue anEventQueue) {
        resolveCalledDevice();
        resolveCallingDevice();
        fConnectionState=5;

    }

    public void transformToCSTAHeldState(String aCause,CSTACallEventQueue anEventQueue) {
        resolveCalledDevice();
        resolveCallingDevice();
        fConnectionState=4;
        transformToCSTACallActiveState(aCause,anEventQueue);
    }

    public void transformToCSTAInitiatedState(String aCause,CSTACallEventQueue anEventQueue) {
        resolveCalledDevice();
        resolveCallingDevice();
        fConnectionState=1;
        transformToCSTACallActiveState(aCause,anEventQueue);
    }

    /**
     * Cascades the null state to every remote endpoint with the same cause and flag, then marks
     * the call invalid. removeConnection does not run here, so the endpoints stay in the array.
     */
    public void transformToCSTANullState(String aCause,CSTACallEventQueue anEventQueue,boolean isConnectionCleared) {
        resolveCalledDevice();
        resolveCallingDevice();
        fConnectionState=0;

        //also null all remote connection states
        CSTAConnection[] remoteConns=getRemoteCSTAConnections();
        for (int i=0;i<remoteConns.length;i++)
            remoteConns[i].transformToCSTANullState(aCause,anEventQueue,isConnectionCleared);

        transformToCSTACallInvalidState(aCause,anEventQueue);
    }

    public void transformToCSTAQueuedState(String aCause,CSTACallEventQueue anEventQueue) {
        resolveCalledDevice();
        resolveCallingDevice();
        fConnectionState=2;
        transformToCSTACallActiveState(aCause,anEventQueue);
    }

    public void notifyCSTANetworkReached(String aCause,CSTACallEventQueue anEventQueue) {
    }

    public String getCalledNumber() {
        return fCalledNumber;
    }

    public String getCallingNumber() {
        return fCallingNumber;
    }

    public String getConnectedNumber() {
        return fConnectedNumber;
    }

    public CSTACall getCSTACall() {
        return this;
    }

    public int getCSTAConnectionState() {
        return fConnectionState;
    }

    public CSTADevice getCSTADevice() {
        return fMonitorObject;
    }

    public CSTADevice getCalledDevice() {
        return fCalledDevice;
    }

    public CSTADevice getCallingDevice() {
        return fCallingDevice;
    }

    public String getLastRedirectedNumber() {
        return fLastRedirectedNumber;
    }

    public int getOrigin() {
        return fOrigin;
    }

    public int getCSTACallState() {
        return fCallState;
    }

    public CSTAConnection getLocalCSTAConnection() {
        return this;
    }

    /**
     * Returns a fresh array, so callers cannot reorder or replace the stored endpoints through it.
     */
    public CSTAConnection[] getRemoteCSTAConnections() {
        CSTAConnection[] conns=new CSTAConnection[fConnections.length];
        System.arraycopy(fConnections,0,conns,0,fConnections.length);
        return conns;
    }

    /**
     * Changes the call state only from 0 to 1. A call already active, or already invalid with
     * state 2, keeps its state.
     */
    public void transformToCSTACallActiveState(String aCause,CSTACallEventQueue anEventQueue) {
        resolveCalledDevice();
        if (fCallState==0)
            fCallState=1;
    }

    /**
     * Sets state 2 unconditionally, even from 0, so an invalid call can never become active again
     * through transformToCSTACallActiveState.
     */
    public void transformToCSTACallInvalidState(String aCause,CSTACallEventQueue anEventQueue) {
        resolveCalledDevice();
        fCallState=2;
    }

    public void notifyCallPicked(CSTACallEventQueue anEventQueue,String aNewDestination) {
    }

    public void setOrigin(final int anOrigin) {
        fOrigin=anOrigin;
    }

    /**
     * Index 0 is always this local connection, followed by the endpoints in stored order. Three
     * endpoints give an array of length 4.
     */
    public CSTAConnection[] getCSTAConnections() {
        CSTAConnection[] conns=new CSTAConnection[fConnections.length+1];
        System.arraycopy(fConnections,0,conns,1,fConnections.length);
        conns[0]=this;
        return conns;
    }

    /**
     * Creates a new call event queue for the call. A local connection
     * only uses a dummy queue.
     *
     * @return the call event queue to be used for the call.
     */
    public CSTACallEventQueue createNewCallEventQueue() {
        return new CSTADummyCallEventQueue();
    }

    /**
     * The second call is ignored, and a separate dummy queue is returned each time.
     */
    public CSTACallEventQueue createNewCallEventQueue(CSTACall aSecondCall) {
        return new CSTADummyCallEventQueue();
    }


    //internal

    private void resolveCalledDevice ()  {
        // With origin 2 the first endpoint is the called device. If there are no endpoints yet,
        // the previous value is kept, which is null the first time. Any other origin makes the
        // monitored device the called device.
        if (fOrigin==2) {
            if (fConnections.length>0)
                fCalledDevice=(Endpoint)fConnections[0];
        }
        else {
            fCalledDevice=fMonitorObject;
        }
    }

    private void resolveCallingDevice ()  {
        // Mirrors resolveCalledDevice for origin 1. For example, origin 1 with endpoint E gives
        // calling E and called the monitor, while origin 0 gives the monitor for both.
        if (fOrigin==1) {
            if (fConnections.length>0)
                fCallingDevice=(Endpoint)fConnections[0];
        }
        else {
            fCallingDevice=fMonitorObject;
        }
    }

    public void associateData (String aData) throws CSTAException {
        // Sends the data for this call using the local device ID and type. An error response is
        // turned into an exception.
        final CSTAXMLMessage responseMsg=fMonitorObject.getSwitchingSubDomain().getTelephonyService().associateData(fCallID,fLocalDeviceID,fLocalDeviceIDType,aData);
        try {
            MonitoredDevice.parseErrorMessageAndThrowException(responseMsg);
        }
        catch (CSTAErrorCodeException ex) {
            // An error code of -5 also moves the monitor to the not-monitored state before the
            // same exception is rethrown.
            if (ex.getErrorCode()==-5)
                fMonitorObject.transformToCSTADeviceNotMonitoredState();
            throw ex;
        }
        // Reached only when no exception was thrown, so failed requests leave the previous
        // correlator data unchanged.
        fCorrelatorData=aData;
    }

    public String getCorrelatorData () {
        return fCorrelatorData;
    }

    protected void setCorrelatorData(String aData) {
        // Null is ignored, so an earlier value survives an update that carries no data.
        if(aData!=null)
            fCorrelatorData=aData;
    }

    protected void finalize() throws Throwable {
        // Releases the reference taken in the constructor. This runs only when the garbage
        // collector finalizes the object, which may be late or not at all.
        fMonitorObject.decreaseReferenceCounter();
    }


}
