/*
 * Exposes a CSTA device as a JTAPI terminal with call-control and agent support, and passes most
 * queries straight to the wrapped JTCSTADevice. Terminal observers and listeners sit in two
 * registrations owned here, which are also handed to a synchronous dispatcher. Call observers and
 * listeners sit in registrations supplied by the device. Each registration that reports success
 * raises the device reference counter, and each successful removal lowers it, so adds and removes
 * must stay paired. At most one ACD agent is held per terminal: its state changes go to the
 * device, and CSTA error codes are mapped to JTAPI exceptions.
 */
package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;
import com.siemens.cti.cstajtapi.callcenter.ACDGroup;
import com.siemens.cti.cstajtapi.events.EventHandlerRegistration;
import com.siemens.cti.cstajtapi.events.SynchronousCallEventDispatcher;
import com.siemens.cti.cstajtapi.events.TerminalEventTransmissionEndedEvent;
import com.siemens.cti.cstajtapi.extensions.ExtendedTerminal;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedTerminalBackInServiceEvent;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedTerminalOutOfServiceEvent;
import com.siemens.cti.cstajtapi.interfaces.JTCSTADevice;
import com.siemens.cti.cstamodel.CSTAErrorCodeException;

import javax.telephony.Address;
import javax.telephony.CallListener;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.TerminalListener;
import javax.telephony.TerminalObserver;
import javax.telephony.callcenter.ACDAddress;
import javax.telephony.callcenter.Agent;
import javax.telephony.callcenter.AgentTerminal;
import javax.telephony.callcontrol.CallControlTerminal;
import javax.telephony.capabilities.TerminalCapabilities;
import javax.telephony.events.TermEv;

/**
 * A JTAPI Terminal
 */
public class TerminalImpl implements ExtendedTerminal, CallControlTerminal, AgentTerminal {

	/** this registration contains all TerminalObserver that were added to this terminal */
	private EventHandlerRegistration fTerminalObservers = new EventHandlerRegistration();
		
	/**
	 * Holds the TerminalListeners; the same object is shared with fEventDispatcher below.
	 */
	private EventHandlerRegistration fTerminalListeners = new EventHandlerRegistration();

	/**
	 * Both registrations must be declared above this line, because field initializers run in
	 * textual order and the dispatcher keeps these exact objects, so later registrations are
	 * visible to it.
	 */
	private SynchronousCallEventDispatcher fEventDispatcher = new SynchronousCallEventDispatcher(fTerminalListeners, fTerminalObservers);
		
	/** this is the CSTA side representation of the device for the terminal */
	private JTCSTADevice fDevice;
	
	/**
	 * This constructor has package visibility.
	 */
	TerminalImpl(JTCSTADevice aDevProxy) {
		super();
		// Every delegating method below uses this device, and nothing here checks it for null.
		fDevice = aDevProxy;
	}


	/* (non-Javadoc)
	 * @see javax.telephony.Terminal#getName()
	 */
	public String getName() {
		// The terminal name is the device's dialing number.
		return fDevice.getDialingNumber();
	}


	/* (non-Javadoc)
	 * @see javax.telephony.Terminal#getProvider()
	 */
	public Provider getProvider() {
		return fDevice.getProvider();
	}


	/* (non-Javadoc)
	 * @see javax.telephony.Terminal#getAddresses()
	 */
	public Address[] getAddresses() {
		return fDevice.getAddressAsArray();
	}


	/* (non-Javadoc)
	 * @see javax.telephony.Terminal#getTerminalConnections()
	 */
	public TerminalConnection[] getTerminalConnections() {
		return fDevice.getTerminalConnections();
	}


	/* (non-Javadoc)
	 * @see javax.telephony.Terminal#addObserver(javax.telephony.TerminalObserver)
	 */
	public void addObserver(TerminalObserver observer) throws ResourceUnavailableException,
		MethodNotSupportedException {
		// The counter rises only when the registration reports true, so a registration that
		// reports false leaves the count unchanged.
		if (fTerminalObservers.registerEventHandler(observer))
			fDevice.increaseReferenceCounter();
	}


