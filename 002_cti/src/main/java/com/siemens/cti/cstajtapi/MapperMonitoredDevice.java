/*
 * Adapts a CSTA monitored device to JTAPI by pairing it with one terminal and one address, each
 * built around this device and held in one-element arrays so the array getters can return them
 * directly. The call-listener and call-observer registrations kept on the device are attached to
 * calls set up through getOrCreateLocalConnection, makeCall and consultationCall. The call-setup
 * methods first run the CSTA-level operation in the superclass, then register those handlers, then
 * put state-change and creation events into a JTAPI event queue. Monitoring, service and
 * agent-state changes for the device are passed on to its terminal and address.
 */
package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstajtapi.callcenter.ACDAgent;
import com.siemens.cti.cstajtapi.callcenter.ACDGroup;
import com.siemens.cti.cstajtapi.events.EventHandlerRegistration;
import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;
import com.siemens.cti.cstajtapi.interfaces.JTCSTAConnection;
import com.siemens.cti.cstajtapi.interfaces.JTCSTADevice;
import com.siemens.cti.cstamodel.CSTACall;
import com.siemens.cti.cstamodel.CSTAConnection;
import com.siemens.cti.cstamodel.Endpoint;
import com.siemens.cti.cstamodel.LocalConnection;
import com.siemens.cti.cstamodel.MonitoredDevice;
import com.siemens.cti.cstaxml.CSTAException;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.Provider;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcenter.Agent;
import javax.telephony.capabilities.AddressCapabilities;
import javax.telephony.capabilities.TerminalCapabilities;

class MapperMonitoredDevice extends MonitoredDevice implements JTCSTADevice {
	/**
	 * The same instances are returned for every device, and ProviderImpl returns them as its own
	 * address and terminal capabilities; each reports observable.
	 */
	public static final TerminalCapabilities DEFAULT_TERM_CAPABILITIES =
		new TerminalCapabilities() {
		public boolean isObservable() {
			return true;
		}
	};
	public static final AddressCapabilities ADDR_CAPABILITIES =
		new AddressCapabilities() {
		public boolean isObservable() {
			return true;
		}
	};
	/**
	 * Device-level handlers, added to a call's own registrations when this device sets up or first
	 * meets the call.
	 */
	private EventHandlerRegistration fCallObservers;
	private EventHandlerRegistration fCallListeners;
	private TerminalImpl[] fTerminal;
	private AddressImpl[] fAddr;
	/**
	 * Each device gets exactly one terminal and one address, both given this device so they can
	 * reach back to it.
	 */
	protected MapperMonitoredDevice(
		String aDialingNumber,
		String aMonitorCrossRefID,
		ProviderImpl aProvider) {
		super(aDialingNumber, aMonitorCrossRefID, aProvider);
		fCallObservers = new EventHandlerRegistration();
		fCallListeners = new EventHandlerRegistration();
		fTerminal = new TerminalImpl[1];
		fAddr = new AddressImpl[1];

		fTerminal[0] = new TerminalImpl(this);
		fAddr[0] = new AddressImpl(this);
	}
	public Provider getProvider() {
		// The switching sub-domain is the ProviderImpl passed to the constructor, so the cast
		// holds for devices built that way.
		return (Provider) getSwitchingSubDomain();
	}
	public Address getAddress() {
		return fAddr[0];
	}
	public Address[] getAddressAsArray() {
		// Returns the field's array itself, not a copy.
		return fAddr;
	}
	public Terminal getTerminal() {
		return fTerminal[0];
	}
	public Terminal[] getTerminalAsArray() {
		return fTerminal;
	}
	public JTCSTAConnection[] getJTCSTAConnections() {
		CSTAConnection[] conn = getCSTAConnections();
		JTCSTAConnection[] arr = new JTCSTAConnection[conn.length];
		// Each CSTAConnection is stored into a JTCSTAConnection array, so an element of another
		// type raises ArrayStoreException.
		System.arraycopy(conn, 0, arr, 0, arr.length);
		return arr;
	}
	public Connection[] getConnections() {
		JTCSTAConnection[] conns = getJTCSTAConnections();
		if (conns.length == 0)
			return null;
		// Disconnected connections are counted first so the result can be sized exactly; null is
		// returned both for no connections and for only disconnected ones, never an empty array.
		int disconnected = 0;
		for (int i = 0; i < conns.length; i++) {
			if (conns[i].getConnection().getState() == Connection.DISCONNECTED) {
				disconnected++;
			}
		}
		// return null, if all connections are disconnected
		if (disconnected == conns.length) {
			return null;
		}
		Connection[] arr = new Connection[conns.length - disconnected];
		int offset = 0;
		for (int i = 0; i < conns.length; i++) {
			if (conns[i].getConnection().getState() != Connection.DISCONNECTED) {
				// offset counts the disconnected entries skipped so far, so i - offset is the next
				// free slot; for states live, disconnected, live, arr[0] comes from i=0 and arr[1]
				// from i=2.
				arr[i - offset] = conns[i].getConnection();
			} else {
				offset++;
			}
		}

		return arr;
	}
	public TerminalConnection[] getTerminalConnections() {
		JTCSTAConnection[] conns = getJTCSTAConnections();
		if (conns.length == 0)
			return null;
		// Unlike getConnections, disconnected connections are kept here.
		TerminalConnection[] arr = new TerminalConnection[conns.length];
		for (int i = 0; i < conns.length; i++) {
			arr[i] = conns[i].getTerminalConnection();
		}
		return arr;
	}
	public TerminalConnection getTerminalConnection() {
		// Only the first terminal connection of the single terminal is returned.
		return fTerminal[0].getTerminalConnections()[0];
	}
	public TerminalConnection[] getTerminalConnectionAsArray() {
		return fTerminal[0].getTerminalConnections();
	}
	public EventHandlerRegistration getCallObserverRegistration() {
		return fCallObservers;
	}
	public EventHandlerRegistration getCallListenerRegistration() {
		return fCallListeners;
	}

