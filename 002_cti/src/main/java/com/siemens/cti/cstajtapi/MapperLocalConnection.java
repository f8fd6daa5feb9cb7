/*
 * Models one call leg at a monitored device that acts as both the JTAPI connection and the JTAPI
 * call, tying a CSTA local connection to a CallImpl, a ConnectionImpl and a
 * TerminalConnectionImpl. One constructor starts a new call with a given call id; the other joins
 * an existing CallImpl and registers itself with it. CSTA state overrides run the base transition
 * and mirror it onto the JTAPI objects: connection states go to fConn and fTermConn, call states
 * to fCall, with the queue cast to JTAPIEventQueue. Connection lists are built from the base
 * class's CSTA connections, and new event queues are built around CallImpl objects.
 */
package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstajtapi.events.EventHandlerRegistration;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;
import com.siemens.cti.cstajtapi.interfaces.JTCSTACall;
import com.siemens.cti.cstajtapi.interfaces.JTCSTAConnection;
import com.siemens.cti.cstajtapi.interfaces.JTCSTADevice;
import com.siemens.cti.cstamodel.CSTACall;
import com.siemens.cti.cstamodel.CSTACallEventQueue;
import com.siemens.cti.cstamodel.LocalConnection;
import com.siemens.cti.cstaxml.CSTAException;

import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.TerminalConnection;

