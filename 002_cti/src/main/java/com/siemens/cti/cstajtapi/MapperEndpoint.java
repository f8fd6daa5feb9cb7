/*
 * Represents a party in a call that is not monitored, acting as both a JTAPI connection and a
 * JTAPI device; it belongs to the MapperLocalConnection passed to the constructor. It keeps one
 * connection, one address, one terminal and one terminal connection, each in a one-element array,
 * and hands them out either singly or as those arrays. Each CSTA transition override first runs
 * the base Endpoint transition, then moves the JTAPI connection and terminal connection to the
 * matching state, casting the event queue to JTAPIEventQueue. Capabilities are fixed shared
 * objects, and the methods that would start a call or a consultation throw
 * CSTADeviceNotMonitoredException.
 */
package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstajtapi.events.EventHandlerRegistration;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;
import com.siemens.cti.cstajtapi.interfaces.JTCSTACall;
import com.siemens.cti.cstajtapi.interfaces.JTCSTAConnection;
import com.siemens.cti.cstajtapi.interfaces.JTCSTADevice;
import com.siemens.cti.cstamodel.CSTACall;
import com.siemens.cti.cstamodel.CSTACallEventQueue;
import com.siemens.cti.cstamodel.CSTAConnection;
import com.siemens.cti.cstamodel.Endpoint;
import com.siemens.cti.cstaxml.CSTADeviceNotMonitoredException;
import com.siemens.cti.cstaxml.CSTAException;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Provider;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.capabilities.AddressCapabilities;
import javax.telephony.capabilities.TerminalCapabilities;

