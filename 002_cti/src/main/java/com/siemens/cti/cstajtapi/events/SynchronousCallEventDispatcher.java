/*
 * Fans each JTAPI event it receives out to the application handlers held in two
 * EventHandlerRegistration objects: listener-style callbacks, which carry a single event, go to
 * the handlers in fListenerReg, and observer-style callbacks, which carry an event array, go to
 * those in fObserverReg. Every dispatch method fetches the current handler array when the event
 * arrives. It then calls the handlers one by one, in array order, on the caller's thread before
 * returning. Connection and terminal-connection events go only to listeners that implement the
 * matching interface, and observer batches are filtered by the type of their first event. An
 * exception from a handler is logged, and delivery continues with the next handler.
 */
package com.siemens.cti.cstajtapi.events;

import com.siemens.cti.cstajtapi.extensions.ExtendedAddressObserver;
import com.siemens.cti.cstajtapi.extensions.ExtendedCallControlCallObserver;
import com.siemens.cti.cstajtapi.extensions.ExtendedTerminalObserver;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedAddressEvent;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedCallControlCallEvent;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedTerminalEvent;

import javax.telephony.AddressEvent;
import javax.telephony.AddressListener;
import javax.telephony.AddressObserver;
import javax.telephony.CallEvent;
import javax.telephony.CallListener;
import javax.telephony.CallObserver;
import javax.telephony.ConnectionEvent;
import javax.telephony.ConnectionListener;
import javax.telephony.MetaEvent;
import javax.telephony.ProviderEvent;
import javax.telephony.ProviderListener;
import javax.telephony.ProviderObserver;
import javax.telephony.TerminalConnectionEvent;
import javax.telephony.TerminalConnectionListener;
import javax.telephony.TerminalEvent;
import javax.telephony.TerminalListener;
import javax.telephony.TerminalObserver;
import javax.telephony.callcenter.ACDAddressObserver;
import javax.telephony.callcenter.AgentTerminalObserver;
import javax.telephony.callcenter.CallCenterCallObserver;
import javax.telephony.callcenter.events.ACDAddrEv;
import javax.telephony.callcenter.events.AgentTermEv;
import javax.telephony.callcenter.events.CallCentCallEv;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.events.CallCtlEv;
import javax.telephony.events.AddrEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ProvEv;
import javax.telephony.events.TermEv;

/**
 * Implementing all these interfaces lets one instance be handed to the event source for every kind
 * of event. Because TerminalConnectionListener extends ConnectionListener, which extends
 * CallListener, the connection and call callbacks below are also part of this class's contract.
 */
