/*
 * Represents an ACD group address identified by a group number, tracking the agents registered
 * with it and the AddressObservers on it. Agents add themselves through registerAgent when an
 * ACDAgent is constructed, and remove themselves through unregisterAgent when they log out.
 * getLoggedOnAgents filters out agents whose state is LOGGED_OUT. Observer registrations feed a
 * synchronous dispatcher that has no listener registration. Queue queries, call observers and
 * listeners are either unsupported or return null or do nothing.
 */
package com.siemens.cti.cstajtapi.callcenter;

import com.siemens.cti.cstajtapi.events.EventHandlerRegistration;
import com.siemens.cti.cstajtapi.events.SynchronousCallEventDispatcher;

import java.util.Vector;

import javax.telephony.AddressListener;
import javax.telephony.AddressObserver;
import javax.telephony.Call;
import javax.telephony.CallListener;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.callcenter.ACDAddress;
import javax.telephony.callcenter.ACDManagerAddress;
import javax.telephony.callcenter.Agent;
import javax.telephony.capabilities.AddressCapabilities;

public class ACDGroup implements ACDAddress {

	/** this registration contains all AddressObserver that were added to this address */
	private EventHandlerRegistration fAddressObservers = new EventHandlerRegistration();

	/**
	 * A null is passed for the listener registration because this address keeps only observers;
	 * fAddressObservers must be declared above so it is already built.
	 */
	private SynchronousCallEventDispatcher fEventDispatcher = new SynchronousCallEventDispatcher(null, fAddressObservers);
				
	/**
	 * Private, so a group can only be created with a provider and a group number.
	 */
	private ACDGroup() {
		super();
	}
	
	public ACDGroup(Provider aProvider, String aGroupNumber) {
		super();
		fProvider = aProvider;
		fGroupNumber = aGroupNumber;
	}


	public SynchronousCallEventDispatcher getDispatchingAddressObserver() {
		return fEventDispatcher;
	}


	/**
	 * Works on a snapshot from toArray in two passes: first it counts LOGGED_OUT agents, then it
	 * copies the rest, shifting indices by the number skipped so far. For example, states READY,
	 * LOGGED_OUT, BUSY give a count of 1 and an array of size 2 holding the first and third
	 * agents.
	 */
	public Agent[] getLoggedOnAgents() throws MethodNotSupportedException {
		// Returns null, not an empty array, both when no agent is registered and when every agent
		// is logged out.
		if (fAgents.size() == 0) return null;
		else {
			Object[] agArr = fAgents.toArray();
			int loggedOut = 0;
			for (int i = 0; i < agArr.length; i++) {
				if (((Agent) agArr[i]).getState() == Agent.LOGGED_OUT) loggedOut++;	
			}
			if (loggedOut == agArr.length) return null;
			else {
				Agent[] agents = new Agent[(agArr.length - loggedOut)];
				int offset = 0;
				for (int i = 0; i < agArr.length; i++) {
					if (((Agent) agArr[i]).getState() == Agent.LOGGED_OUT) {
						offset++;
					} else {
						agents[i - offset] = (Agent) agArr[i];
					}
				}
				return agents;
			}
		}
	}

	/**
	 * These queue and manager queries are not supported.
	 */
	public int getNumberQueued() throws MethodNotSupportedException {
		throw new MethodNotSupportedException();
	}

	public Call getOldestCallQueued() throws MethodNotSupportedException {
		throw new MethodNotSupportedException();
	}

	public int getRelativeQueueLoad() throws MethodNotSupportedException {
		throw new MethodNotSupportedException();
	}
	
	public int getQueueWaitTime() throws MethodNotSupportedException {
		throw new MethodNotSupportedException();
	}


	/**
	 * @see javax.telephony.callcenter.ACDAddress#getACDManagerAddress()
	 */
	public ACDManagerAddress getACDManagerAddress() throws MethodNotSupportedException {
		throw new MethodNotSupportedException();
	}


	/**
	 * @see javax.telephony.callcenter.ACDAddress#addCallObserver(javax.telephony.CallObserver, boolean)
	 */
	public void addCallObserver(CallObserver observer, boolean notifyAll)
		throws ResourceUnavailableException, PrivilegeViolationException, MethodNotSupportedException {
		throw new MethodNotSupportedException();
	}
	
	public String getName() {
		return fGroupNumber;
	}

	public Provider getProvider() {
		return fProvider;
	}

	/**
	 * Terminals and connections are reported as null rather than empty arrays.
	 */
	public Terminal[] getTerminals() {
		return null;
	}
	
	public Connection[] getConnections() {
		return null;
	}

	public void addObserver(AddressObserver observer)
		throws ResourceUnavailableException, MethodNotSupportedException {
		// Unlike TerminalImpl, no reference counter is touched here, and the registration result
		// is ignored.
		fAddressObservers.registerEventHandler(observer);
	}

	public AddressObserver[] getObservers() {
		return fAddressObservers.getAddressObservers();
	}

	public void removeObserver(AddressObserver observer) {
		fAddressObservers.unregisterEventHandler(observer);		
	}

	/**
	 * @todo discuss about the throwable exceptions..
	 */
	public void addCallObserver(CallObserver observer)
		throws ResourceUnavailableException, MethodNotSupportedException {
			throw new MethodNotSupportedException();
	}

	public CallObserver[] getCallObservers() {
		return null;
	}

	public void removeCallObserver(CallObserver observer) {
	}

	public AddressCapabilities getCapabilities() {
		return null;
	}

	public AddressCapabilities getAddressCapabilities(Terminal terminal)
		throws InvalidArgumentException, PlatformException {
		return getCapabilities();
	}

	/**
	 * Address and call listeners cannot be added; the matching getters return null and the
	 * removers do nothing.
	 */
	public void addAddressListener(AddressListener listener)
		throws ResourceUnavailableException, MethodNotSupportedException {
			throw new MethodNotSupportedException();
	}

	public AddressListener[] getAddressListeners() {
		return null;
	}

	public void removeAddressListener(AddressListener listener) {
	}

	public void addCallListener(CallListener listener)
		throws ResourceUnavailableException, MethodNotSupportedException {
			throw new MethodNotSupportedException();
	}

	public CallListener[] getCallListeners() {
		return null;
	}

	public void removeCallListener(CallListener listener) {
	}

	protected void registerAgent(Agent anAgent) {
		// Vector is synchronized and allows duplicates, so registering the same agent twice stores
		// it twice.
		fAgents.add(anAgent);	
	}
	
	protected void unregisterAgent(Agent anAgent) {
		// Vector.remove takes out only the first equal entry, so a duplicate registration would
		// leave one copy behind.
		fAgents.remove(anAgent);
	}

	/**
	 * The ACD Group Number (flat string)
	 */
	private String fGroupNumber;
	
	/**
	 * The VectorOfAgents which are registered with this ACD Address
	 */
	private Vector fAgents = new Vector();
	
	/**
	 * Set by the public constructor and returned unchanged by getProvider.
	 */
	private Provider fProvider;

}
