/*
 * Models the remote party of a call: a device that is not monitored, so it acts as its own
 * connection and reports itself as both the device and the connection. Most call-control requests
 * are refused with a device-not-monitored exception. Clearing the connection and associating data
 * are sent through the telephony service of the switching sub-domain, which is reached via the
 * owning call's local connection. The connection state changes only through the transformTo
 * methods, which just store a value and queue no events.
 */
package com.siemens.cti.cstamodel;

import com.siemens.cti.cstaxml.CSTADeviceNotMonitoredException;
import com.siemens.cti.cstaxml.CSTAException;
import com.siemens.cti.cstaxml.CSTAXMLMessage;

public class Endpoint implements CSTADevice,CSTAConnection {

    /**
     * Call this endpoint belongs to. It supplies the call ID and the route to the switching
     * sub-domain, so clearConnection, associateData and getSwitchingSubDomain need it to be
     * non-null.
     */
    private CSTACall fCSTACall;
    private String fDeviceID;
    private String fDeviceIDType;
    private String fDialingNumber;
    /**
     * Connection state. Only the transformTo methods change it, and toString uses it as an index
     * into CSTAConnection.STATE_DESCRIPTIONS.
     */
    private int fState;
    private String fConnectedNumber;
    private int fOrigin;
    private int fInitiatedBy;

    /**
     * Sets the defaults: dialing number "0", state 0, origin 0 and initiatedBy 1. There is no
     * setter for fInitiatedBy, so it keeps 1 for the object's whole life.
     */
    private Endpoint() {
        fDialingNumber="0";
        fState=0;
        fOrigin=0;
        fInitiatedBy=1;
    }

    public Endpoint(CSTACall aCall) {
        this();
        fCSTACall=aCall;
    }

    /**
     * Requests that need a monitor on this device are refused with
     * CSTADeviceNotMonitoredException. The exception carries fConnectedNumber, which stays null
     * until setConnectedNumber is called. The same refusal repeats for hold, unhold, redirect,
     * consultation, conference and transfer below.
     */
    public void makeCall(final String aCalledDeviceDialableNumber,final CSTACall aCallToUse) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public boolean clearConnection() throws CSTAException {
        // The sub-domain is cast to MonitorController, so any other implementation throws
        // ClassCastException here. The request names this call's ID and this endpoint's device ID
        // and type.
        return ((MonitorController)getSwitchingSubDomain()).getTelephonyService(). clearConnection(fCSTACall.getCSTACallID(),getConnectionDeviceID(),getConnectionDeviceIDType());
    }

    /**
     * The argument is ignored, and this endpoint's own connection is cleared.
     */
    public boolean clearConnection(final CSTAConnection aConnection) throws CSTAException {
        return clearConnection ();
    }