public class SynchronousCallEventDispatcher implements
  TerminalConnectionListener,
  CallControlCallObserver,
  CallCenterCallObserver,
  ProviderObserver,
  ProviderListener,
  AddressListener,
  AddressObserver,
  ACDAddressObserver,
  TerminalListener,
  TerminalObserver,
  AgentTerminalObserver {
  
  /**
   * Supplies the call, provider, address and terminal listener arrays. The constructor stores it
   * as given, and removeAllListeners clears it.
   */
  private EventHandlerRegistration fListenerReg;
  /**
   * Supplies the call, provider, address and terminal observer arrays, and is cleared by
   * removeAllObservers.
   */
  private EventHandlerRegistration fObserverReg;

  /**
   * Neither argument is checked. A null registration shows up as a NullPointerException on the
   * first event of its kind, thrown outside the per-handler try block, so it reaches the caller.
   */
  public SynchronousCallEventDispatcher(
    EventHandlerRegistration aListenerReg,
    EventHandlerRegistration anObserverReg) {
    
    fListenerReg = aListenerReg;
    fObserverReg = anObserverReg;
  }

  public void terminalConnectionActive(
    TerminalConnectionEvent anEvent) {
    
    // Read on each event rather than cached, so a handler registered between two events takes part
    // in the second one.
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      // The registry returns every call listener, so this test keeps only those that can take a
      // terminal-connection callback. With a plain CallListener A and a TerminalConnectionListener
      // B registered, only B is called, and the cast below cannot fail.
      if (arr[i] instanceof TerminalConnectionListener) {
        // Each handler gets its own try. If the first of three handlers throws, the exception is
        // logged and the second and third are still called. Only Exception is caught, so an Error
        // thrown by a handler ends the loop and propagates.
        try {
          ((TerminalConnectionListener) arr[i]).terminalConnectionActive(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }
  
  public void terminalConnectionCreated(
    TerminalConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] instanceof TerminalConnectionListener) {
        try {
          ((TerminalConnectionListener) arr[i]).terminalConnectionCreated(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }
  
  public void terminalConnectionDropped(
    TerminalConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] instanceof TerminalConnectionListener) {
        try {
          ((TerminalConnectionListener) arr[i]).terminalConnectionDropped(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }
  
  public void terminalConnectionPassive(
    TerminalConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] instanceof TerminalConnectionListener) {
        try {
          ((TerminalConnectionListener) arr[i]).terminalConnectionPassive(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }
  
  public void terminalConnectionRinging(
    TerminalConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] instanceof TerminalConnectionListener) {
        try {
          ((TerminalConnectionListener) arr[i]).terminalConnectionRinging(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }
  
  public void terminalConnectionUnknown(
    TerminalConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] instanceof TerminalConnectionListener) {
        try {
          ((TerminalConnectionListener) arr[i]).terminalConnectionUnknown(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }

  public void connectionAlerting(
    ConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      // A TerminalConnectionListener also passes this test, since it extends ConnectionListener.
      // Such a handler therefore receives both the connection events and the terminal-connection
      // events of a call.
      if (arr[i] instanceof ConnectionListener) {
        try {
          ((ConnectionListener) arr[i]).connectionAlerting(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }
  
  public void connectionConnected(
    ConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] instanceof ConnectionListener) {
        try {
          ((ConnectionListener) arr[i]).connectionConnected(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }
  
  public void connectionCreated(
    ConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] instanceof ConnectionListener) {
        try {
          ((ConnectionListener) arr[i]).connectionCreated(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }
  
  public void connectionDisconnected(
    ConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] instanceof ConnectionListener) {
        try {
          ((ConnectionListener) arr[i]).connectionDisconnected(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }
  
  public void connectionFailed(
    ConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] instanceof ConnectionListener) {
        try {
          ((ConnectionListener) arr[i]).connectionFailed(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }
  
  public void connectionInProgress(
    ConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] instanceof ConnectionListener) {
        try {
          ((ConnectionListener) arr[i]).connectionInProgress(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }
  
  public void connectionUnknown(
    ConnectionEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      if (arr[i] instanceof ConnectionListener) {
        try {
          ((ConnectionListener) arr[i]).connectionUnknown(anEvent);
        } catch (Exception ex) {
          handleApplicationException(ex);
        }
      }
    }
  }

  /**
   * No type test is needed here because every entry is a CallListener. Call-level events therefore
   * reach all registered call listeners, including connection and terminal-connection listeners.
   */
  public void callActive(
    CallEvent anEvent) {
    
     CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].callActive(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void callEventTransmissionEnded(
    CallEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].callEventTransmissionEnded(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void callInvalid(
    CallEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].callInvalid(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  /**
   * Merge, transfer, progress and snapshot meta events use the same unfiltered fan-out to every
   * call listener as callActive.
   */
  public void multiCallMetaMergeEnded(
    MetaEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].multiCallMetaMergeEnded(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void multiCallMetaMergeStarted(
    MetaEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].multiCallMetaMergeStarted(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void multiCallMetaTransferEnded(
    MetaEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].multiCallMetaTransferEnded(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void multiCallMetaTransferStarted(
    MetaEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].multiCallMetaTransferStarted(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void singleCallMetaProgressEnded(
    MetaEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].singleCallMetaProgressEnded(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void singleCallMetaProgressStarted(
    MetaEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].singleCallMetaProgressStarted(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void singleCallMetaSnapshotEnded(
    MetaEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].singleCallMetaSnapshotEnded(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void singleCallMetaSnapshotStarted(
    MetaEvent anEvent) {
    
    CallListener[] arr =
      fListenerReg.getCallListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].singleCallMetaSnapshotStarted(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }

  public void callChangedEvent(
    CallEv[] anEventArr) {
    
    CallObserver[] arr =
      fObserverReg.getCallObservers();
    
    // Only anEventArr[0] decides which observers qualify, so a mixed batch is classified by its
    // first event and later events of other types travel with it. An empty batch throws
    // ArrayIndexOutOfBoundsException here, outside the try, once at least one observer is
    // registered. Because the three tests are joined with OR, an event that implements two of the
    // specialised types reaches only observers that implement both matching observer interfaces.
    for (int i = 0; i < arr.length; i++) {
      // Skip observers that cannot handle the specialised event type
      if (
        ((anEventArr[0] instanceof CallCtlEv)
         &&
         !(arr[i] instanceof CallControlCallObserver)
        ) ||
        ((anEventArr[0] instanceof CallCentCallEv)
         &&
         !(arr[i] instanceof CallCenterCallObserver)
        ) ||
        ((anEventArr[0] instanceof ExtendedCallControlCallEvent)
         &&
         !(arr[i] instanceof ExtendedCallControlCallObserver)
        )
      ) {
        continue;
      }
      try {
        // The observer receives the full batch, not only the events of its specialised type. For
        // example, a batch holding a CallCtlEv followed by a plain CallEv goes unchanged to each
        // CallControlCallObserver and to no plain CallObserver.
        arr[i].callChangedEvent(anEventArr);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }

  public void providerChangedEvent(
    ProvEv[] anEventArr) {
    
    // Provider observers are not filtered, so every one receives every batch.
    ProviderObserver[] arr =
      fObserverReg.getProviderObservers();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].providerChangedEvent(anEventArr);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void providerEventTransmissionEnded(
    ProviderEvent anEvent) {
    
    // Provider state events use the listener registry, unlike providerChangedEvent above, so an
    // application sees them only through listeners registered in fListenerReg.
    ProviderListener[] arr =
      fListenerReg.getProviderListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].providerEventTransmissionEnded(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void providerInService(
    ProviderEvent anEvent) {
    
    ProviderListener[] arr =
      fListenerReg.getProviderListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].providerInService(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void providerOutOfService(
    ProviderEvent anEvent) {
    
    ProviderListener[] arr =
      fListenerReg.getProviderListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].providerOutOfService(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }
  
  public void providerShutdown(
    ProviderEvent anEvent) {
    
    ProviderListener[] arr =
      fListenerReg.getProviderListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        arr[i].providerShutdown(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }

  public void addressListenerEnded(
    AddressEvent anEvent) {
    
    AddressListener[] arr =
      fListenerReg.getAddressListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        // Address listeners are called only from this method, so this dispatcher gives them the
        // end-of-transmission notice and nothing else.
        arr[i].addressListenerEnded(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }

  public void addressChangedEvent(
    AddrEv[] anEventArr) {
    
    AddressObserver[] arr =
      fObserverReg.getAddressObservers();
    
    for (int i = 0; i < arr.length; i++) {
      // Follows the same first-event rule as callChangedEvent. A batch starting with an ACDAddrEv
      // goes only to ACDAddressObservers, one starting with an ExtendedAddressEvent goes only to
      // ExtendedAddressObservers, and any other batch goes to every address observer.
      if (
        ((anEventArr[0] instanceof ACDAddrEv)
         &&
         !(arr[i] instanceof ACDAddressObserver)
        ) ||
        ((anEventArr[0] instanceof ExtendedAddressEvent)
         &&
         !(arr[i] instanceof ExtendedAddressObserver)
        )
      ) {
        continue;
      }
      try {
        arr[i].addressChangedEvent(anEventArr);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }

  public void terminalListenerEnded(
    TerminalEvent anEvent) {
    
    TerminalListener[] arr =
      fListenerReg.getTerminalListeners();
    
    for (int i = 0; i < arr.length; i++) {
      try {
        // Terminal listeners are likewise called only here, with a single TerminalEvent rather
        // than a batch.
        arr[i].terminalListenerEnded(anEvent);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }

  public void terminalChangedEvent(
    TermEv[] anEventArr) {
    
    TerminalObserver[] arr =
      fObserverReg.getTerminalObservers();
    
    for (int i = 0; i < arr.length; i++) {
      // Batches starting with an AgentTermEv reach only AgentTerminalObservers, and those starting
      // with an ExtendedTerminalEvent reach only ExtendedTerminalObservers. Other batches reach
      // all terminal observers. An empty batch fails here in the same way as in callChangedEvent.
      if (
        ((anEventArr[0] instanceof AgentTermEv)
         &&
         !(arr[i] instanceof AgentTerminalObserver)
        ) ||
        ((anEventArr[0] instanceof ExtendedTerminalEvent)
         &&
         !(arr[i] instanceof ExtendedTerminalObserver)
        )
      ) {
        continue;
      }
      try {
        arr[i].terminalChangedEvent(anEventArr);
      } catch (Exception ex) {
        handleApplicationException(ex);
      }
    }
  }

  /**
   * Logs to standard error and swallows the exception, so a failing handler never aborts a
   * dispatch loop or reaches the event source.
   */
  private void handleApplicationException(
    Exception anEx) {
    
    System.err.println(
      "Exception occured in application callback handler:");
    anEx.printStackTrace();
  }

  /**
   * Clears only the listener registry and leaves every observer registered. removeAllObservers
   * does the same for fObserverReg.
   */
  public void removeAllListeners() {
    
    fListenerReg.clearAll();
  }

  public void removeAllObservers() {
    
    fObserverReg.clearAll();
  }
  
}