	/**
	 * @param aCallID
	 * @param anInitiator
	 * @return the existing or newly created local connection for the call id
	 */
	protected LocalConnection getOrCreateLocalConnection(
		String aCallID,
		int anInitiator) {
		MapperLocalConnection localConn =
			(MapperLocalConnection) getLocalConnection(aCallID);
		// A new connection gets the device handlers added to its call and is stored under the call
		// id, so later lookups for that id return it without adding the handlers again.
		if (localConn == null) {
			localConn =
				new MapperLocalConnection(aCallID, this, anInitiator);
			localConn.getJTCSTACall().addCallListeners(fCallListeners);
			localConn.getJTCSTACall().addCallObservers(fCallObservers);
			storeCallForID(aCallID, localConn);
		}
		return localConn;
	}
	/**
	 * @see com.siemens.cti.cstamodel.MonitoredDevice#createEndpointInstance(LocalConnection)
	 */
	protected Endpoint createEndpointInstance(LocalConnection aConnection) {
		// The cast needs a MapperLocalConnection, which is what getOrCreateLocalConnection
		// creates.
		MapperLocalConnection proxy = (MapperLocalConnection) aConnection;
		return new MapperEndpoint(proxy);
	}
	public void makeCall(String aCalledDeviceDialableNumber, Call aCall)
		throws CSTAException {
		MapperLocalConnection localConnProxy =
			new MapperLocalConnection(this, 0, (CallImpl) aCall);
		localConnProxy.setOrigin(2);
		// hold the fCalls lock until the call listeners and observers
		// are registered on the new call and its creation events are sent,
		// so that the switch's events for the call follow them
		synchronized (fCalls) {
			super.makeCall(aCalledDeviceDialableNumber, localConnProxy);
			localConnProxy.getJTCSTACall().addCallListeners(fCallListeners);
			localConnProxy.getJTCSTACall().addCallObservers(fCallObservers);

			JTAPIEventQueue queue = new JTAPIEventQueue((CallImpl) aCall);
			// The queue gathers the events for the new call, first its change to active and then
			// one creation event per connection, and closeEventQueue releases them.
			queue.initQueue("ServiceInitiatedEvent", "makeCall");
			((CallImpl) aCall).transformToActiveState("newCall", queue);
			Connection[] conns = localConnProxy.getAllCallConnections();
			for (int i = 0; i < conns.length; i++) {
				((ConnectionImpl) conns[i]).sendCreationEvent("newCall", queue);
			}
			queue.closeEventQueue();
		}
	}
	public JTCSTAConnection consultationCall(
		CSTACall aCallToUse,
		CSTAConnection aConnection,
		String aTargetDialableNumber,
		JTAPIEventQueue anEventQueue)
		throws CSTAException {
		// The superclass performs the CSTA consultation on aCallToUse, after which its local
		// connection can be read back.
		super.consultationCall(
			aCallToUse,
			aConnection,
			aTargetDialableNumber);

		// register the call listeners and observers on the call
		// of the local connection created by the consultation call
		JTCSTAConnection locConn =
			(JTCSTAConnection) aCallToUse.getLocalCSTAConnection();
		locConn.getJTCSTACall().addCallListeners(fCallListeners);
		locConn.getJTCSTACall().addCallObservers(fCallObservers);
		// set the consultation call to ACTIVE
		aCallToUse.transformToCSTACallActiveState(
			"newCall",
			anEventQueue);

		((ConnectionImpl) (locConn.getConnection())).sendCreationEvent(
			"newCall",
			anEventQueue);

		// Only the first remote connection gets a creation event, and the caller's queue is not
		// closed here.
		JTCSTAConnection firstRemoteConnection =
			(JTCSTAConnection) aCallToUse.getRemoteCSTAConnections()[0];
		((ConnectionImpl) firstRemoteConnection
			.getConnection())
			.sendCreationEvent(
			"newCall",
			anEventQueue);

		// put original connection into held state
		aConnection.transformToCSTAHeldState(
			"consultation",
			anEventQueue);
		return locConn;
	}
	public AddressCapabilities getAddressCapabilities() {
		return ADDR_CAPABILITIES;
	}
	public TerminalCapabilities getTerminalCapabilities() {
		return DEFAULT_TERM_CAPABILITIES;
	}