class MapperEndpoint
  extends    Endpoint 
  implements JTCSTAConnection, 
             JTCSTADevice
{
  /**
   * One instance is shared by every endpoint and reports terminals as not observable.
   */
  private static final TerminalCapabilities DEFAULT_TERM_CAPABILITIES = 
    new TerminalCapabilities ()
    {
      public boolean isObservable ()
      {
        return false;
      }
    } ;


  /**
   * One instance is shared by every endpoint and reports addresses as not observable.
   */
  private static final AddressCapabilities ADDR_CAPABILITIES =
    new AddressCapabilities ()
    {
      public boolean isObservable ()
      {
        return false;
      }
    };


  /**
   * Each JTAPI object sits in a one-element array so the array getters can return the field
   * itself. A setter that replaces element 0 is therefore visible through arrays already handed
   * out, and writing into a returned array changes this endpoint.
   */
  private ConnectionImpl         [] fConnection         = new ConnectionImpl         [1];
  private AddressImpl            [] fAddress            = new AddressImpl            [1];
  private TerminalImpl           [] fTerminal           = new TerminalImpl           [1];
  private TerminalConnectionImpl [] fTerminalConnection = new TerminalConnectionImpl [1];


  /**
  * Konstruktor.
  * @param aProxy  Die lokale Verbindung, zu der diese Endstelle gehoert.
  */
  MapperEndpoint (
    MapperLocalConnection aProxy
  )
  {
    // The base class is set up first; the JTAPI objects are then created with this endpoint as
    // owner, so every single-object getter returns non-null right after construction.
    super (aProxy);

    fConnection        [0] = new ConnectionImpl         (this);
    fAddress           [0] = new AddressImpl            (this);
    fTerminal          [0] = new TerminalImpl           (this);
    fTerminalConnection[0] = new TerminalConnectionImpl (this);
  }


  public Connection getConnection ()
  {
    return fConnection[0];
  }


  public void setConnection(Connection aConnection)
  {
    // The cast throws ClassCastException for any Connection that is not a ConnectionImpl, which
    // the transition methods rely on for element 0.
    fConnection [0] = (ConnectionImpl) aConnection;
  }


  public JTCSTADevice getDevice()
  {
    return this;
  }

  
  public JTCSTACall getJTCSTACall()
  {
    // Throws ClassCastException if the base class's call does not implement JTCSTACall.
    return (JTCSTACall) getCSTACall ();
  }


  public TerminalConnection getTerminalConnection()
  {
    return fTerminalConnection[0];
  }


  public void setTerminalConnection(TerminalConnection aTerminalConnection)
  {
    fTerminalConnection[0] = (TerminalConnectionImpl) aTerminalConnection;
  }


  public Address getAddress()
  {
    return fAddress [0];
  }
  
  
  public Address[] getAddressAsArray()
  {
    return fAddress;
  }
  
  
  public AddressCapabilities getAddressCapabilities()
  {
    return ADDR_CAPABILITIES;
  }
  

  public EventHandlerRegistration getCallListenerRegistration()
  {
    return null;
  }
  
  
  public EventHandlerRegistration getCallObserverRegistration()
  {
    return null;
  }


  public Connection[] getConnections()
  {
    return fConnection;
  }


  public JTCSTAConnection[] getJTCSTAConnections()
  {
    // Builds a new array holding only this endpoint on each call, unlike the other array getters,
    // which return the stored arrays.
    return new JTCSTAConnection [] { this };
  }


  public Provider getProvider()
  {
    // Throws ClassCastException if the switching sub-domain is not a Provider.
    return (Provider) getSwitchingSubDomain ();
  }

  
  public Terminal getTerminal()
  {
    return fTerminal[0];
  }
  
  
  public Terminal[] getTerminalAsArray()
  {
    return fTerminal;
  }
  
  
  public TerminalCapabilities getTerminalCapabilities()
  {
    return DEFAULT_TERM_CAPABILITIES;
  }
  
  
  public TerminalConnection[] getTerminalConnectionAsArray()
  {
    return fTerminalConnection;
  }


  public TerminalConnection[] getTerminalConnections()
  {
    return fTerminalConnection;
  }

  
  /*
   * Eine nicht ueberwachte Endstelle kann keine Anrufe einleiten.
   */
  public void makeCall(String aCalledDeviceDialableNumber, Call aCall) 
    throws CSTAException
  {
    // No call is attempted and aCall is ignored; the exception carries this endpoint's dialing
    // number.
    throw new CSTADeviceNotMonitoredException (getDialingNumber ());
  }


  public void transformToCSTAAlertingState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    // The base CSTA state changes first, then the connection goes alerting and the terminal
    // connection ringing. The queue cast means callers must pass a JTAPIEventQueue.
    super.transformToCSTAAlertingState (aCause, anEventQueue);
    fConnection[0].transformToAlertingState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
      
    fTerminalConnection[0].transformToRingingState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }


  public void transformToCSTAConnectedState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    super.transformToCSTAConnectedState (aCause, anEventQueue);
    fConnection[0].transformToConnectedState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
      
    fTerminalConnection[0].transformToTalkingState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }


  public void transformToCSTAFailedState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    super.transformToCSTAFailedState (aCause, anEventQueue);

    // Unlike the other transitions here, the terminal connection is dropped before the connection
    // is marked failed.
    fTerminalConnection[0].transformToDroppedState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);

    fConnection[0].transformToFailedState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }


  public void transformToCSTAHeldState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    super.transformToCSTAHeldState (aCause, anEventQueue);
    // A held endpoint keeps its connection in the connected state; only the terminal connection
    // shows the hold.
    fConnection[0].transformToConnectedState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
      
    fTerminalConnection[0].transformToHeldState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }


  public void transformToCSTAInitiatedState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    super.transformToCSTAInitiatedState (aCause, anEventQueue);
    // Only the connection changes; the terminal connection keeps whatever state it had.
    fConnection[0].transformToInitiatedState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
      
  }


  /*
   * JTAPI-Zustaende werden nur gemeldet, wenn die Verbindung vorher
   * nicht im Null-Zustand war oder explizit abgebaut wurde.
   */
  public void transformToCSTANullState (
    String              aCause,
    CSTACallEventQueue  anEventQueue,
    boolean             isConnectionCleared
  )
  {
    // Read before the base call, which changes it. Example: old state 0 with isConnectionCleared
    // false gives no JTAPI change, while old state 0 with true still reports disconnected and
    // dropped.
    int oldState = getCSTAConnectionState ();
    super.transformToCSTANullState (aCause, anEventQueue, isConnectionCleared);

    if (    (oldState != 0)
         || isConnectionCleared
       )
    {      
      fConnection[0].transformToDisconnectedState (
        aCause, 
        (JTAPIEventQueue) anEventQueue);
    
      fTerminalConnection[0].transformToDroppedState (
        aCause, 
        (JTAPIEventQueue) anEventQueue);
    }
  }


  public void transformToCSTAQueuedState (
    String              aCause,
    CSTACallEventQueue  anEventQueue
  )
  {
    super.transformToCSTAQueuedState (aCause, anEventQueue);
    // Queued maps to a queued connection but a ringing terminal connection, the same terminal
    // state alerting uses.
    fConnection[0].transformToQueuedState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
      
    fTerminalConnection[0].transformToRingingState (
      aCause, 
      (JTAPIEventQueue) anEventQueue);
  }


  public JTCSTAConnection consultationCall (
    Call   aCall,
    String aNumber,
    JTAPIEventQueue anEventQueue
  ) throws CSTAException
  {
    // Both consultation overloads refuse in the same way, naming this endpoint's dialing number,
    // and ignore their other arguments.
    throw new CSTADeviceNotMonitoredException (
      getDialingNumber ());
  }


  public JTCSTAConnection consultationCall (
    CSTACall aCallToUse,
    CSTAConnection aConnection,
    String aTargetDialableNumber,
    JTAPIEventQueue anEventQueue
  )
    throws CSTAException
  {
    throw new CSTADeviceNotMonitoredException (
      getDialingNumber ());
  }


  public void notifyCSTANetworkReached (
    String               aCause,
    CSTACallEventQueue   anEventQueue
  )
  {
    super.notifyCSTANetworkReached (aCause, anEventQueue);
    // Only the connection changes; the terminal connection is left as it was.
    fConnection[0].transformToNetworkReachedState (aCause, (JTAPIEventQueue) anEventQueue);
  }
}
