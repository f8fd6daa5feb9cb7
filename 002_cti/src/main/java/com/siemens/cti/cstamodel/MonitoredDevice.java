/*
 * Mirrors one monitored telephony device and the calls at it, kept in a table keyed by CSTA call
 * ID. Requests such as make, answer, clear, hold, retrieve, deflect, consult, conference, transfer
 * and agent state go out through the monitor controller's telephony service. Most replies pass
 * through parseErrorMessageAndThrowException, which turns a CSTAErrorCode reply into a numbered
 * CSTAErrorCodeException; code -5 also drops the device to non-monitored state. Event callbacks
 * find or create the LocalConnection for the event's call ID, open a call event queue, update the
 * connection and its endpoints, drive their state changes and close the queue. Conference and
 * transfer requests block until the matching event callback sets a flag and calls notifyAll on
 * this object, so those callbacks must arrive on a thread other than the requester's.
 */
package com.siemens.cti.cstamodel;

import com.siemens.cti.cstaxml.CSTAException;
import com.siemens.cti.cstaxml.CSTAXMLMessage;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;

public class MonitoredDevice implements CSTADevice
  {
  /**
   * Key under which addEndpointsFromLocalConnection stores the single endpoint that has no device
   * ID, because a Hashtable cannot take a null key.
   */
  private static final Byte DEVICE_ID_NULL = new Byte ( (byte) 0 );
// The device number in canonical form
  private String fCanonicalNumber;

// The dialable part of the device number (the part after the last "-")
  private String fDialingNumber;

// The monitor cross reference ID assigned by the CSTA server when monitoring was started
  private String fMonitorCrossRefID;

// A collection containing all locally active calls at or through this device
  protected Hashtable fCalls;

  /**
   * Supplies the telephony service for every outgoing request, and getSwitchingSubDomain returns
   * it.
   */
  private MonitorController fMonitorController;

// Status variables
  private int fMonitorState = 0;

  /**
   * conferencedEvent sets these flags on the event thread, and the matching wait method reads and
   * resets them on the requesting thread.
   */
  private boolean fConferenceEventOccurred = false;
  private boolean fTransferredEventOccurred = false;

  /**
   * Changed only by increase/decreaseReferenceCounter and never allowed below 0; this class only
   * logs it.
   */
  private int fReferenceCount = 0;

/** Creates a new instance of MonitoredDevice */
  public MonitoredDevice(String aNumber, String aMonitorCrossRefID, MonitorController aMonitorController)
    {
    fCanonicalNumber = aNumber;
    // The dialing number is the text after the last "-"; for example "A-B-123" gives "123", and a
    // number with no "-" is used whole.
    int sepPos = aNumber.lastIndexOf ( "-" );
    fDialingNumber = sepPos == -1 ? aNumber : aNumber.substring ( sepPos + 1 );
    fMonitorCrossRefID = aMonitorCrossRefID;
    fMonitorController = aMonitorController;
    // Hashtable locks each single operation on itself; makeCall and consultationCall also hold
    // that same lock around several steps.
    fCalls = new Hashtable();
    }

/** Returns a collection of all local connections currently at this device */
  public Collection getLocalConnections()
    {
    return fCalls.values();
    }

// ---------------------------------------------------------------------------------------------------------------------------------------------
// CSTADevice implementation
// ---------------------------------------------------------------------------------------------------------------------------------------------

/** Returns the dialing number of this device */
  public String getDialingNumber()
    {
    return fDialingNumber;
    }

/** Returns the device number in canonical representation */
  public String getCanonicalNumber()
    {
    return fCanonicalNumber;
    }

/** Returns the monitor cross reference ID */
  public String getMonitorCrossRefID()
    {
    return fMonitorCrossRefID;
    }

/** Creates a new call from this device to a destination
@param aCalledDeviceDialableNumber the DeviceID of the destination
@param aCallToUse A new call object that will be the only connection of the call
 */
  public void makeCall(String aCalledDeviceDialableNumber, CSTACall aCallToUse)
    throws CSTAException
    {
    // Only one call may exist at a time: if the table holds any call, error code -2 is thrown
    // before any request is sent.
    if ( fCalls.size() > 0 )
      throw new CSTAErrorCodeException ( -2 );
    CSTAXMLMessage responseMsg;
    // While this lock is held, event callbacks block on every table get and put. An event for the
    // new call therefore waits until aCallToUse is stored under its ID, and
    // getOrCreateLocalConnection finds it instead of making a second call object.
    synchronized ( fCalls )
      {
      responseMsg = fMonitorController.getTelephonyService().makeCall ( fCanonicalNumber, null, aCalledDeviceDialableNumber, null );
      try
        {
        // A CSTAErrorCode reply throws here. Code -5 comes from a resourceOutOfService reply and
        // also marks the device not monitored before the exception is passed on.
        parseErrorMessageAndThrowException ( responseMsg );
        }
        catch ( CSTAErrorCodeException ex )
        {
        if ( ex.getErrorCode() == -5 )
          transformToCSTADeviceNotMonitoredState();
        throw ex;
        }
      // The call ID the server assigned becomes the table key and the call's own ID.
      String callID = responseMsg.getConnectionCallID();
      aCallToUse.setCSTACallID ( callID );
      storeCallForID ( callID, aCallToUse );
      aCallToUse.getLocalCSTAConnection().setConnectionDeviceID ( responseMsg.getConnectionDeviceID() );
      aCallToUse.getLocalCSTAConnection().setConnectionDeviceIDType ( responseMsg.getConnectionDeviceIDTypeOfNumber() );
      // The local side gets origin 2 and the new remote endpoint gets origin 1, the same values
      // originatedEvent sets for an outgoing call.
      aCallToUse.getLocalCSTAConnection().setOrigin ( 2 );
      // The cast requires aCallToUse to be a LocalConnection; the endpoint holds the dialled
      // number until an event reports its device ID.
      Endpoint conn = ((LocalConnection)aCallToUse).createNewEndpoint();
      conn.setDialingNumber ( aCalledDeviceDialableNumber );
      ((LocalConnection)aCallToUse).setCalledNumber ( aCalledDeviceDialableNumber );
      conn.setOrigin ( 1 );
      }
    }

/** Answers the call at or through this device
@param aConnection the call to be answered
 */
  public boolean answerCall(CSTAConnection aConnection)
    throws CSTAException
    {
    // Returns the service's boolean as it is, without error parsing; the local model changes only
    // when the resulting events arrive.
    return fMonitorController.getTelephonyService().answerCall ( aConnection.getCSTACall().getCSTACallID(),
        aConnection.getConnectionDeviceID(), aConnection.getConnectionDeviceIDType() ) ;
    }

/** Clears the call at or through this device
@param aConnection the call to be cleared
 */
  public boolean clearConnection(CSTAConnection aConnection)
    throws CSTAException
    {
    // Like answerCall, the model is not touched here; a ConnectionClearedEvent later removes the
    // connection or the call.
    return fMonitorController.getTelephonyService().clearConnection ( aConnection.getCSTACall().getCSTACallID(),
        aConnection.getConnectionDeviceID(), aConnection.getConnectionDeviceIDType() ) ;
    }

/** Puts the call at or through this device on hold
@param aConnection the call to be put on hold
 */
  public void hold(CSTAConnection aConnection)
    throws CSTAException
    {
    // Only the request is sent; the local state becomes held when heldEvent sees local connection
    // info "hold".
    CSTAXMLMessage msg = fMonitorController.getTelephonyService().holdCall ( aConnection.getCSTACall().getCSTACallID(),
            aConnection.getConnectionDeviceID(), aConnection.getConnectionDeviceIDType() ) ;
    try
      {
      parseErrorMessageAndThrowException ( msg );
      }
      catch ( CSTAErrorCodeException ex )
      {
      if ( ex.getErrorCode() == -5 )
        transformToCSTADeviceNotMonitoredState();
      throw ex;
      }
    }

/** Retrieves the call at or through this device from hold
@param aConnection the held call that shall be unheld
 */
  public void unhold(CSTAConnection aConnection)
    throws CSTAException
    {
    // The connection returns to connected state only when retrievedEvent arrives.
    CSTAXMLMessage msg = fMonitorController.getTelephonyService().retrieveCall ( aConnection.getCSTACall().getCSTACallID(),
                              aConnection.getConnectionDeviceID(), aConnection.getConnectionDeviceIDType() ) ;
    try
      {
      parseErrorMessageAndThrowException ( msg );
      }
      catch ( CSTAErrorCodeException ex )
      {
      if ( ex.getErrorCode() == -5 )
        transformToCSTADeviceNotMonitoredState();
      throw ex;
      }
    }

/** Redirects the call at or through this device
@param aConnection the call at this device to be redirected
@param aTargetDialableNumber the number to which the call is redirected
@exception CSTAErrorCodeException if the call cannot be redirected
 */
  public void redirectCall(CSTAConnection aConnection, String aTargetDialableNumber)
    throws CSTAException
    {
    // Unlike the other requests, error code -5 is thrown without changing the monitor state.
    CSTAXMLMessage msg = fMonitorController.getTelephonyService().deflectCall ( aConnection.getCSTACall().getCSTACallID(),
                                    aConnection.getConnectionDeviceID(), aConnection.getConnectionDeviceIDType(), aTargetDialableNumber ) ;
    parseErrorMessageAndThrowException ( msg );
    }

  /**
   * Starts a consultation from the call of aConnection to aTargetDialableNumber and returns the
   * local connection of aCallToUse, which becomes the new consultation call under the call ID in
   * the reply.
   */
  public CSTAConnection consultationCall(CSTACall aCallToUse, CSTAConnection aConnection, String aTargetDialableNumber)
    throws CSTAException
    {
    CSTAXMLMessage msg;
      // The request is sent outside the table lock, so events for the new call can arrive before
      // it is stored; those may create a separate LocalConnection under the same ID, which
      // storeCallForID below then replaces.
      msg = fMonitorController.getTelephonyService().consultationCall ( aConnection.getCSTACall().getCSTACallID(),
              aConnection.getConnectionDeviceID(), aConnection.getConnectionDeviceIDType(), aTargetDialableNumber );
    try
      {
      parseErrorMessageAndThrowException ( msg );
      }
      catch ( CSTAErrorCodeException ex )
      {
      if ( ex.getErrorCode() == -5 )
        transformToCSTADeviceNotMonitoredState();
      throw ex;
      }
    // From here on, table access by event callbacks waits until the new call is stored and its
    // remote endpoint is set up.
    synchronized ( fCalls )
      {
      aCallToUse.setCSTACallID ( msg.getConnectionCallID() );
      storeCallForID ( aCallToUse.getCSTACallID(), aCallToUse );
      CSTAConnection localConn = aCallToUse.getLocalCSTAConnection();
      localConn.setConnectionDeviceID ( msg.getConnectionDeviceID() );
      localConn.setConnectionDeviceIDType ( msg.getConnectionDeviceIDTypeOfNumber() );
      // Origins follow makeCall: 2 for the local side and 1 for the endpoint that carries the
      // target number.
      localConn.setOrigin ( 2 );
      Endpoint conn = ((LocalConnection)localConn).createNewEndpoint();
      conn.setDialingNumber ( aTargetDialableNumber );
      ((LocalConnection)aCallToUse).setCalledNumber ( aTargetDialableNumber );
      conn.setOrigin ( 1 );
      return localConn;
      }
    }

/** Conferences the calls defined by the specified connections */
  public void conferenceCall(CSTAConnection anActiveConnection, CSTAConnection aHeldConnection)
    throws CSTAException
    {
    CSTAXMLMessage msg;
      // The held connection's call is passed first and the active one second; the same order is
      // used for transferCall.
      msg = fMonitorController.getTelephonyService().conferenceCall ( aHeldConnection.getCSTACall().getCSTACallID(),
               aHeldConnection.getConnectionDeviceID(), aHeldConnection.getConnectionDeviceIDType(),
               anActiveConnection.getCSTACall().getCSTACallID(), anActiveConnection.getConnectionDeviceID(), anActiveConnection.getConnectionDeviceIDType() );
    try
      {
      parseErrorMessageAndThrowException ( msg );
      }
      catch ( CSTAErrorCodeException ex )
      {
      if ( ex.getErrorCode() == -5 )
        transformToCSTADeviceNotMonitoredState();
      throw ex;
      }
// Now, wait until the "ConferencedEvent" notification were received
    waitForConferencedEvent();
    }

/** Transfers the calls defined by the specified connections */
  public void transferCall(CSTAConnection anActiveConnection, CSTAConnection aHeldConnection)
    throws CSTAException
    {
    MonitorController.fLog.debug ( "transferCall 1" );
    CSTAXMLMessage msg;
    // The debug lines mark each step, so a log shows whether a transfer stopped in the request or
    // in the wait for its event.
    msg = fMonitorController.getTelephonyService().transferCall ( aHeldConnection.getCSTACall().getCSTACallID(),
            aHeldConnection.getConnectionDeviceID(), aHeldConnection.getConnectionDeviceIDType(),
            anActiveConnection.getCSTACall().getCSTACallID(), anActiveConnection.getConnectionDeviceID(), anActiveConnection.getConnectionDeviceIDType() );
    MonitorController.fLog.debug ( "transferCall 2" );
    try
      {
      parseErrorMessageAndThrowException ( msg );
      }
      catch ( CSTAErrorCodeException ex )
      {
      if ( ex.getErrorCode() == -5 )
        transformToCSTADeviceNotMonitoredState();
      throw ex;
      }
    MonitorController.fLog.debug ( "transferCall 3" );
// Now, wait until the "TransferedEvent" notification were received
    waitForTransferredEvent();
    MonitorController.fLog.debug ( "transferCall 4" );
    }

/** Tries to transfer the call defined by the specified connection to the specified number */
  public synchronized void transferCall(CSTAConnection anActiveConnection, String aTargetNumber)
    throws CSTAException
    {
    // Because this method is synchronized on this object, single-step transfers run one after
    // another. The wait inside waitForTransferredEvent releases that monitor, so transferedEvent
    // can still enter its synchronized block and wake it.
    CSTAXMLMessage msg = fMonitorController.getTelephonyService().singleStepTransferCall ( anActiveConnection.getCSTACall().getCSTACallID(),
             anActiveConnection.getConnectionDeviceID(), anActiveConnection.getConnectionDeviceIDType(), aTargetNumber );
    try
      {
      parseErrorMessageAndThrowException ( msg );
      }
      catch ( CSTAErrorCodeException ex )
      {
      if ( ex.getErrorCode() == -5 )
        transformToCSTADeviceNotMonitoredState();
      throw ex;
      }
// Now, wait until the "TransferedEvent" notification were received
    waitForTransferredEvent();
    }

  /**
   * Blocks the caller until conferencedEvent has run. The flag is checked again under the lock
   * before every wait, so an event that comes just before it is not missed, and an interrupt is
   * swallowed so the wait resumes. The flag is reset on exit so the next conference waits for its
   * own event.
   */
  private void waitForConferencedEvent()
    {
    while ( ! fConferenceEventOccurred )
      {
      try
        {
        synchronized ( this )
          {
          if ( ! fConferenceEventOccurred )
            wait();
          }
        }
        catch ( InterruptedException intex )
        {}
      }
    fConferenceEventOccurred = false;
    }

  /**
   * Works like waitForConferencedEvent, but on the flag that transferedEvent sets; both
   * transferCall variants block here after a successful request.
   */
  private void waitForTransferredEvent()
    {
    MonitorController.fLog.debug ( "waitForTransferredEvent 1" );
    while ( ! fTransferredEventOccurred )
      {
      MonitorController.fLog.debug ( "waitForTransferredEvent 2" );
      try
        {
        synchronized ( this )
          {
          if ( ! fTransferredEventOccurred )
            wait();
          }
        }
        catch ( InterruptedException intex )
        {}
      MonitorController.fLog.debug ( "waitForTransferredEvent 3" );
      }
    MonitorController.fLog.debug ( "waitForTransferredEvent 4" );
    // Resetting the flag makes the next transfer wait for its own TransferedEvent rather than
    // return at once.
    fTransferredEventOccurred = false;
    }

/** Notification callback for the ServiceInitiatedEvent */
  protected void serviceInitiatedEvent(CSTAXMLMessage aMsg)
    {
    // The call is created if it is not known yet, because this event can be the first notice of a
    // call started at the device.
    String callID = aMsg.getConnectionCallID();
    LocalConnection call = getOrCreateLocalConnection ( callID, 1 );
    CSTACallEventQueue queue = call.createNewCallEventQueue();
    // Every state change below is passed this queue, which is opened for the event and closed only
    // after all changes are made.
    queue.initQueue ( "ServiceInitiatedEvent", aMsg.getCause() );

    call.setConnectionDeviceID(aMsg.getConnectionDeviceID());
    call.setOrigin ( 2 );
    call.transformToCSTAInitiatedState ( aMsg.getCause(), queue );
    call.setCorrelatorData ( aMsg.getCorrelatorData() );

    queue.closeEventQueue();
    }

/** Callback method for the OriginatedEvent message */
  protected void originatedEvent(CSTAXMLMessage aMsg)
    {
    String callID = aMsg.getConnectionCallID();
    LocalConnection call = getOrCreateLocalConnection ( callID, 1 );
    CSTACallEventQueue queue = call.createNewCallEventQueue();
    queue.initQueue ( "OriginatedEvent", aMsg.getCause() );

    call.setConnectionDeviceID(aMsg.getConnectionDeviceID());
    call.setOrigin ( 2 );
    call.setCorrelatorData ( aMsg.getCorrelatorData() );

    // A remote endpoint that already exists, for example one set up by makeCall, is reused;
    // otherwise one is created for the called number.
    Endpoint conn = call.findSingleDeviceConnection();
    if ( conn == null )
      conn = call.createNewEndpoint();
    conn.setDialingNumber(aMsg.getCalledNumber());
    conn.setOrigin ( 1 );
    call.setCalledNumber(aMsg.getCalledNumber());

    // The remote endpoint is put into null state and the local side into connected state.
    conn.transformToCSTANullState ( aMsg.getCause(), queue, false );
    call.transformToCSTAConnectedState ( aMsg.getCause(), queue );

    queue.closeEventQueue();
    }

/** Callback method for the ConnectionClearedEvent message */
  protected void connectionClearedEvent(CSTAXMLMessage aMsg)
    {
    String callID = aMsg.getConnectionCallID();
    // A clear for an unknown call is ignored, so no call is created just to be cleared.
    LocalConnection call = getLocalConnection ( callID );
    if(call == null)
      {
      return;
      }
    CSTACallEventQueue queue = call.createNewCallEventQueue();
    queue.initQueue ( "ConnectionClearedEvent", aMsg.getCause() );
    String localConnectionInfo = aMsg.getLocalConnectionInfo();
    call.setCorrelatorData ( aMsg.getCorrelatorData() );
    // Local connection info "null" means this device itself left the call: the whole call goes to
    // null state and is removed from the table. Any other value removes only the connection of the
    // device that was cleared.
    if ( localConnectionInfo.equalsIgnoreCase ( "null" ) )
      {
      call.transformToCSTANullState ( aMsg.getCause(), queue, true );
      queue.closeEventQueue();
      removeLocalConnectionWithID ( callID );
      }
    else
      {
      String connectionDeviceID = aMsg.getConnectionDeviceID();
      String releasingDeviceID = aMsg.getReleasingDeviceID();
      call.removeConnection ( connectionDeviceID, aMsg.getCause(), queue );
      }
    queue.closeEventQueue();
    }

/** Callback method for the EstablishedEvent message */
  protected void establishedEvent(CSTAXMLMessage aMsg)
    {
    String callID = aMsg.getConnectionCallID();
    // Unknown calls are created, since a call can be first seen when it is established.
    LocalConnection call = getOrCreateLocalConnection ( callID, 1 );
    
    call.setCorrelatorData ( aMsg.getCorrelatorData() );

    String cause = aMsg.getCause();
    CSTACallEventQueue queue = call.createNewCallEventQueue();
    queue.initQueue ( "EstablishedEvent", cause );
    String connectionDeviceID = null, remoteDeviceID = null, remoteDialingNumber = null;
    
    connectionDeviceID = aMsg.getConnectionDeviceID();
    String answeringDeviceID = aMsg.getAnsweringDeviceID();
    String originatingNIDConnectionDeviceID = aMsg.getOriginatingNIDConnectionDeviceID();
    // The call is outbound unless the answering device equals this device's dialing number. With
    // dialing number "123", answering "456" or no answering device means outbound, and answering
    // "123" means inbound.
    boolean isOutbound = answeringDeviceID == null || ! answeringDeviceID.equals(fDialingNumber);

    if ( isOutbound )
      {   // This is an outbound call
      call.setOrigin ( 2 );
      remoteDeviceID = connectionDeviceID;
      remoteDialingNumber = answeringDeviceID;
      // With cause callPickup the remote endpoint is taken as the call's single endpoint, not
      // looked up by connection device ID, so an existing endpoint is updated rather than a second
      // one created.
      boolean pickup = cause.equalsIgnoreCase ( "callPickup" );
      Endpoint conn = pickup ? call.findSingleDeviceConnection() : call.findDeviceConnectionByDeviceID(connectionDeviceID);
      if(conn == null)
        conn = call.createNewEndpoint();
      conn.setConnectionDeviceID(connectionDeviceID);
      conn.setConnectionDeviceIDType ( aMsg.getConnectionDeviceIDTypeOfNumber() );
      
      conn.setDialingNumber(answeringDeviceID);
      call.setCalledNumber(aMsg.getCalledNumber());
      call.setCallingNumber(aMsg.getCallingNumber());
      conn.setConnectedNumber(aMsg.getAnsweringDeviceID());
      conn.setOrigin ( 1 );
      call.setLastRedirectedNumber(aMsg.getLastRedirectionNumber());

// Notify the local connection of the CSTA established state
      conn.transformToCSTAConnectedState ( aMsg.getCause(), queue );
      call.transformToCSTAConnectedState ( aMsg.getCause(), queue );
      }
    else
      {   // its an inbound call
      call.setConnectionDeviceID(connectionDeviceID);
      call.setConnectionDeviceIDType ( aMsg.getConnectionDeviceIDTypeOfNumber() );
      call.setOrigin ( 1 );
      call.setCalledNumber(aMsg.getCalledNumber());
      call.setLastRedirectedNumber(aMsg.getLastRedirectionNumber());

      // For an inbound call the caller's endpoint is keyed by the originating NID connection
      // device ID, and the reported device ID becomes the local side's own ID.
      Endpoint conn = call.findDeviceConnectionByDeviceID(originatingNIDConnectionDeviceID);
      if(conn == null)
        conn = call.createNewEndpoint();
      conn.setConnectionDeviceID(originatingNIDConnectionDeviceID);
      conn.setDialingNumber(aMsg.getCallingNumber());
      conn.setOrigin ( 2 );
      call.setCalledNumber(aMsg.getCalledNumber());
      call.setCallingNumber(aMsg.getCallingNumber());
      conn.setConnectedNumber(aMsg.getAnsweringDeviceID());
      conn.transformToCSTAConnectedState ( aMsg.getCause(), queue );
      call.transformToCSTAConnectedState ( aMsg.getCause(), queue );
      }

    queue.closeEventQueue();
    }

/** Callback method for the FailedEvent message */
  protected void failedEvent(CSTAXMLMessage aMsg)
    {
    String callID = aMsg.getConnectionCallID();
    // A failure for an unknown call is ignored.
    LocalConnection call = getLocalConnection ( callID );

    if(call == null)
      return;
    
    call.setCorrelatorData ( aMsg.getCorrelatorData() );

    CSTACallEventQueue queue = call.createNewCallEventQueue();
    queue.initQueue ( "FailedEvent", aMsg.getCause() );
    String connectionDeviceID = aMsg.getConnectionDeviceID();
    // If the failed connection is the local one, the whole local call goes to failed state and the
    // method returns. Otherwise the failure belongs to the remote endpoint, which is found or
    // created and then failed.
    if(connectionDeviceID.equals(call.getConnectionDeviceID()))
      {
      call.setCalledNumber(aMsg.getCalledNumber());
      call.setCallingNumber(aMsg.getCallingNumber());
      call.transformToCSTAFailedState ( aMsg.getCause(), queue );
      queue.closeEventQueue();
      return;
      }
    Endpoint conn = call.findSingleDeviceConnection();
    if ( conn == null )
      conn = call.createNewEndpoint();
    conn.setConnectionDeviceID(aMsg.getConnectionDeviceID());
    conn.setConnectionDeviceIDType ( aMsg.getConnectionDeviceIDTypeOfNumber() );
    conn.setDialingNumber(aMsg.getCalledNumber());
    conn.setOrigin ( 1 );
    call.setCalledNumber(aMsg.getCalledNumber());
    call.setCallingNumber(aMsg.getCallingNumber());
    conn.transformToCSTAFailedState ( aMsg.getCause(), queue );

    queue.closeEventQueue();
    }

/** Callback method for the DeliveredEvent message */
  protected void deliveredEvent(CSTAXMLMessage aMsg)
    {
    String callID = aMsg.getConnectionCallID(),
           connectionDeviceID = aMsg.getConnectionDeviceID(),
           alertingDeviceID = aMsg.getAlertingDeviceID(),
           originatingNIDConnectionDeviceID = aMsg.getOriginatingNIDConnectionDeviceID(),
           cause = aMsg.getCause();

    // Local info "connected" means this device is calling and the remote alerting device rings;
    // any other value means this device is the one alerted.
    if ( aMsg.getLocalConnectionInfo().equals ( "connected" ) )
      {
      LocalConnection call = getOrCreateLocalConnection ( callID, 1 );
      call.setCorrelatorData ( aMsg.getCorrelatorData() );
      CSTACallEventQueue queue = call.createNewCallEventQueue();
      queue.initQueue ( "DeliveredEvent", cause );
      Endpoint conn = call.findSingleDeviceConnection();
      // A single endpoint that holds a different device ID is cleared through the queue and
      // replaced, so the call ends with one endpoint for the device now alerting.
      if ( conn != null && conn.getConnectionDeviceID() != null && ! conn.getConnectionDeviceID().equals(aMsg.getConnectionDeviceID()) )
        {
        call.removeConnection ( conn.getConnectionDeviceID(), aMsg.getCause(), queue );
        conn = null;
        }
      if ( conn == null )
        conn = call.createNewEndpoint();
      conn.setConnectionDeviceID(connectionDeviceID);
      conn.setConnectionDeviceIDType ( aMsg.getConnectionDeviceIDTypeOfNumber() );
      conn.setDialingNumber(alertingDeviceID);
      conn.setOrigin ( 1 );
      call.setCalledNumber(aMsg.getCalledNumber());
      call.setCallingNumber(aMsg.getCallingNumber());
      call.setLastRedirectedNumber(aMsg.getLastRedirectionNumber());
      // The remote endpoint goes to alerting and the local side to connected.
      conn.transformToCSTAAlertingState ( aMsg.getCause(), queue );
      call.setOrigin ( 2 );
      call.transformToCSTAConnectedState ( aMsg.getCause(), queue );
      queue.closeEventQueue();
      }
    else
      {
      LocalConnection call = getOrCreateLocalConnection ( callID, 1 );
      call.setCorrelatorData ( aMsg.getCorrelatorData() );
      CSTACallEventQueue queue = call.createNewCallEventQueue();
      queue.initQueue ( "DeliveredEvent", cause );
      call.setOrigin ( 1 );
      call.setConnectionDeviceID(connectionDeviceID);
      call.setConnectionDeviceIDType ( aMsg.getConnectionDeviceIDTypeOfNumber() );
      call.setCalledNumber(aMsg.getCalledNumber());
      call.setLastRedirectedNumber(aMsg.getLastRedirectionNumber());

      // In the inbound case the caller's endpoint is connected while the local side is alerting.
      Endpoint conn = call.findSingleDeviceConnection();
      if(conn == null)
        conn = call.createNewEndpoint();
      conn.setConnectionDeviceID(originatingNIDConnectionDeviceID);
      conn.setDialingNumber(aMsg.getCallingNumber());
      conn.setOrigin ( 2 );
      call.setCalledNumber(aMsg.getCalledNumber());
      call.setCallingNumber(aMsg.getCallingNumber());
      call.transformToCSTAAlertingState ( aMsg.getCause(), queue );
      conn.transformToCSTAConnectedState ( aMsg.getCause(), queue );

      queue.closeEventQueue();
      }
    }

/** Callback method for the NetworkReachedEvent message */
  protected void networkReachedEvent(CSTAXMLMessage aMsg)
    {
    LocalConnection call = getOrCreateLocalConnection ( aMsg.getConnectionCallID(), 1 );
    call.setCorrelatorData ( aMsg.getCorrelatorData() );
    CSTACallEventQueue queue = call.createNewCallEventQueue();
    queue.initQueue ( "NetworkReachedEvent", aMsg.getCause() );
    // Only a call that already has a single remote endpoint is notified; otherwise the event makes
    // no state change.
    Endpoint conn = call.findSingleDeviceConnection();
    if(conn != null)
      {
      conn.notifyCSTANetworkReached ( aMsg.getCause(), queue );
      queue.closeEventQueue();
      }
    }

/** Callback method for the DivertedEvent message */
  protected void divertedEvent(CSTAXMLMessage aMsg)
    {
    String callID = aMsg.getConnectionCallID();
    // Diversions for unknown calls are ignored, and only a diversion away from this device (local
    // info "null") is handled.
    LocalConnection call = getLocalConnection ( callID );
    if(call == null)
      return;
    
    call.setCorrelatorData ( aMsg.getCorrelatorData() );

    String localConnectionInfo = aMsg.getLocalConnectionInfo();
    if ( localConnectionInfo.equalsIgnoreCase ( "null" ) )
      {
      CSTACallEventQueue queue = call.createNewCallEventQueue();
      queue.initQueue ( "DivertedEvent", aMsg.getCause() );
      // For a pickup, the call is told the new destination read from the message before it is
      // cleared; a missing newDestination.deviceIdentifier skips that notice.
      if ( aMsg.getCause().equals ( "callPickup" ) )
        {
        String newDest = aMsg.getFieldValueFromMessage ( "newDestination.deviceIdentifier" );
        if ( newDest != null )
          call.notifyCallPicked ( queue, newDest );
        }
      call.transformToCSTANullState ( aMsg.getCause(), queue, true );
      queue.closeEventQueue();
      removeLocalConnectionWithID ( callID );
      }
    }

/** Callback method for the QueuedEvent message */
  protected void queuedEvent(CSTAXMLMessage aMsg)
    {
    String callID = aMsg.getConnectionCallID();
    String connectionDeviceID = aMsg.getConnectionDeviceID();
    
    LocalConnection call = getOrCreateLocalConnection ( callID, 1 );
    call.setCorrelatorData ( aMsg.getCorrelatorData() );
    CSTACallEventQueue queue = call.createNewCallEventQueue();
    queue.initQueue ( "QueuedEvent", aMsg.getCause() );
    // Local info "queued" means the call waits at this device. The caller's endpoint then gets no
    // device ID, which makes it the one addEndpointsFromLocalConnection files under
    // DEVICE_ID_NULL. Otherwise this device's call is queued elsewhere, so the remote endpoint is
    // queued and the local side connected.
    if ( aMsg.getLocalConnectionInfo().equals ( "queued" ) )
      {
      call.setConnectionDeviceID(connectionDeviceID);
      call.setOrigin ( 1 );
      Endpoint conn = call.findSingleDeviceConnection();
      if(conn == null)
        conn = call.createNewEndpoint();
      conn.setConnectionDeviceID(null);
      conn.setConnectionDeviceIDType(null);
      conn.setDialingNumber(aMsg.getCallingNumber());
      conn.setOrigin ( 2 );
      call.setCalledNumber(aMsg.getCalledNumber());
      call.setCallingNumber(aMsg.getCallingNumber());
      conn.transformToCSTAConnectedState ( aMsg.getCause(), queue );
      call.transformToCSTAQueuedState ( aMsg.getCause(), queue );
      }
    else
      {
      call.setOrigin ( 2 );

      Endpoint conn = call.findSingleDeviceConnection();
      if(conn == null)
        conn = call.createNewEndpoint();
      conn.setConnectionDeviceID(connectionDeviceID);
      conn.setDialingNumber(aMsg.getCalledNumber());
      conn.setOrigin ( 1 );
      call.setCalledNumber(aMsg.getCalledNumber());
      call.setCallingNumber(aMsg.getCallingNumber());
      conn.transformToCSTAQueuedState ( aMsg.getCause(), queue );
      call.transformToCSTAConnectedState ( aMsg.getCause(), queue );
      }
    queue.closeEventQueue();
    }

/** Callback method for the HeldEvent message */
  protected void heldEvent(CSTAXMLMessage aMsg)
    {
    String callID = aMsg.getConnectionCallID(),
           connectionDeviceID = aMsg.getConnectionDeviceID();

    // Only a hold of this device's own connection changes the model; HeldEvents for other
    // connections of the call are ignored.
    if ( aMsg.getLocalConnectionInfo().equals ( "hold" ) )
      {
      LocalConnection call = getOrCreateLocalConnection ( callID, 1 );
      call.setCorrelatorData ( aMsg.getCorrelatorData() );
      CSTACallEventQueue queue = call.createNewCallEventQueue();
      queue.initQueue ( "HeldEvent", aMsg.getCause() );
      call.transformToCSTAHeldState ( aMsg.getCause(), queue );
      queue.closeEventQueue();
      }
    }

/** Callback method for the RetrievedEvent message */
  protected void retrievedEvent(CSTAXMLMessage aMsg)
    {
    String callID = aMsg.getConnectionCallID();
    LocalConnection call = getOrCreateLocalConnection ( callID, 1 );
    call.setCorrelatorData ( aMsg.getCorrelatorData() );
    CSTACallEventQueue queue = call.createNewCallEventQueue();
    queue.initQueue ( "RetrievedEvent", aMsg.getCause() );
    // Retrieval always returns the local side to connected state, whatever the cause.
    call.transformToCSTAConnectedState ( aMsg.getCause(), queue );
    queue.closeEventQueue();
    }

/** Callback method for the ConferencedEvent message */
  protected void conferencedEvent(CSTAXMLMessage aMsg)
    {
    // The model is updated before the flag is set and waiters are woken, so conferenceCall returns
    // only after the conferenced call is in place.
    processConferenceOrTransferEvent ( aMsg );
    fConferenceEventOccurred = true;
    synchronized ( this )
      {
      notifyAll();
      }
    }

/** Callback method for the TransferedEvent message */
  protected void transferedEvent(CSTAXMLMessage aMsg)
    {
    // Same order as conferencedEvent: the model is updated first, then waitForTransferredEvent is
    // released.
    processConferenceOrTransferEvent ( aMsg );
    fTransferredEventOccurred = true;
    MonitorController.fLog.debug ( "transferedEvent 1" );
    synchronized ( this )
      {
      MonitorController.fLog.debug ( "transferedEvent 2" );
      notifyAll();
      MonitorController.fLog.debug ( "transferedEvent 3" );
      }
    MonitorController.fLog.debug ( "transferedEvent 4" );
    }

/** Callback method for the AgentLoggedOnEvent message */
  protected void agentLoggedOnEvent(CSTAXMLMessage aMsg)
    {
    // The agent state numbers passed to setAgentState are 1 to 5 and 7; changeAgentState maps the
    // same numbers 1 to 5 to its request strings, and 7 has no request counterpart.
    setAgentState(1, aMsg.getAgentID(), aMsg.getACDGroup());
    }

/** Callback method for the AgentLoggedOffEvent message */
  protected void agentLoggedOffEvent(CSTAXMLMessage aMsg)
    {
    setAgentState(2, aMsg.getAgentID(), aMsg.getACDGroup());
    }

/** Callback method for the AgentReadyEvent message */
  protected void agentReadyEvent(CSTAXMLMessage aMsg)
    {
    setAgentState(4, aMsg.getAgentID(), aMsg.getACDGroup());
    }

/** Callback method for the AgentNotReadyEvent message */
  protected void agentNotReadyEvent(CSTAXMLMessage aMsg)
    {
    setAgentState(3, aMsg.getAgentID(), aMsg.getACDGroup());
    }

/** Callback method for the AgentBusyEvent message */
  protected void agentBusyEvent(CSTAXMLMessage aMsg)
    {
    setAgentState(7, aMsg.getAgentID(), aMsg.getACDGroup());
    }

/** Callback method for the AgentWorkingAfterCallEvent message */
  protected void agentWorkingAfterCallEvent(CSTAXMLMessage aMsg)
    {
    setAgentState(5, aMsg.getAgentID(), aMsg.getACDGroup());
    }

  protected void backInServiceEvent(CSTAXMLMessage aMsg)
    {
    // Delegates to a hook that does nothing in this class.
    transformToCSTADeviceBackInService();
    }

  protected void outOfServiceEvent(CSTAXMLMessage aMsg)
    {
    transformToCSTADeviceOutOfService();
    }

// ---------------------------------------------------------------------------------------------------------------------------------------------
// Helper methods
// ---------------------------------------------------------------------------------------------------------------------------------------------

/** Hook for agent state changes; does nothing by default */
  protected void setAgentState( int anAgentState, String anAgentID, String anACDGroup )
    {
    }

  /**
   * Called from backInServiceEvent; an override can react to the device returning to service.
   */
  protected void transformToCSTADeviceBackInService()
    {
// Does nothing by default; subclasses may override
    }

  /**
   * Called from outOfServiceEvent.
   */
  protected void transformToCSTADeviceOutOfService()
    {
// Does nothing by default; subclasses may override
    }

  /**
   * Returns the stored call for aCallID, or creates a LocalConnection for this device with
   * anInitiator, gives it the ID and stores it. Every caller in this class passes 1.
   */
  protected LocalConnection getOrCreateLocalConnection(String aCallID, int anInitiator)
    {
    LocalConnection call = getLocalConnection ( aCallID );
    if ( call == null )
      {
      call = new LocalConnection(this, anInitiator);
      call.setCSTACallID ( aCallID );
      storeCallForID ( aCallID, call );
      }
    return call;
    }

  protected LocalConnection getLocalConnection(String aCallID)
    {
    // Returns null for an unknown ID; the cast requires every stored call to be a LocalConnection.
    return (LocalConnection) fCalls.get(aCallID);
    }

  protected void removeLocalConnectionWithID(String aCallID)
    {
    // Removing an ID that is not present does nothing.
    fCalls.remove(aCallID);
    }

  protected void storeCallForID(String aCallID, CSTACall aCall)
    {
    // Replaces any call already stored under aCallID; a null ID or call throws
    // NullPointerException, as Hashtable allows no nulls.
    fCalls.put(aCallID, aCall);
    }

  public CSTASwitchingSubDomain getSwitchingSubDomain()
    {
    // The monitor controller itself serves as the switching sub-domain.
    return fMonitorController;
    }

  /**
   * Files each endpoint of the call under its device ID, and the one without an ID under
   * DEVICE_ID_NULL. A second endpoint without an ID throws IllegalStateException, and two
   * endpoints with the same ID leave only the later one.
   */
  private void addEndpointsFromLocalConnection(LocalConnection aConnection, Hashtable aConnectionList)
    {
    Object[] arr = aConnection.getEndpoints().toArray();
    for(int i=0; i<arr.length; i++)
      {
      Endpoint endpoint = (Endpoint) arr[i];
      if(endpoint.getConnectionDeviceID() == null)
        {
        if( aConnectionList.get(DEVICE_ID_NULL) != null )
          throw new IllegalStateException("Found more than one endpoint w/o deviceID.");
        else
          {
          aConnectionList.put(DEVICE_ID_NULL,endpoint);
          }
        }
      else aConnectionList.put(endpoint.getConnectionDeviceID(), endpoint);
      }
    }

/** Tries to find an endpoint with the specified device ID. If no endpoint is found in the list,
    the method tries to find an endpoint that has the specified dialing number but no device ID
    associated. That will be assigned to the specified device ID. If such an endpoint was not found,
    a new one is created. */
  private Endpoint findOrCreateEndpoint(Hashtable aConferenceEndpointList, String aConnectionDeviceID,
                    String aConnectionDeviceIDType,String anEndpointDialingNumber, Endpoint anEndpointWithoutDeviceID,
                    LocalConnection aConnection)
    {
    Endpoint conn = (Endpoint) aConferenceEndpointList.get(aConnectionDeviceID);
    if( conn == null )
      {
      // A match needs both dialing numbers present and equal. For example, if "D7" is not listed
      // and the endpoint without an ID has number "456", a list entry for "456" makes that
      // endpoint adopt "D7".
      if(anEndpointDialingNumber != null && anEndpointWithoutDeviceID!=null
          && anEndpointWithoutDeviceID.getDialingNumber() != null && anEndpointDialingNumber.equals(anEndpointWithoutDeviceID.getDialingNumber()))
        {
        conn = anEndpointWithoutDeviceID;
        conn.setConnectionDeviceID(aConnectionDeviceID);
        conn.setConnectionDeviceIDType(aConnectionDeviceIDType);
        aConferenceEndpointList.put(aConnectionDeviceID, conn);
        }
      else
        {
        // With no match, the subclass-overridable factory makes a fresh endpoint, which is filed
        // under the new ID so a repeated ID in the list reuses it.
        conn = createEndpointInstance(aConnection);
        conn.setConnectionDeviceID(aConnectionDeviceID);
        conn.setDialingNumber(anEndpointDialingNumber);
        aConferenceEndpointList.put(aConnectionDeviceID, conn);
        }
      }
    return conn;
    }

  /**
   * Rebuilds the model after a conference or transfer. The old calls are resolved, one of them is
   * chosen to become the resulting call under the connection list's call ID, its endpoints are
   * rebuilt from the connection list, and states are set through per-call queues.
   */
  private void processConferenceOrTransferEvent(CSTAXMLMessage aMsg)
    {
    String primOldCallID = aMsg.getPrimaryOldCallCallID(),
           secOldCallID = aMsg.getSecondaryOldCallCallID(),
           conferenceCallID = aMsg.getConnectionListCallID(0);

    // The secondary call ID can be absent; either old call can be unknown, and its lookup then
    // gives null.
    LocalConnection primOldCall = getLocalConnection(primOldCallID),
                    secOldCall = secOldCallID != null ? getLocalConnection(secOldCallID) : null;

    // When both old calls are known, each queue is created with the other call passed in; an
    // unknown call gets no queue.
    CSTACallEventQueue queue1 = (primOldCall != null) ? ((secOldCall != null) ? primOldCall.createNewCallEventQueue(secOldCall) : primOldCall.createNewCallEventQueue()) : null;

    // A ConferencedEvent always uses the cause "conference"; a TransferedEvent keeps the cause
    // from the message, such as "singleStepTransfer".
    String evCause = aMsg.getMessageType().equals("ConferencedEvent") ? "conference" : aMsg.getCause();

    if( queue1 != null )
      queue1.initQueue(aMsg.getMessageType(), evCause);
    CSTACallEventQueue queue2 = (secOldCall != null) ? ((primOldCall != null) ? secOldCall.createNewCallEventQueue(primOldCall) : secOldCall.createNewCallEventQueue()) : null;
    if( queue2 != null )
      queue2.initQueue(aMsg.getMessageType(), evCause);

    // This device leaves the call when the connection list has no call ID, or when it is the
    // transferring device of a TransferedEvent. Both old calls are then dropped, except that a
    // single-step transfer only involves the primary call, so the secondary is left untouched. An
    // old call this device does not know, or an absent secondary, is skipped.
    if(conferenceCallID == null ||( aMsg.getMessageType().equals("TransferedEvent") && fDialingNumber.equals(aMsg.getTransferringDeviceID())))
      {
      removeLocalConnectionWithID(primOldCallID);
      if(primOldCall != null)
        primOldCall.transformToCSTANullState(evCause, queue1, true);
      // A secondary call found here always has queue2, since queue2 is created for every known
      // secondary call.
      if(!evCause.equals("singleStepTransfer") && secOldCall != null)
        {
        removeLocalConnectionWithID(secOldCallID);
        secOldCall.transformToCSTANullState(evCause, queue2, true);
        queue2.closeEventQueue();
        }
      if(queue1 != null)
        queue1.closeEventQueue();
      return;
      }

    Hashtable conferenceEndpoints = new Hashtable();

    // The resulting call is the secondary old call when its connection state is 3, and the primary
    // old call in every other case. With no secondary call, it is the primary.
    LocalConnection conferenceCall = (secOldCall != null) ?
                                     ((secOldCall.getCSTAConnectionState() == 3) ? secOldCall : primOldCall) :
                                     primOldCall;

    // The queue of whichever old call was chosen carries the resulting call's transitions.
    CSTACallEventQueue conferenceQueue = ( secOldCall != null ) ? ((conferenceCall.equals(secOldCall)) ? queue2 : queue1) : queue1;

    // The old call that was not chosen is removed from the table and goes to null state.
    if(primOldCall != null  && !primOldCall.equals(conferenceCall))
      {
      removeLocalConnectionWithID(primOldCallID);
      primOldCall.transformToCSTANullState(evCause, queue1, true);
      }

    if(secOldCall != null && !secOldCall.equals(conferenceCall))
      {
      removeLocalConnectionWithID(secOldCallID);
      secOldCall.transformToCSTANullState(evCause, queue2, true);
      }
    // The transferring device's connection is removed from the primary old call, even when that
    // call is the one kept.
    if(primOldCall != null)
      primOldCall.removeConnection(aMsg.getTransferringDeviceID(), evCause, queue1);

// The resulting call takes over the call ID reported in the connection list
    if ( ! conferenceCall.getCSTACallID().equals ( conferenceCallID ) )
      {
      removeLocalConnectionWithID ( conferenceCall.getCSTACallID() );
      conferenceCall.setCSTACallID ( conferenceCallID );
      storeCallForID ( conferenceCallID, conferenceCall );
      }
    // The resulting call's current endpoints are gathered by device ID so that connection list
    // entries can reuse them.
    addEndpointsFromLocalConnection(conferenceCall, conferenceEndpoints);

    int howManyConnections = aMsg.getConnectionListSize();
    int i;
    // The endpoint without a device ID is kept apart, so findOrCreateEndpoint can match it only by
    // dialing number.
    Endpoint endpointWithoutDeviceID = (Endpoint) conferenceEndpoints.remove(DEVICE_ID_NULL);
    // One slot fewer than the list, because one entry is expected to be this device itself.
    Endpoint[] epArr = new Endpoint[howManyConnections-1];
// An offset is used as the devices involved must not necessarily be the 1st/2nd/3rd connections in the list
    int offset = 0;

    // An entry whose dialing number equals this device's number gives the local side its device ID
    // and shifts later entries down. For the list [A, self, B], A goes to slot 0, self raises
    // offset to 1, and B goes to slot 1.
    for(i=0; i<howManyConnections; i++)
      {
      String connectionDeviceID = aMsg.getConnectionListDeviceID(i),
             connectionDeviceIDType = aMsg.getConnectionListDeviceIDTypeOfNumber(i),
             endpointDialingNumber = aMsg.getConnectionListEndpointDialingNumber(i);

      if(!fDialingNumber.equals(endpointDialingNumber))
        {
        epArr[i-offset] = findOrCreateEndpoint(conferenceEndpoints, connectionDeviceID, connectionDeviceIDType, endpointDialingNumber, endpointWithoutDeviceID, conferenceCall);
        epArr[i-offset].setDialingNumber(endpointDialingNumber);
        }
      else
        {
        conferenceCall.setConnectionDeviceID(connectionDeviceID);
        offset++;
        }
      }

    conferenceCall.setCorrelatorData ( aMsg.getCorrelatorData() );

    // The array built from the connection list becomes the resulting call's endpoint set.
    conferenceCall.setEndpoints ( epArr );

    if( aMsg.getMessageType().equals("TransferedEvent") )
      {      // For a TransferedEvent, read the local connection info and transform to
        // CSTAAlerting or CSTAConnected state.
      if(aMsg.getLocalConnectionInfo().equals("alerting"))
        conferenceCall.transformToCSTAAlertingState ( evCause, conferenceQueue );
      else
        conferenceCall.transformToCSTAConnectedState ( evCause, conferenceQueue );
      }
    else conferenceCall.transformToCSTAConnectedState ( evCause, conferenceQueue );

// Notify endpoints
    CSTAConnection[] connections = conferenceCall.getRemoteCSTAConnections();
    // Each remote connection of the resulting call then becomes connected, in the resulting call's
    // queue.
    for(i=0; i<connections.length; i++)
      connections[i].transformToCSTAConnectedState ( evCause, conferenceQueue );

    // The old calls' queues are closed after the resulting call's transitions, and conferenceQueue
    // is one of these two.
    if(queue1 != null )
      queue1.closeEventQueue();
    if(queue2 != null )
      queue2.closeEventQueue();
    conferenceQueue.closeEventQueue();
    }

  /**
   * Factory hook that findOrCreateEndpoint uses for new endpoints; subclasses may return their own
   * Endpoint type.
   */
  protected Endpoint createEndpointInstance(LocalConnection aConnection)
    {
    return new Endpoint(aConnection);
    }

  public CSTAConnection[] getCSTAConnections()
    {
    // Copies the current calls into a new array, so later changes to the table do not change the
    // result.
    Object[] arr = getLocalConnections().toArray();
    CSTAConnection[] conns = new CSTAConnection [ arr.length ];
    System.arraycopy ( arr, 0, conns, 0, arr.length );
    return conns;
    }


// ---------------------------------------------------------------------------------------------------------------------------------------------
// Monitor methods
// ---------------------------------------------------------------------------------------------------------------------------------------------

  public int getCSTAMonitorState()
    {
    // Returns 1 when monitored and 0 otherwise, the only values this class sets.
    return fMonitorState;
    }

/** Puts this device into monitored state */
  public void transformToCSTADeviceMonitoredState()
    {
    fMonitorState = 1;
    }

/** Puts this device into non-monitored state */
  public void transformToCSTADeviceNotMonitoredState()
    {
    fMonitorState = 0;
    }

/** Notifies the device of lost monitor state */
  public void notifyMonitorLost()
    {
    // Each call gets its own queue labelled as a ConnectionClearedEvent with cause "monitorLost"
    // before being put into null state.
    Iterator connIt = getLocalConnections().iterator();
    while(connIt.hasNext())
      {
// First, get the local connection
      LocalConnection conn = (LocalConnection) connIt.next();
      CSTACallEventQueue queue = conn.createNewCallEventQueue();
      queue.initQueue ( "ConnectionClearedEvent", "monitorLost" );
// Then, put the local connection into CSTA# "null" state
      conn.transformToCSTANullState ( "monitorLost", queue, true );
// Finally, close the event queue
      queue.closeEventQueue();
      }
    // The device is marked not monitored only after every call was cleared.
    transformToCSTADeviceNotMonitoredState();
    }


  protected static void parseErrorMessageAndThrowException(CSTAXMLMessage anErrorMessage)
    throws CSTAErrorCodeException
    {
    // Any reply that is not a CSTAErrorCode returns normally, so callers go on with the success
    // path.
    if ( ! anErrorMessage.getMessageType().equals ( "CSTAErrorCode" ) )
      return;
    // The checks run in a fixed order and the first match decides. invalidObjectState gives -2,
    // any subscribedResourceAvailability gives -6, an invalid called device, destination or device
    // ID gives -3, resourceOutOfService gives -5, and anything else gives -1. A reply holding both
    // invalidObjectState and resourceOutOfService yields -2, so the callers' -5 handling does not
    // run.
    String stateIncomp = anErrorMessage.getFieldValueFromMessage ( "stateIncompatibility" );
    if ( stateIncomp != null && stateIncomp.equals ( "invalidObjectState" ) )
      throw new CSTAErrorCodeException ( -2 );
    if ( anErrorMessage.getFieldValueFromMessage ( "subscribedResourceAvailability" ) != null )
      throw new CSTAErrorCodeException ( -6 );
    String wrongNumber = anErrorMessage.getNodeValueForKey ( "CSTAErrorCode.operation" );
    if ( wrongNumber != null && (wrongNumber.equals ( "invalidCalledDeviceID" ) ||
    									 wrongNumber.equals ( "invalidDestination" ) ||
							   		 wrongNumber.equals ( "invalidDeviceID" )) )
      throw new CSTAErrorCodeException ( -3 );
    String deviceOutOfService = anErrorMessage.getNodeValueForKey ( "CSTAErrorCode.systemResourceAvailability" );
    if ( deviceOutOfService != null && deviceOutOfService.equals ( "resourceOutOfService" ) )
      throw new CSTAErrorCodeException ( -5 );
    throw new CSTAErrorCodeException ( -1 );
    }

  protected void finalize()
    throws Throwable
    {
    // Adds nothing beyond the superclass finalization.
    super.finalize();
    }

  public void changeAgentState(String anAgentID, int aNewState)
    throws CSTAException
    {
    String newState;
    // Maps 1 to 5 onto the CSTA agent state names; any other value throws error code -4 before a
    // request is sent.
    switch(aNewState)
      {
      case 1: newState="loggedOn"; break;
      case 2: newState="loggedOff"; break;
      case 3: newState="notReady"; break;
      case 4: newState="ready"; break;
      case 5: newState="workingAfterCall"; break;
      default: throw new CSTAErrorCodeException(-4);
      }
    // The device is addressed by its canonical number, and the reply is checked like the call
    // requests, including the -5 monitor state drop.
    CSTAXMLMessage msg = fMonitorController.getTelephonyService().setAgentState ( fCanonicalNumber, null, anAgentID, newState );
    try
      {
      parseErrorMessageAndThrowException ( msg );
      }
      catch ( CSTAErrorCodeException ex )
      {
      if ( ex.getErrorCode() == -5 )
        transformToCSTADeviceNotMonitoredState();
      throw ex;
      }
    }

  public void increaseReferenceCounter()
    {
    // Each increase is logged with the dialing number and the new count.
    fReferenceCount++;
    MonitorController.fLog.debug ( new StringBuffer().append( "Increased ref count for \"" ).append( fDialingNumber ).append( "\" to " )
        .append( fReferenceCount ).toString() );
    }

  public void decreaseReferenceCounter()
    {
    fReferenceCount--;
    // The count is clamped at zero; decreasing from 0 goes to -1 and is reset to 0.
    if ( fReferenceCount < 0 )
      fReferenceCount = 0;
    MonitorController.fLog.debug ( new StringBuffer().append( "Decreased ref count for \"" ).append( fDialingNumber ).append( "\" to " )
        .append( fReferenceCount ).toString() );
    }

  }