	/* (non-Javadoc)
	 * @see javax.telephony.Terminal#getObservers()
	 */
	public TerminalObserver[] getObservers() {
		return fTerminalObservers.getTerminalObservers();
	}


	/* (non-Javadoc)
	 * @see javax.telephony.Terminal#removeObserver(javax.telephony.TerminalObserver)
	 */
	public void removeObserver(TerminalObserver observer) {
		// The ended notification is only sent when the observer was actually registered; removing
		// an unknown observer does nothing.
		if (fTerminalObservers.unregisterEventHandler(observer)) {
			fDevice.decreaseReferenceCounter();
			// once the observer is removed, it receives no more events corresponding
			// to the normal JTAPI event model, it only receives a terminalChangedEvent
			// with TermEv[0] = this TerminalEventTransmissionEndedEvent. Such
			// a TerminalEventTransmissionEndedEvent is dispatched synchronously.
			TermEv evArr[] = new TermEv[]{ new TerminalEventTransmissionEndedEvent(this)};
			// This call runs on the caller's thread, before removeObserver returns.
			observer.terminalChangedEvent(evArr);
		}
	}

	public void addCallObserver(CallObserver anObserver)
		throws ResourceUnavailableException, MethodNotSupportedException {
		// Call observers are kept on the device rather than here. A device without such a
		// registration makes this throw ResourceUnavailableException with code 1.
		EventHandlerRegistration reg = fDevice.getCallObserverRegistration();
		if (reg != null) {
			if (reg.registerEventHandler(anObserver))
				fDevice.increaseReferenceCounter();
		} else
			throw new ResourceUnavailableException(1);
	}

	public CallObserver[] getCallObservers() {
		EventHandlerRegistration reg = fDevice.getCallObserverRegistration();
		// Returns null, not an empty array, when the device has no call-observer registration.
		return (reg == null) ? null : reg.getCallObservers();
	}

	public void removeCallObserver(CallObserver anObserver) {
		EventHandlerRegistration reg = fDevice.getCallObserverRegistration();
		// The null test must come first, because the && short-circuit is what keeps
		// unregisterEventHandler from being called on a null registration.
		if ((reg != null) && (reg.unregisterEventHandler(anObserver)))
			fDevice.decreaseReferenceCounter();
	}

	public TerminalCapabilities getCapabilities() {
		return fDevice.getTerminalCapabilities();
	}

	public TerminalCapabilities getTerminalCapabilities(
		Terminal terminal,
		Address address)
		throws InvalidArgumentException, PlatformException {
		// Both arguments are ignored; the result is the same as getCapabilities().
		return getCapabilities();
	}

	public void addTerminalListener(TerminalListener listener) throws ResourceUnavailableException, MethodNotSupportedException {
		// The same reference-counting rule as addObserver applies to listeners.
		if (fTerminalListeners.registerEventHandler(listener))
			fDevice.increaseReferenceCounter();
	}

	public TerminalListener[] getTerminalListeners() {
		return fTerminalListeners.getTerminalListeners();
	}

	public void removeTerminalListener(TerminalListener listener) {
		// As with observers, the counter drop and the terminalListenerEnded callback happen only
		// for a listener that was registered.
		if (fTerminalListeners.unregisterEventHandler(listener)) {
			fDevice.decreaseReferenceCounter();
			TerminalEventTransmissionEndedEvent ev = new TerminalEventTransmissionEndedEvent(this);
			listener.terminalListenerEnded(ev);
		}
	}

	/**
	 * This mirrors addCallObserver, but uses the device's call-listener registration.
	 */
	public void addCallListener(CallListener aListener)	throws ResourceUnavailableException, MethodNotSupportedException {
		EventHandlerRegistration reg = fDevice.getCallListenerRegistration();
		if (reg != null) {
			if (reg.registerEventHandler(aListener))
				fDevice.increaseReferenceCounter();
		} else
			throw new ResourceUnavailableException(1);
	}
	
	public CallListener[] getCallListeners() {
		EventHandlerRegistration reg = fDevice.getCallListenerRegistration();
		return (reg == null) ? null : reg.getCallListeners();
	}
	