	public void transformToCSTADeviceNotMonitoredState() {
		super.transformToCSTADeviceNotMonitoredState();
		// After the CSTA-level change, the terminal and address are moved to their ended states.
		fTerminal[0].transformToTerminalEndedState();
		fAddr[0].transformToAddressEndedState();
	}

	protected void setAgentState(
		int anAgentState,
		String anAgentID,
		String anACDGroup) {
		switch (anAgentState) {
			// the ACDAgent object is created on login
			case Agent.LOGGED_IN :
				try {
					// The group name is looked up among the ACD addresses set on the provider; an
					// unknown name gives null and no agent is created, and any exception is
					// ignored.
					ACDGroup acdAddr =
						((ProviderImpl) getSwitchingSubDomain())
							.getACDAddress(anACDGroup);
					if (acdAddr != null) {
						fTerminal[0].createACDAgent(
							anAgentID,
							fAddr[0],
							acdAddr,
							Agent.LOGGED_IN);
					}
				} catch (Exception ex) {
					// swallow that thing
				}
				break;
			default :
				try {
					// For other states, if the terminal has no agent yet, one is created with the
					// reported state unless the group is null or unknown or the state is
					// LOGGED_OUT; otherwise the first agent's state is updated.
					Agent[] agents = fTerminal[0].getAgents();
					if (agents == null) {
						if (anACDGroup == null) {
							break;
						}
						try {
							ACDGroup acdAddr =
								((ProviderImpl) getSwitchingSubDomain())
									.getACDAddress(anACDGroup);
							if (anAgentState == Agent.LOGGED_OUT
								|| acdAddr == null) {
								break;
							}
							fTerminal[0].createACDAgent(
								anAgentID,
								fAddr[0],
								acdAddr,
								anAgentState);
						} catch (Exception ex) {
							// swallow that thing
						}
						break;
					}
					((ACDAgent) agents[0]).setStateInternal(anAgentState);
				} catch (Exception ex) {
					// swallow that thing
					return;
				}
		}
	}
	protected void transformToCSTADeviceBackInService() {
		// Address and terminal receive the same state code so both show the device's service
		// state.
		fAddr[0].setDeviceState(1);
		fTerminal[0].setDeviceState(1);
	}
	protected void transformToCSTADeviceOutOfService() {
		// Mirrors the back-in-service case with a different code, again set on both the address
		// and the terminal.
		fAddr[0].setDeviceState(2);
		fTerminal[0].setDeviceState(2);
	}
}
