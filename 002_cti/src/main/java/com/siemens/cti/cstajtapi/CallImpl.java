/*
 * Represents one telephone call in a JTAPI provider built on CSTA. It holds the local CSTA
 * connection that anchors the call and tracks the JTAPI call state (IDLE, ACTIVE, INVALID). It
 * turns JTAPI requests such as connect, consult, conference, transfer and drop into operations on
 * that connection. Each request first checks that the provider is in service and that the call and
 * its terminal connections are in the required state. State changes go through
 * transformToActiveState and transformToInvalidState, which create call events bound to a
 * JTAPIEventQueue that the caller opens with initQueue and closes with closeEventQueue after the
 * change. Listeners and observers receive events through one shared dispatcher, and application
 * data lives in a table shared by all calls, keyed by a per-call instance id.
 */
package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstajtapi.events.EventHandlerRegistration;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;
import com.siemens.cti.cstajtapi.events.SynchronousCallEventDispatcher;
import com.siemens.cti.cstajtapi.events.call.CallActiveEvent;
import com.siemens.cti.cstajtapi.events.call.CallEventTransmissionEndedEvent;
import com.siemens.cti.cstajtapi.events.call.CallInvalidEvent;
import com.siemens.cti.cstajtapi.events.callcenter.CallCenterCallApplicationDataEvent;
import com.siemens.cti.cstajtapi.extensions.ExtendedCallControlCall;
import com.siemens.cti.cstajtapi.interfaces.JTCSTACall;
import com.siemens.cti.cstajtapi.interfaces.JTCSTAConnection;
import com.siemens.cti.cstajtapi.interfaces.JTCSTADevice;
import com.siemens.cti.cstamodel.CSTAErrorCodeException;
import com.siemens.cti.cstaxml.CSTAException;

import java.util.Hashtable;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.CallListener;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.ConnectionListener;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.TerminalConnectionListener;
import javax.telephony.callcenter.CallCenterCall;
import javax.telephony.callcenter.CallCenterTrunk;
import javax.telephony.callcontrol.CallControlCallObserver;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.callcontrol.CallControlTerminalConnection;
import javax.telephony.callcontrol.capabilities.CallControlCallCapabilities;
import javax.telephony.capabilities.CallCapabilities;
import javax.telephony.events.CallEv;

/**
 * Also serves as its own capabilities object, so the can* methods answer from the call's current
 * state rather than from a separate fixed description.
 */