	public void removeCallListener(CallListener aListener) {
		EventHandlerRegistration reg = fDevice.getCallListenerRegistration();
		if ((reg != null) && (reg.unregisterEventHandler(aListener)))
			fDevice.decreaseReferenceCounter();
	}

	protected JTCSTADevice getDevice() {
		return fDevice;
	}
    
    /**
     * Produces "provider name / dialing number", so it needs the device to return a non-null
     * provider.
     */
    public String toString() {
        return new StringBuffer().append(getProvider().getName()).append(" / ").
                append(fDevice.getDialingNumber()).toString();
    }

	/**
	 * Pickup, do-not-disturb and setAgents are not supported and always throw
	 * MethodNotSupportedException.
	 */
	public boolean getDoNotDisturb() throws MethodNotSupportedException {
		throw new MethodNotSupportedException();
	}

	public TerminalConnection pickup(Address pickupAddress, Address address)
		throws InvalidArgumentException, InvalidStateException,
			MethodNotSupportedException, PrivilegeViolationException,
			ResourceUnavailableException {
		throw new MethodNotSupportedException();
	}

	public TerminalConnection pickup(Connection connection, Address address)
		throws InvalidArgumentException, InvalidStateException,
			MethodNotSupportedException, PrivilegeViolationException,
			ResourceUnavailableException {
		throw new MethodNotSupportedException();
	}

	public TerminalConnection pickup(TerminalConnection terminalConnection, Address address)
		throws InvalidArgumentException, InvalidStateException,
			MethodNotSupportedException, PrivilegeViolationException,
			ResourceUnavailableException {
		throw new MethodNotSupportedException();
	}

	public TerminalConnection pickupFromGroup(Address address)
		throws InvalidArgumentException, InvalidStateException,
			MethodNotSupportedException, PrivilegeViolationException,
			ResourceUnavailableException {
		throw new MethodNotSupportedException();
	}

	public TerminalConnection pickupFromGroup(String group, Address address)
		throws InvalidArgumentException, InvalidStateException,
			MethodNotSupportedException, PrivilegeViolationException,
			ResourceUnavailableException {
		throw new MethodNotSupportedException();
	}

	public void setDoNotDisturb(boolean doNotDisturb)
		throws MethodNotSupportedException, InvalidStateException {
		throw new MethodNotSupportedException();
	}
	
	/**
	 * Set the terminal to the state in which no more events can be received, but entire remains untouched
	 * otherwise. 
	 * Remove all listeners and observers and send each observer (sync) the TerminalEventTransmissionEndedEvent.
	 */
	protected void transformToTerminalEndedState() {
		// dispatch terminal end event 
		(new TerminalEventTransmissionEndedEvent(this)).dispatchEvent();

		// The ended event is dispatched first, while handlers are still registered; after that,
		// listeners are dropped and then observers.
		fEventDispatcher.removeAllListeners();
		
		//removed the observers on the terminal, that is every observer will get a 
		// terminal ended event.
		fEventDispatcher.removeAllObservers();
	}

	public SynchronousCallEventDispatcher getDispatchingTerminalObserver() {
		return fEventDispatcher;
	}


	/**
	 * The single agent slot: null means no agent is registered, which is why addAgent rejects a
	 * second agent.
	 */
	private ACDAgent fAgent = null;
	
	/**
	 * Checks run in this order: provider in service, free slot, agent address equal to the device
	 * address, non-null group, non-null ID. The password is not used, and the group must be an
	 * ACDGroup because it is cast.
	 */
	public Agent addAgent(Address anAgentAddress, ACDAddress anACDGroup, int anInitialState, String anAgentID, String aPassword)
		throws InvalidArgumentException, InvalidStateException, ResourceUnavailableException {
		((ProviderImpl) getProvider()).checkProviderInService();
		// Code 1 with a message, the same code used when a call registration is missing.
		if (fAgent != null) throw new ResourceUnavailableException(1,"Agent already registered with Terminal");
		if (!anAgentAddress.equals(fDevice.getAddress())) throw new InvalidArgumentException("Address not assignable to Terminal");
		if (anACDGroup == null) throw new InvalidArgumentException("ACDAddress must not be null");
		if (anAgentID == null) throw new InvalidArgumentException("Agent ID must not be null");
		return createACDAgent(anAgentID, anAgentAddress, (ACDGroup) anACDGroup, anInitialState);	
	}