    public void hold() throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public void hold(final CSTAConnection aConnection) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public void unhold(final CSTAConnection aConnection) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public void unhold() throws CSTAException {
      throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public void redirectCall(final String aTargetDialableNumber) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public void redirectCall(final CSTAConnection aConnection,final String aTargetDialableNumber) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public CSTAConnection consultationCall(final CSTACall aCallToUse,final CSTAConnection aConnection,final String aTargetDialableNumber) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public CSTAConnection consultationCall(final CSTACall aCallToUse, final String aTargetDialableNumber) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public void conferenceCall(final CSTAConnection aHeldConnection) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public void conferenceCall(final CSTAConnection anActiveConnection,final CSTAConnection aHeldConnection) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public void transferCall(final CSTAConnection anActiveConnection,final CSTAConnection aHeldConnection) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public void transferCall(final CSTAConnection aHeldConnection) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public void transferCall(final String aTargetNumber) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public void transferCall(final CSTAConnection anActiveConnection,final String aTargetNumber) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fConnectedNumber);
    }

    public String getConnectionDeviceID() {
        return fDeviceID;
    }

    public String getConnectionDeviceIDType () {
        return fDeviceIDType;
    }

    public void setConnectionDeviceIDType (String aType) {
        fDeviceIDType=aType;
    }

    public String getDialingNumber() {
        return fDialingNumber;
    }

    /**
     * Returns the dialing number unchanged; no canonical form is computed.
     */
    public String getCanonicalNumber() {
        return fDialingNumber;
    }

    public void setDialingNumber (String aNumber) {
        fDialingNumber=aNumber;
    }

    public int getCSTAConnectionState() {
        return fState;
    }

    public int getOrigin() {
        return fOrigin;
    }

    public void setConnectionDeviceID(final String deviceID) {
        fDeviceID=deviceID;
    }

    public void setOrigin(final int anOrigin) {
        fOrigin=anOrigin;
    }

    /**
     * fState and fOrigin are used directly as array indexes. setOrigin does not check its value,
     * so an origin outside ORIGIN_DESCRIPTIONS makes this method throw
     * ArrayIndexOutOfBoundsException.
     */
    public String toString() {
        return "DeviceConnection: "+(fDeviceID!=null?fDeviceID:"no device id ")+"/"+(fDialingNumber!=null?fDialingNumber:" no dialing number ")+"/"+CSTAConnection.STATE_DESCRIPTIONS[fState]+"/"+CSTAConnection.ORIGIN_DESCRIPTIONS[fOrigin];
    }

    public String getConnectedNumber() {
        return fConnectedNumber;
    }

    public void setConnectedNumber(String connectedNumber) {
        fConnectedNumber=connectedNumber;
    }

    protected void notifyMonitorRemoved() {
    }

    /**
     * The endpoint is its own single connection, so the array always has length 1 and holds this
     * object.
     */
    public CSTAConnection[] getCSTAConnections() {
        CSTAConnection[] arr= new CSTAConnection[1];
        arr[0]=this;
        return arr;
    }

    public String getMonitorCrossRefID () {
        return null;
    }

    public CSTACall getCSTACall() {
        return fCSTACall;
    }

    public CSTADevice getCSTADevice() {
        return this;
    }

    /**
     * Each transition only stores the new state: alerting 6, connected 3, failed 5, held 4,
     * initiated 1, null 0, queued 2. The cause and the queue are ignored.
     */
    public void transformToCSTAAlertingState(String aCause,CSTACallEventQueue anEventQueue) {
        fState=6;
    }

    public void transformToCSTAConnectedState(String aCause,CSTACallEventQueue anEventQueue) {
        fState=3;
    }

    public void transformToCSTAFailedState(String aCause,CSTACallEventQueue anEventQueue) {
        fState=5;
    }

    public void transformToCSTAHeldState(String aCause,CSTACallEventQueue anEventQueue) {
        fState=4;
    }

    public void transformToCSTAInitiatedState(String aCause,CSTACallEventQueue anEventQueue) {
        fState=1;
    }

    public void transformToCSTANullState(String aCause,CSTACallEventQueue anEventQueue,boolean isConnectionCleared) {
        fState=0;
    }

    public void transformToCSTAQueuedState(String aCause,CSTACallEventQueue anEventQueue) {
        fState=2;
    }

    public void notifyCSTANetworkReached(String aCause,CSTACallEventQueue anEventQueue) {
    }

    public int getInitiatedBy() {
        return fInitiatedBy;
    }

    /**
     * Always reports 0, because the endpoint is never monitored. Attempting the monitored
     * transition below throws instead.
     */
    public int getCSTAMonitorState() {
        return 0;
    }

    public void transformToCSTADeviceMonitoredState() {
        throw new IllegalStateException("Cannot monitor remote device");
    }

    public void transformToCSTADeviceNotMonitoredState() {
    }

    /**
     * Unlike the refusals above, this exception carries the dialing number, which defaults to "0".
     */
    public boolean answerCall(CSTAConnection aConnection) throws CSTAException {
        throw new CSTADeviceNotMonitoredException(fDialingNumber);
    }

    /**
     * Borrows the sub-domain of the device owning the call's local connection, since a remote
     * endpoint has none of its own.
     */
    public CSTASwitchingSubDomain getSwitchingSubDomain () {
        return fCSTACall.getLocalCSTAConnection().getCSTADevice().getSwitchingSubDomain();
    }

    public void associateData (String aData) throws CSTAException {
        // MonitoredDevice.parseErrorMessageAndThrowException turns an error response into an
        // exception. Unlike LocalConnection, this method neither reacts to particular error codes
        // nor stores the data.
        final CSTAXMLMessage responseMsg=getSwitchingSubDomain().getTelephonyService().associateData(fCSTACall.getCSTACallID(),fDeviceID,fDeviceIDType,aData);
        MonitoredDevice.parseErrorMessageAndThrowException(responseMsg);
    }

    public void changeAgentState(String anAgentID,int aNewState) throws CSTAException {
        // This refusal carries the device ID rather than a number.
        throw new CSTADeviceNotMonitoredException(fDeviceID);
    }

    /**
     * No-ops: only MonitoredDevice is reference-counted by LocalConnection.
     */
    public void decreaseReferenceCounter () {
    }

    public void increaseReferenceCounter () {
    }

}