public class CallImpl implements ExtendedCallControlCall,
                                 CallControlCallCapabilities,
                                 CallCenterCall {

    /**
     * The local connection every call-control request and every calling or called lookup goes
     * through. It is null for a call made with the provider-only constructor until
     * setLocalConnection or consult assigns it, and consult replaces it with the new consultation
     * connection.
     */
    private JTCSTAConnection fConnection;

    /**
     * Observers and listeners registered on this call; both registrations are handed to the
     * dispatcher below, so they must be declared before it.
     */
    private EventHandlerRegistration fCallObservers = new EventHandlerRegistration();
    private EventHandlerRegistration fCallListeners = new EventHandlerRegistration();
    /**
     * Java runs field initialisers in textual order, which is why the two registrations above are
     * already built when the dispatcher is created here.
     */
    private SynchronousCallEventDispatcher fEventDispatcher = new SynchronousCallEventDispatcher(fCallListeners, fCallObservers);
    private ProviderImpl fProvider;

    /**
     * Takes the provider from the connection's device and casts it to ProviderImpl, so the
     * connection must already have a device whose provider is this implementation. Registration
     * with the provider happens before the instance id is drawn.
     */
    CallImpl(com.siemens.cti.cstajtapi.interfaces.JTCSTAConnection aConnection) {
        fConnection = aConnection;
        fProvider = (com.siemens.cti.cstajtapi.ProviderImpl) fConnection.getDevice().getProvider();
        fProvider.registerCall(this);
        fInstanceID = newInstanceID();
    }

    /**
     * Builds a call with no connection yet; getConnections returns null for it until a connection
     * is assigned.
     */
    CallImpl(ProviderImpl aProvider) {
        fProvider = aProvider;
        fProvider.registerCall(this);
        fInstanceID = newInstanceID();
    }

    /**
     * All four getters return the same dispatcher object under different listener types, so call,
     * connection and terminal connection events reach the same two registrations.
     */
    public CallListener getDispatchingCallListener() {
        return fEventDispatcher;
    }

    public ConnectionListener getDispatchingConnectionListener() {
        return fEventDispatcher;
    }

    public TerminalConnectionListener getDispatchingTerminalConnectionListener() {
        return fEventDispatcher;
    }

    public CallControlCallObserver getDispatchingCallControlCallObserver() {
        return fEventDispatcher;
    }

    /**
     * Replaces the connection the call is driven through; later requests and address lookups use
     * the new one.
     */
    protected void setLocalConnection(MapperLocalConnection aProxy) {
        fConnection = aProxy;
    }

    public javax.telephony.Connection[] getConnections() {
        // An invalid call or one without a connection yields null rather than an empty array;
        // transformToInvalidState depends on reading the connections before it sets INVALID for
        // this reason.
        if((fState == Call.INVALID) || (fConnection == null)) return null;

        return fConnection.getJTCSTACall().getCallConnections();
    }

    public Provider getProvider() {
        return fProvider;
    }

    public Connection[] connect(Terminal aCallerTerminal, Address aCallerAddress, String aCalledNumber) throws ResourceUnavailableException, PrivilegeViolationException, InvalidPartyException, InvalidArgumentException, InvalidStateException, MethodNotSupportedException {

        // Checks run in this order: provider in service, call IDLE, all three arguments present,
        // caller address observable; the first one that fails throws, and nothing is dialled.
        fProvider.checkProviderInService();

      	if (fState != Call.IDLE) {  // call must be idle
      		throw new InvalidStateException(this, InvalidStateException.CALL_OBJECT, fState);
      	}

        if ((aCallerTerminal == null) ||
  	    	   (aCallerAddress == null) ||
  	    	   (aCalledNumber == null)) {
  		    throw new InvalidArgumentException("All parameters required.");
  	    }

        if (!aCallerAddress.getCapabilities().isObservable()) {
            throw new ResourceUnavailableException(1);
        }

        // Only this provider's own terminal and address classes can be dialled from; other
        // implementations fall through to the ResourceUnavailableException at the end.
        if ((aCallerTerminal instanceof com.siemens.cti.cstajtapi.TerminalImpl) &&
            (aCallerAddress instanceof com.siemens.cti.cstajtapi.AddressImpl))
        {
            TerminalImpl term = (TerminalImpl) aCallerTerminal;
            AddressImpl addr = (AddressImpl) aCallerAddress;

            // Terminal and address must map to the same device, because the call is placed from
            // that single device.
            if (!term.getDevice().equals(addr.getDevice())) {
                throw new InvalidArgumentException("Address and Terminal object don't match.");
            }

            JTCSTADevice devProxy = term.getDevice();

            try {
                // makeCall is given this call object; on success the connection list is read
                // through fConnection after it returns.
                devProxy.makeCall(aCalledNumber, this);
            }
            catch (com.siemens.cti.cstamodel.CSTAErrorCodeException errCodeEx) {
                // Any failure turns the still-idle call INVALID before throwing. A queue is opened
                // with a ConnectionClearedEvent and a cause, the connections are disconnected and
                // the call unregistered inside it, and the queue is closed. Code -3 becomes
                // InvalidPartyException, -2 and -5 become InvalidStateException on the terminal,
                // and any other code becomes InvalidArgumentException.
                com.siemens.cti.cstajtapi.events.JTAPIEventQueue queue = new JTAPIEventQueue(this);
                switch(errCodeEx.getErrorCode()) {
                    case -3 :
                        queue.initQueue("ConnectionClearedEvent", "invalidDestination");
                        transformToInvalidState("invalidDestination", queue);
                        queue.closeEventQueue();
                        throw new InvalidPartyException(1, aCalledNumber);

                    case -2 :
                        queue.initQueue("ConnectionClearedEvent", "invalidObjectState");
                        transformToInvalidState("invalidObjectState", queue);
                        queue.closeEventQueue();
                        throw new InvalidStateException(aCallerTerminal, InvalidStateException.TERMINAL_OBJECT, 51);

                    case -5 :
                        queue.initQueue("ConnectionClearedEvent", "invalidObjectState");
                        transformToInvalidState("invalidObjectState", queue);
                        queue.closeEventQueue();
                        throw new InvalidStateException(aCallerTerminal, InvalidStateException.TERMINAL_OBJECT, 51);

                    default :
                        queue.initQueue("ConnectionClearedEvent", "unknown");
                        transformToInvalidState("unknown", queue);
                        queue.closeEventQueue();
                        throw new InvalidArgumentException("Unknown error reported from the telephony system");
                }
            }
            catch (com.siemens.cti.cstaxml.CSTAException ex) {
                // Any other CSTA failure is handled like an unknown error code: the call goes
                // INVALID with cause unknown.
                com.siemens.cti.cstajtapi.events.JTAPIEventQueue queue = new JTAPIEventQueue(this);
                queue.initQueue("ConnectionClearedEvent", "unknown");
                transformToInvalidState("unknown", queue);
                queue.closeEventQueue();
                throw new InvalidArgumentException("Unknown error reported from the telephony system");
            }

            return fConnection.getJTCSTACall().getAllCallConnections();

        }
        else {
            throw new ResourceUnavailableException(1);
        }

    }

    /**
     * Both arguments are ignored and this call is returned, so the answers depend only on the
     * call's state at the time each can* method is asked.
     */
    public CallCapabilities getCapabilities(Terminal aTerminal, Address anAddress) throws InvalidArgumentException {
        return this;
    }

    public CallCapabilities getCallCapabilities(Terminal terminal, Address address) throws InvalidArgumentException, PlatformException {
        return getCapabilities(terminal, address);
    }

    /**
     * Adds every handler of the given registration to this call; the dispatcher sees them at once
     * because it holds the same registration object.
     */
    protected void addCallListeners(EventHandlerRegistration aRegistration) {
        fCallListeners.addAll(aRegistration);
    }

    protected void addCallObservers(EventHandlerRegistration aRegistration) {
        fCallObservers.addAll(aRegistration);
    }

    public void addObserver(CallObserver anObserver) throws ResourceUnavailableException, MethodNotSupportedException {
        fCallObservers.registerEventHandler(anObserver);
    }

    public CallObserver[] getObservers() {
        return fCallObservers.getCallObservers();
    }

    /**
     * After removal the observer is sent one last batch holding only a
     * CallEventTransmissionEndedEvent, telling it no more events will come to it.
     */
    public void removeObserver(CallObserver anObserver) {
        fCallObservers.unregisterEventHandler(anObserver);

        JTAPIEventQueue queue = new JTAPIEventQueue(this);

        CallEv[] arr = new CallEv[1];
        arr[0] = new CallEventTransmissionEndedEvent(this, queue);

        anObserver.callChangedEvent(arr);
    }

    public void addCallListener(CallListener aListener) throws ResourceUnavailableException, MethodNotSupportedException {
        fCallListeners.registerEventHandler(aListener);
    }

    public CallListener[] getCallListeners() {
        return fCallListeners.getCallListeners();
    }

    /**
     * Same ending signal as removeObserver, delivered through the listener method instead of
     * callChangedEvent.
     */
    public void removeCallListener(CallListener aListener) {
        fCallListeners.unregisterEventHandler(aListener);
        JTAPIEventQueue queue = new JTAPIEventQueue(this);
        aListener.callEventTransmissionEnded(new CallEventTransmissionEndedEvent(this, queue));
    }

    //CallControlCall Interface:

  	public void conference(Call aCall) throws InvalidStateException, InvalidArgumentException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        // Conference needs both calls ACTIVE, this call's TALKING terminal connection and the
        // other call's HELD terminal connection. For each call only the first terminal connection
        // of its first connection is examined.
        fProvider.checkProviderInService();

      	if (fState != Call.ACTIVE) {  // call must be in the active state
      		throw new InvalidStateException(this, InvalidStateException.CALL_OBJECT, fState);
      	}

      	if (aCall.getState() != Call.ACTIVE) {  // call must be in the active state
      		throw new InvalidStateException(aCall, InvalidStateException.CALL_OBJECT, aCall.getState());
      	}

      	CallControlTerminalConnection activeTc = (CallControlTerminalConnection) getConnections()[0].getTerminalConnections()[0];

      	if (activeTc.getCallControlState() != CallControlTerminalConnection.TALKING) {
      		throw new InvalidStateException(activeTc, InvalidStateException.TERMINAL_CONNECTION_OBJECT, activeTc.getCallControlState());
      	}

      	CallControlTerminalConnection heldTc = (CallControlTerminalConnection) aCall.getConnections()[0].getTerminalConnections()[0];

      	if (heldTc.getCallControlState() != CallControlTerminalConnection.HELD) {
      		throw new InvalidStateException(heldTc, InvalidStateException.TERMINAL_CONNECTION_OBJECT, heldTc.getCallControlState());
      	}

        try {
            // The other call must be a CallImpl, because its local connection is read directly and
            // handed to the CSTA conference request.
            JTCSTAConnection secondConnection = ((CallImpl) aCall).fConnection;

            fConnection.conferenceCall(secondConnection);
        }
        catch(com.siemens.cti.cstaxml.CSTAException ex) {
            // CSTA failures surface as MethodNotSupportedException carrying the original message;
            // no state transition is made here, so both calls keep their current state.
            ex.printStackTrace();
            throw new MethodNotSupportedException(ex.getMessage());
        }
    };

  	/**
  	 * Starts a consultation on this idle call from a TALKING terminal connection that belongs to
  	 * another call.
  	 */
  	public Connection[] consult(TerminalConnection aTerminalConnection, String aNumber) throws InvalidStateException, InvalidArgumentException, MethodNotSupportedException, ResourceUnavailableException, PrivilegeViolationException, InvalidPartyException {
        fProvider.checkProviderInService();

      	if (fState != Call.IDLE) {
      		throw new InvalidStateException(this, InvalidStateException.CALL_OBJECT, fState);
      	}

      	if (((CallControlTerminalConnection) aTerminalConnection).getCallControlState() != CallControlTerminalConnection.TALKING) {
            throw new InvalidStateException(aTerminalConnection, InvalidStateException.TERMINAL_CONNECTION_OBJECT, aTerminalConnection.getState());
        }

        TerminalConnectionImpl tc = (TerminalConnectionImpl) aTerminalConnection;

        // The device behind the terminal connection must report monitor state 1; any other value
        // throws before anything is sent.
        if (tc.getJTCSTAConnection().getDevice().getCSTAMonitorState() != 1) {
            throw new ResourceUnavailableException(1);
        }

        try {

            // Two queues are used. This call's queue, opened with a ServiceInitiatedEvent, carries
            // its move to ACTIVE. A queue for the original call carries its terminal connection
            // moving to HELD. The original call's queue is closed first, then this one.
            JTAPIEventQueue queue = new JTAPIEventQueue(this);
            queue.initQueue("ServiceInitiatedEvent", "consultation");

            // consultationCall returns the new connection, which replaces fConnection, so this
            // call is driven through the consultation leg from here on.
            fConnection = tc.getJTCSTAConnection().consultationCall(this, aNumber, queue);

            transformToActiveState("newCall", queue);

            // The original call is the one owning the given terminal connection; it must be a
            // CallImpl for its own queue to be built.
            JTAPIEventQueue queueCall2 = new JTAPIEventQueue((CallImpl) tc.getConnection().getCall());
            queueCall2.initQueue("HeldEvent", "consultation");

            tc.transformToHeldState("consultation", queueCall2);
            queueCall2.closeEventQueue();

            queue.closeEventQueue();

            return ((JTCSTACall) fConnection.getCSTACall()).getAllCallConnections();
        }
        catch (CSTAErrorCodeException errCodeEx) {
            // Failures mirror connect: the call goes INVALID before the exception. Code -3 becomes
            // InvalidPartyException, -2 InvalidStateException on the terminal connection, and
            // anything else InvalidArgumentException. For -3 the queue is opened with cause
            // invalidCalledDeviceID while the transition uses invalidDestination.
            JTAPIEventQueue queue = new JTAPIEventQueue(this);
            switch(errCodeEx.getErrorCode()) {
                case -3:
                    queue.initQueue("ConnectionClearedEvent", "invalidCalledDeviceID");
                    transformToInvalidState("invalidDestination", queue);
                    queue.closeEventQueue();
                    throw new InvalidPartyException(1, aNumber);

                case -2:
                    queue.initQueue("ConnectionClearedEvent", "invalidObjectState");
                    transformToInvalidState("invalidObjectState", queue);
                    queue.closeEventQueue();
                    throw new InvalidStateException(aTerminalConnection, InvalidStateException.TERMINAL_CONNECTION_OBJECT, aTerminalConnection.getState());

                default:
                    queue.initQueue("ConnectionClearedEvent", "unknown");
                    transformToInvalidState("unknown", queue);
                    queue.closeEventQueue();
                    throw new InvalidArgumentException("Unknown error reported from the telephony system");
            }
        }
        catch (CSTAException ex) {
            JTAPIEventQueue queue = new JTAPIEventQueue(this);
            queue.initQueue("ConnectionClearedEvent", "unknown");
            ex.printStackTrace();
            transformToInvalidState("unknown", queue);
            queue.closeEventQueue();
            throw new InvalidArgumentException("Unknown error reported from the telephony system");
        }
    };

  	/**
  	 * Consultation without a number is not supported; canConsult(TerminalConnection) returns false
  	 * to match.
  	 */
  	public Connection consult(TerminalConnection aTerminalConnection) throws InvalidStateException, InvalidArgumentException, MethodNotSupportedException, ResourceUnavailableException, PrivilegeViolationException {
        throw new MethodNotSupportedException();
    };

  	/**
  	 * Acts only on this call's own local connection, not on every party.
  	 */
  	public void drop() throws InvalidStateException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        fProvider.checkProviderInService();

      	if (fState != Call.ACTIVE) {  // call must be in the active state
      		throw new InvalidStateException(this, InvalidStateException.CALL_OBJECT, fState);
      	}

        int state = fConnection.getConnection().getState();

        // An alerting local connection is rejected instead of disconnected, so an unanswered
        // incoming call is refused rather than cleared.
        if (state == CallControlConnection.ALERTING) {
            ((CallControlConnection) fConnection.getConnection()).reject();
        }
        else {
            fConnection.getConnection().disconnect();
        }
    };

  	/**
  	 * Prefers the device's real address when it matches the number the CSTA call reports. Example:
  	 * reported number 1234 against device address 5551234 ends alike, so the device address is
  	 * returned; reported 9999 against the same device gives a new AddressDummyImpl for 9999. With
  	 * no device the reported number alone decides, and the result is null when both are missing.
  	 */
  	public Address getCalledAddress() {

        String calledNumber = fConnection.getCSTACall().getCalledNumber();

        JTCSTADevice calledDev = getCalledDevice();

        String activeCalledNumber = (calledDev != null) ? calledDev.getAddress().getName() : null;

        if (activeCalledNumber == null) {
            return (calledNumber != null) ? new AddressDummyImpl(calledNumber, fProvider) : null;
        }

        return (((calledNumber != null) && !activeCalledNumber.endsWith(calledNumber))) ? new AddressDummyImpl(calledNumber, fProvider) : calledDev.getAddress();
    }

  	/**
  	 * Same rule as getCalledAddress, on the calling side; when a device is known but no calling
  	 * number is reported, the device address is returned.
  	 */
  	public Address getCallingAddress() {
        String callingNumber = fConnection.getCSTACall().getCallingNumber();

        JTCSTADevice callingDev = getCallingDevice();

        String activeCallingNumber = (callingDev != null) ? callingDev.getAddress().getName() : null;

        if (activeCallingNumber == null) {
            return (callingNumber != null) ? new AddressDummyImpl(callingNumber, fProvider) : null;
        }

        return (((callingNumber != null) && !activeCallingNumber.endsWith(callingNumber))) ? new AddressDummyImpl(callingNumber, fProvider) : callingDev.getAddress();
    }

  	/**
  	 * Only a provider address of type AddressImpl yields a terminal, its first one; a dummy
  	 * address or null gives null.
  	 */
  	public Terminal getCallingTerminal() {
        Address callingAddr = getCallingAddress();
        return (callingAddr instanceof AddressImpl) ? callingAddr.getTerminals()[0] : null;
    }

  	/**
  	 * No conference or transfer controller is tracked, and the matching setters are not supported.
  	 */
  	public TerminalConnection getConferenceController() {
        return null;
    }

  	/**
  	 * A dummy address is built for the last redirected number reported by the CSTA call, or null
  	 * when none is reported.
  	 */
  	public Address getLastRedirectedAddress() {
        return (fConnection.getCSTACall().getLastRedirectedNumber() == null) ? null : new AddressDummyImpl(fConnection.getCSTACall().getLastRedirectedNumber(), fProvider);
    }

  	public TerminalConnection getTransferController() {
        return null;
    }

  	public Connection offHook(Address anAddress, Terminal aTerminal) throws InvalidStateException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        throw new MethodNotSupportedException();
    };

  	public void setConferenceController(TerminalConnection terminalConnection) throws InvalidArgumentException, InvalidStateException, MethodNotSupportedException, ResourceUnavailableException {
        throw new MethodNotSupportedException();
    };

  	public void setTransferController(TerminalConnection terminalConnection) throws InvalidArgumentException, InvalidStateException, MethodNotSupportedException, ResourceUnavailableException {
        throw new MethodNotSupportedException();
    };

  	/**
  	 * Consultation transfer: the same state checks as conference, then the CSTA transfer request
  	 * is sent with the held call's local connection.
  	 */
  	public void transfer(Call aCall) throws InvalidStateException, InvalidArgumentException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        fProvider.checkProviderInService();

      	if (fState != Call.ACTIVE) {  // call must be in the active state
      		throw new InvalidStateException(this, InvalidStateException.CALL_OBJECT, fState);
      	}

      	if (aCall.getState() != Call.ACTIVE) {  // call must be in the active state
      		throw new InvalidStateException(aCall, InvalidStateException.CALL_OBJECT, aCall.getState());
      	}

      	CallControlTerminalConnection activeTc = (CallControlTerminalConnection) getConnections()[0].getTerminalConnections()[0];

      	if (activeTc.getCallControlState() != CallControlTerminalConnection.TALKING) {
      		throw new InvalidStateException(activeTc, InvalidStateException.TERMINAL_CONNECTION_OBJECT, activeTc.getCallControlState());
      	}

      	CallControlTerminalConnection heldTc = (CallControlTerminalConnection) aCall.getConnections()[0].getTerminalConnections()[0];

      	if (heldTc.getCallControlState() != CallControlTerminalConnection.HELD) {
      		throw new InvalidStateException(heldTc, InvalidStateException.TERMINAL_CONNECTION_OBJECT, heldTc.getCallControlState());
      	}

        try {
            JTCSTAConnection secondConnection = ((CallImpl) aCall).fConnection;

            fConnection.transferCall(secondConnection);
        }
        catch(com.siemens.cti.cstaxml.CSTAException ex) {
            ex.printStackTrace();
            throw new MethodNotSupportedException(ex.getMessage());
        }

        // After a successful transfer both calls end. Each gets a TransferedEvent queue that also
        // names the other call, with cause transfer for this call and consultation for the held
        // call. The held call is invalidated and its queue closed before this call's.
        JTAPIEventQueue queue1 = new JTAPIEventQueue(this, (CallImpl) aCall);
        queue1.initQueue("TransferedEvent", "transfer");

        JTAPIEventQueue queue2 = new JTAPIEventQueue((CallImpl) aCall, this);
        queue2.initQueue("TransferedEvent", "consultation");

        ((CallImpl) aCall).transformToInvalidState("transfer", queue2);
        queue2.closeEventQueue();

        transformToInvalidState("transfer", queue1);
        queue1.closeEventQueue();
    };

  	/**
  	 * Sends the same transfer request and runs the same event sequence as transfer(Call), but
  	 * checks only the held side's terminal connection, not that this call's is TALKING.
  	 */
  	public void blindTransfer(Call aCall) throws InvalidStateException, InvalidArgumentException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        fProvider.checkProviderInService();

      	if (fState != Call.ACTIVE) {  // call must be in the active state
      		throw new InvalidStateException(this, InvalidStateException.CALL_OBJECT, fState);
      	}

      	if (aCall.getState() != Call.ACTIVE) {  // call must be in the active state
      		throw new InvalidStateException(aCall, InvalidStateException.CALL_OBJECT, aCall.getState());
      	}

      	CallControlTerminalConnection activeTc = (CallControlTerminalConnection) getConnections()[0].getTerminalConnections()[0];

      	CallControlTerminalConnection heldTc = (CallControlTerminalConnection) aCall.getConnections()[0].getTerminalConnections()[0];

      	if (heldTc.getCallControlState() != CallControlTerminalConnection.HELD) {
      		throw new InvalidStateException(heldTc, InvalidStateException.TERMINAL_CONNECTION_OBJECT, heldTc.getCallControlState());
      	}

        try {
            JTCSTAConnection secondConnection = ((CallImpl) aCall).fConnection;

            fConnection.transferCall(secondConnection);
        }
        catch(com.siemens.cti.cstaxml.CSTAException ex) {
            ex.printStackTrace();
            throw new MethodNotSupportedException(ex.getMessage());
        }

        JTAPIEventQueue queue1 = new JTAPIEventQueue(this, (CallImpl) aCall);
        queue1.initQueue("TransferedEvent", "transfer");

        JTAPIEventQueue queue2 = new JTAPIEventQueue((CallImpl) aCall, this);
        queue2.initQueue("TransferedEvent", "consultation");

        ((CallImpl) aCall).transformToInvalidState("transfer", queue2);
        queue2.closeEventQueue();

        transformToInvalidState("transfer", queue1);
        queue1.closeEventQueue();
    };

  	/**
  	 * Transfers the active, talking call to a dialled number, then makes this call INVALID with
  	 * cause transfer; no Connection is returned for the new party.
  	 */
  	public Connection transfer(String aNumber) throws InvalidArgumentException, InvalidStateException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        fProvider.checkProviderInService();

      	if (fState != Call.ACTIVE) {  // call must be in the active state
      		throw new InvalidStateException(this, InvalidStateException.CALL_OBJECT, fState);
      	}

      	CallControlTerminalConnection activeTc = (CallControlTerminalConnection) getConnections()[0].getTerminalConnections()[0];

      	if (activeTc.getCallControlState() != CallControlTerminalConnection.TALKING) {
      		throw new InvalidStateException(activeTc, InvalidStateException.TERMINAL_CONNECTION_OBJECT, activeTc.getCallControlState());
      	}

        try {
            fConnection.transferCall(aNumber);
        }
        catch(com.siemens.cti.cstaxml.CSTAException ex) {
            throw new MethodNotSupportedException(ex.getMessage());
        }

        JTAPIEventQueue queue = new JTAPIEventQueue(this);
        queue.initQueue("TransferedEvent", "transfer");

        transformToInvalidState("transfer", queue);
        queue.closeEventQueue();

        return null;
    };

    // internal state-handling

    private int fState = Call.IDLE;

    /**
     * The state starts as IDLE and is changed only by transformToActiveState and
     * transformToInvalidState.
     */
    public int getState() {
        return fState;
    }

  	/**
  	 * Moves IDLE to ACTIVE and creates a CallActiveEvent on the given queue; from any other state
  	 * it does nothing, so an INVALID call never becomes ACTIVE again and a repeated call creates
  	 * no second event.
  	 */
  	public void transformToActiveState(String aCause, JTAPIEventQueue aQueue) {
      	if(fState == Call.IDLE) {
            fState = Call.ACTIVE;

            new CallActiveEvent(this, aCause, aQueue);
        }
    }

  	/**
  	 * Once INVALID, later calls do nothing, so the call is never unregistered or reported invalid
  	 * twice.
  	 */
  	public void transformToInvalidState(String aCause, JTAPIEventQueue aQueue) {
      	if(fState != Call.INVALID) {

            // The connections must be read before fState becomes INVALID, since getConnections
            // returns null for an invalid call and the connections would then never be
            // disconnected.
            Connection[] connections = getConnections();

            if (connections != null) {
                for (int i = 0; i < connections.length; i++) {
                    ((ConnectionImpl) connections[i]).transformToDisconnectedState(aCause, aQueue);
                }
            }

            // The CallInvalidEvent is created after every connection has been moved to
            // disconnected on the same queue.
            fState = Call.INVALID;

            fProvider.unregisterCall(this);

            new CallInvalidEvent(this, aCause, aQueue);
        }
    }
    /**
     * Adding parties is not supported; canAddParty returns false to match.
     */
    public Connection addParty(String aNumber) throws InvalidStateException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException {
        throw new MethodNotSupportedException();
    }

    /**
     * Conference and transfer are reported as always enabled, and changing either is not
     * supported.
     */
    public boolean getConferenceEnable() {
        return true;
    }

    public boolean getTransferEnable() {
        return true;
    }

    public void setConferenceEnable(boolean isEnabled) throws InvalidArgumentException, InvalidStateException, MethodNotSupportedException, PrivilegeViolationException {
        throw new MethodNotSupportedException();
    }

    public void setTransferEnable(boolean isEnabled) throws InvalidArgumentException, InvalidStateException, MethodNotSupportedException, PrivilegeViolationException {
        throw new MethodNotSupportedException();
    }

    private JTCSTADevice getCallingDevice() {
        return (JTCSTADevice) fConnection.getCSTACall().getCallingDevice();
    }

    private JTCSTADevice getCalledDevice() {
        return (JTCSTADevice) fConnection.getCSTACall().getCalledDevice();
    }

    /**
     * Each can* answer repeats the state checks of the matching operation without contacting the
     * telephony system.
     */
    public boolean canAddParty() {
        return false;
    }

    public boolean canConference() {
        return (fState == Call.ACTIVE);
    }

    public boolean canConsult() {
        return (fState == Call.IDLE);
    }

    /**
     * Same IDLE and TALKING checks as consult, without the monitor-state check; the number is not
     * examined.
     */
    public boolean canConsult(TerminalConnection aTerminalConnection, String number) {
        if (fState != Call.IDLE) return false;

        return ((CallControlTerminalConnection) aTerminalConnection).getCallControlState() == CallControlTerminalConnection.TALKING;
    }

    public boolean canConsult(TerminalConnection aTerminalConnection) {
        return false;
    }

    public boolean canDrop() {
        return (fState == Call.ACTIVE);
    }

    public boolean canOffHook() {
        return false;
    }

    public boolean canSetConferenceController() {
        return false;
    }

    public boolean canSetConferenceEnable() {
        return false;
    }

    public boolean canSetTransferController() {
        return false;
    }

    public boolean canSetTransferEnable() {
        return false;
    }

    /**
     * Delegates with a null number; canTransfer(String) never looks at the number, so this reports
     * whether this call alone can transfer.
     */
    public boolean canTransfer() {
        return canTransfer((String) null);
    }

    /**
     * Checks the same conditions as transfer(Call) before its request, in the same order.
     */
    public boolean canTransfer(Call aCall) {
        if(fState != Call.ACTIVE) return false;

        if(aCall.getState() != Call.ACTIVE) return false;

      	CallControlTerminalConnection activeTc = (CallControlTerminalConnection) getConnections()[0].getTerminalConnections()[0];

      	if (activeTc.getCallControlState() != CallControlTerminalConnection.TALKING)
      		return false;

      	CallControlTerminalConnection heldTc = (CallControlTerminalConnection) aCall.getConnections()[0].getTerminalConnections()[0];

      	if (heldTc.getCallControlState() != CallControlTerminalConnection.HELD)
      		return false;

        return true;
    }

    /**
     * Requires ACTIVE and a TALKING first terminal connection, the preconditions of
     * transfer(String).
     */
    public boolean canTransfer(String aNumber) {
        if (fState != Call.ACTIVE) return false;

        CallControlTerminalConnection activeTc = (CallControlTerminalConnection) getConnections()[0].getTerminalConnections()[0];

        return ((fState == Call.ACTIVE) && (activeTc.getCallControlState() == CallControlTerminalConnection.TALKING));
    }

    /**
     * Only an idle call can connect, matching the first state check in connect.
     */
    public boolean canConnect() {
        return fState == Call.IDLE;
    }

    public boolean isObservable() {
        return true;
    }

    /**
     * Predictive dialling and trunk lookup are not supported.
     */
    public javax.telephony.Connection[] connectPredictive(javax.telephony.Terminal aCallerTerminal, javax.telephony.Address aCallerAddress, String aCalledNumber, int aConnectionState, int aMaxRings, int aTreatment, int anEndpointType) throws ResourceUnavailableException, PrivilegeViolationException, InvalidPartyException, InvalidArgumentException, InvalidStateException, MethodNotSupportedException {
        throw new MethodNotSupportedException();
    }

    public CallCenterTrunk[] getTrunks() throws MethodNotSupportedException {
        throw new MethodNotSupportedException();
    }

    //Helper Functionality :

    private static int fGlobalInstanceID = 0;
    /**
     * Per-call number from a static counter shared by all calls; it names the call in toString and
     * forms its application-data key.
     */
    private int fInstanceID;

    /**
     * Synchronized so calls created on different threads never get the same id; the first call
     * gets 1.
     */
    private static synchronized int newInstanceID() {
        fGlobalInstanceID++;
        return fGlobalInstanceID;
    }

    public String toString() {
        return "Call(" + fInstanceID + ")";
    }

    /**
     * Shared by every call: maps each call's key to its application data, so the key string, not
     * the call object, links the data to a call.
     */
    private static Hashtable fAppDataStore = new Hashtable();
    private String fAppDataKey = null;

    public java.lang.Object getApplicationData() throws MethodNotSupportedException {
        // A call whose key was never set, by setApplicationData or setAppDataKey, has no data.
        if (fAppDataKey == null) return null;

        return fAppDataStore.get(fAppDataKey);
    }
    public void setApplicationData(java.lang.Object data) throws ResourceUnavailableException, InvalidArgumentException, InvalidStateException, MethodNotSupportedException {
        // key is the instance id in hex, padded to an even number of digits
        fAppDataKey = Integer.toHexString(fInstanceID);
        // Example: instance id 10 gives a, padded to 0a; id 255 gives ff and stays as is.
        if((fAppDataKey.length() % 2) != 0) fAppDataKey = "0" + fAppDataKey;

        // The data is stored before the key is associated on the connection; if associateData then
        // throws, the entry and key remain, so getApplicationData returns the new data although
        // this method threw.
        fAppDataStore.put(fAppDataKey, data);

        try {
            fConnection.associateData(fAppDataKey);
        }
        catch (CSTAErrorCodeException errCodeEx) {
            // Code -5 becomes InvalidStateException on the device's terminal, -2
            // InvalidStateException on this call, and any other code MethodNotSupportedException.
            switch(errCodeEx.getErrorCode()) {
                case -5:
                    throw new InvalidStateException(fConnection.getDevice().getTerminal(), InvalidStateException.TERMINAL_OBJECT, 51);

                case -2:
                    throw new InvalidStateException(this, InvalidStateException.CALL_OBJECT, getState());


                default:
                    throw new MethodNotSupportedException("Unknown error reported from the telephony system");
            }
        }
        catch (CSTAException ex) {
            throw new MethodNotSupportedException("Unknown error reported from the telephony system");
        }

        // The application-data event is dispatched only after association succeeded.
        new CallCenterCallApplicationDataEvent(this).dispatchEvent();
    }

    /**
     * Sets the key without storing data, so getApplicationData returns whatever the shared table
     * holds under that key.
     */
    protected void setAppDataKey(String aKey) {
        fAppDataKey = aKey;
    }

    /**
     * Removes this call's entry from the shared static table when the call is collected; without
     * it entries would stay for the life of the class.
     */
    protected void finalize() throws Throwable {
        if (fAppDataKey != null)
            fAppDataStore.remove(fAppDataKey);

        super.finalize();
    }
}