class MapperLocalConnection
  extends    LocalConnection 
  implements JTCSTAConnection, 
             JTCSTACall
{
  /**
   * These are the JTAPI views of this leg. fCall can be shared with other legs created through the
   * second constructor.
   */
  private TerminalConnectionImpl fTermConn;
  private ConnectionImpl         fConn;
  private CallImpl               fCall;


  MapperLocalConnection (
    String aCallId,
    MapperMonitoredDevice aMonitor,
    int    anInitiator
  )
  {
    super (aMonitor, anInitiator);
    // The call id is set before the CallImpl is created from this object.
    setCSTACallID (aCallId);
    fCall     = new CallImpl (this);
    fConn     = new ConnectionImpl (this);
    fTermConn = new TerminalConnectionImpl (this);
  }


  MapperLocalConnection (
    MapperMonitoredDevice aMonitor,
    int                   anInitiator,
    CallImpl              aCall
  )
  {
    super (aMonitor, anInitiator);
    // Joins the given CallImpl instead of creating one and points that call at this leg;
    // consultationCall uses this path.
    fCall = aCall;
    aCall.setLocalConnection (this);
    fConn = new ConnectionImpl (this);
    fTermConn = new TerminalConnectionImpl (this);
  }


  public TerminalConnection getTerminalConnection ()
  {
    return fTermConn;
  }


  public void setTerminalConnection (TerminalConnection aTerminalConnection)
  {
    fTermConn = (TerminalConnectionImpl) aTerminalConnection;
  }


  public Connection getConnection ()
  {
    return fConn;
  }


  public void setConnection (Connection aConnection)
  {
    fConn = (ConnectionImpl) aConnection;
  }


  public JTCSTADevice getDevice()
  {
    // Throws ClassCastException if the base class's device does not implement JTCSTADevice.
    return (JTCSTADevice) getCSTADevice ();
  }


  public JTCSTACall getJTCSTACall()
  {
    return this;
  }


  public Call getCall()
  {
    return fCall;
  }
  
  
  public void setCall(Call aCall)
  {
    fCall = (CallImpl) aCall;
  }
  

  public void addCallListeners(EventHandlerRegistration aReg)
  {
    // Registrations are stored on the CallImpl, not on this connection.
    fCall.addCallListeners (aReg);
  }


  public void addCallObservers(EventHandlerRegistration aReg)
  {
    fCall.addCallObservers (aReg);
  }


  public JTCSTAConnection[] getJTCSTAConnections()
  {
    JTCSTAConnection [] arr = new JTCSTAConnection [getCSTAConnections ().length];
    // System.arraycopy throws ArrayStoreException if any CSTA connection is not a
    // JTCSTAConnection.
    System.arraycopy (getCSTAConnections (), 0, arr, 0, arr.length);
    return arr;
  }


  /*
   * Liefert alle Verbindungen, die nicht im CSTA-Null-Zustand sind
   * oder deren JTAPI-Zustand 48 ist.
   */
  public Connection[] getCallConnections()
  {
    // Two passes: the first counts the qualifying connections, and the second fills an array of
    // exactly that size. The method returns null, not an empty array, when there are no
    // connections or none qualify.
    JTCSTAConnection[] conns = getJTCSTAConnections ();

    if (conns.length == 0)
      return null;

    int nonNullStateConns = 0;
    for (int i=0; i<conns.length; i++)
    {
      // This is the exact negation of the test in the second loop, so the count equals the number
      // of entries written.
      if ((conns[i].getCSTAConnectionState () != 0) || (conns[i].getConnection ().getState () == 48))  
        ++nonNullStateConns;
    }

    if (nonNullStateConns == 0)
      return null;

    Connection [] arr = new Connection [nonNullStateConns];

    int offset = 0;
    for (int i=0; i<conns.length; i++)
    {
      // Each skipped entry raises offset so the kept ones pack to the front. Example: CSTA states
      // 0 (JTAPI not 48), 3, and 0 (JTAPI 48) give a count of 2; i=0 sets offset to 1, i=1 fills
      // arr[0], and i=2 fills arr[1].
      if ((conns[i].getCSTAConnectionState () == 0) && (conns[i].getConnection ().getState () != 48))
        ++offset;
      else  
        arr[i-offset] =  conns[i].getConnection ();
    }

    return arr;
  }


  public Connection[] getAllCallConnections()
  {
    JTCSTAConnection[] conns = getJTCSTAConnections ();

    // Returns null when there are no connections; otherwise it returns one JTAPI Connection per
    // CSTA connection, in the same order, with no state filter.
    if (conns.length == 0)
      return null;

    Connection [] arr = new Connection [conns.length];

    for (int i=0; i<conns.length; i++)
    {
      arr[i] =  conns[i].getConnection ();
    }

    return arr;
  }


  public void notifyCallPicked (
    CSTACallEventQueue anEventQueue, 
    String             aNewDestination
  )
  {
    super.notifyCallPicked (anEventQueue, aNewDestination);
    // The JTAPI cause is the fixed text callPickup, not a value supplied by the caller.
    fConn.notifyCallPicked ("callPickup", (JTAPIEventQueue) anEventQueue, aNewDestination);
  }


  public void transformToCSTAAlertingState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    super.transformToCSTAAlertingState (aCause, anEventQueue);
    // The connection goes alerting and the terminal connection ringing, after the base CSTA
    // change.
    fConn.transformToAlertingState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
    fTermConn.transformToRingingState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }
  
  
  public void transformToCSTAConnectedState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    super.transformToCSTAConnectedState (aCause, anEventQueue);
    fConn.transformToConnectedState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
    fTermConn.transformToTalkingState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }
  
  
  public void transformToCSTAFailedState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    super.transformToCSTAFailedState (aCause, anEventQueue);
    // The connection is marked failed before the terminal connection is dropped, which is the
    // reverse of MapperEndpoint's order.
    fConn.transformToFailedState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
    fTermConn.transformToDroppedState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }
  
  
  public void transformToCSTAHeldState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    super.transformToCSTAHeldState (aCause, anEventQueue);
    // A held leg keeps its connection connected; only the terminal connection shows the hold.
    fConn.transformToConnectedState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
    fTermConn.transformToHeldState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }
  
  
  public void transformToCSTAInitiatedState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    super.transformToCSTAInitiatedState (aCause, anEventQueue);
    // Only the connection changes; the terminal connection keeps its previous state.
    fConn.transformToInitiatedState (
    aCause, 
     (JTAPIEventQueue) anEventQueue);
  }
  
  
  /*
   * JTAPI-Zustaende werden vor dem CSTA-Zustandswechsel gemeldet,
   * sofern die Verbindung nicht bereits im Null-Zustand war.
   */
  public void transformToCSTANullState (
    String              aCause,
    CSTACallEventQueue  anEventQueue,
    boolean             isConnectionCleared
  )
  {
    // The JTAPI objects change while the base class still holds the old state. isConnectionCleared
    // reaches only the base class, so an explicit clear from state 0 reports nothing to JTAPI,
    // unlike in MapperEndpoint.
    int oldState = getCSTAConnectionState ();
    if (oldState != 0)
    {
      fTermConn.transformToDroppedState (
        aCause, 
        (JTAPIEventQueue) anEventQueue);
      fConn.transformToDisconnectedState (
        aCause, 
        (JTAPIEventQueue) anEventQueue);
    }
    super.transformToCSTANullState (aCause, anEventQueue, isConnectionCleared);
  }
  
  
  public void transformToCSTAQueuedState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    super.transformToCSTAQueuedState (aCause, anEventQueue);
    fConn.transformToQueuedState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
    fTermConn.transformToRingingState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }


  public void transformToCSTACallActiveState (
    String             aCause,
    CSTACallEventQueue anEventQueue
  )
  {
    super.transformToCSTACallActiveState (aCause, anEventQueue);
    // Call-level states go to the CallImpl rather than to the connection objects.
    fCall.transformToActiveState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }


  public void transformToCSTACallInvalidState (
    String             aCause,
    CSTACallEventQueue anEventQueue
  )
  {
    super.transformToCSTACallInvalidState (aCause, anEventQueue);
    // The invalid call state is mirrored onto the CallImpl after the base change.
    fCall.transformToInvalidState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }


  public JTCSTAConnection consultationCall (
    Call                aCall,
    String              aNumber,
    JTAPIEventQueue     anEventQueue
  )
    throws CSTAException
  {
    MapperLocalConnection call;

    // The new leg shares the caller's CallImpl, so aCall must be a CallImpl, and the device must
    // be a MapperMonitoredDevice, or the casts fail.
    call = new MapperLocalConnection (
      (MapperMonitoredDevice) getDevice (), 
      0, 
      (CallImpl) aCall
    );
    
    call.setOrigin (2);

    // The device receives the new leg together with this leg; if it throws CSTAException, the
    // exception propagates and the new leg is not returned.
    getDevice ().consultationCall (call, this, aNumber, anEventQueue);

    return call;
  }


  public CSTACallEventQueue createNewCallEventQueue (
    CSTACall aSecondCall
  )
  {
    // The queue holds the CallImpl of both calls; aSecondCall must be a MapperLocalConnection, or
    // the cast fails.
    return new JTAPIEventQueue (
      fCall,
      ((MapperLocalConnection) aSecondCall).fCall);
  }


  public CSTACallEventQueue createNewCallEventQueue()
  {
    return new JTAPIEventQueue (fCall);
  }


  protected void setCorrelatorData (String aData)
  {
    super.setCorrelatorData (aData);
    // A null value still reaches the base class, but the CallImpl's app data key keeps its
    // previous value.
    if (aData != null)
    {
      fCall.setAppDataKey (aData);
    }
  }
}