	/**
	 * The ACDAgent constructor registers the agent with the group, and the agent starts LOGGED_IN.
	 * dispatchStateEvents fires the logged-on events, then setStateInternal moves to the initial
	 * state locally without contacting the device. For example, READY gives LOGGED_IN to READY,
	 * and the ready events are dispatched; LOGGED_IN returns at once.
	 */
	protected Agent createACDAgent(String anAgentID, Address anAgentAddress, ACDGroup anACDGroup, int anInitialState)
		throws InvalidArgumentException, InvalidStateException, ResourceUnavailableException {
		fAgent = new ACDAgent(anAgentID, anAgentAddress, this, anACDGroup, anInitialState);
		fAgent.dispatchStateEvents(); // won't go on the wire...
		fAgent.setStateInternal(anInitialState);
		return fAgent;
	}

	/**
	 * Returns null rather than an empty array when no agent is set, and otherwise a one-element
	 * array.
	 */
	public Agent[] getAgents() {
		if (fAgent == null) return null;
		else {
			Agent[] arr = new Agent[1];
			arr[0] = fAgent;
			return arr;
		}
	}

	/**
	 * Having no agent is a silent no-op, and a different agent is rejected.
	 */
	public void removeAgent(Agent anAgent) throws InvalidArgumentException, InvalidStateException {
		((ProviderImpl) getProvider()).checkProviderInService();
		if (fAgent == null) return;
		if (!fAgent.equals(anAgent)) throw new InvalidArgumentException("Agent not registered with Terminal");
		// setState first sends the change to the device; if that throws, the exception propagates
		// and the slot is not cleared.
		fAgent.setState(Agent.LOGGED_OUT);
		fAgent = null;
	}

	public void setAgents(Agent[] anArr) throws MethodNotSupportedException {
		throw new MethodNotSupportedException();
	}

	/**
	 * Sends the new state to the device for the agent's ID and turns failures into JTAPI
	 * exceptions.
	 */
	public void changeAgentStateOnTerminal(ACDAgent anAgent, int aNewState) throws InvalidArgumentException, InvalidStateException {
		try {
			fDevice.changeAgentState(anAgent.getAgentID(), aNewState);	
		} catch (CSTAErrorCodeException errCodeEx) {
			// Codes -5 and -2 both become InvalidStateException with code 51, -4 becomes an
			// invalid-argument error, and any other code becomes a generic one. An exception
			// thrown inside this catch is not caught by the following catch (Exception).
			switch (errCodeEx.getErrorCode()) {
				case -5 : throw new InvalidStateException(this, InvalidStateException.TERMINAL_OBJECT, 51);
				case -4 : throw new InvalidArgumentException("Invalid requested agent state");
				case -2 : throw new InvalidStateException(this, InvalidStateException.TERMINAL_OBJECT, 51);
				default : throw new InvalidArgumentException("Unknown error reported from the telephony system");	
			}
		} catch (Exception ex) {
			// Any other failure, runtime exceptions included, is reported as the same generic
			// InvalidArgumentException.
			throw new InvalidArgumentException("Unknown error reported from the telephony system");	
		}
	}
	
	/**
	 * Returns 0 until setDeviceState assigns another value.
	 */
	public int getDeviceState() {
		return fDeviceState;
	}
    
    protected void setDeviceState(int deviceState){
		int oldState = fDeviceState;
		fDeviceState = deviceState;
		// Events are only produced on a real change, so setting the same value twice produces
		// nothing the second time.
		if (oldState != fDeviceState) {
			// Value 1 constructs a back-in-service event and 2 an out-of-service event; any other
			// value only updates the field.
			switch (fDeviceState) {
				case 1:
					new ExtendedTerminalBackInServiceEvent(this);
					break;
				case 2:
					new ExtendedTerminalOutOfServiceEvent(this);
					break;
				// no default is set
			}
		}
	}

	/** The device state as defined in ExtendedTerminal#getDeviceState() */
	private int fDeviceState = 0;
}
