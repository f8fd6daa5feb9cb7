package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstajtapi.callcenter.ACDGroup;
import com.siemens.cti.cstajtapi.capabilites.DefaultStaticCallCapabilities;
import com.siemens.cti.cstajtapi.capabilites.DefaultStaticConnectionCapabilities;
import com.siemens.cti.cstajtapi.capabilites.DefaultStaticTerminalConnectionCapabilities;
import com.siemens.cti.cstajtapi.events.EventHandlerRegistration;
import com.siemens.cti.cstajtapi.events.SynchronousCallEventDispatcher;
import com.siemens.cti.cstajtapi.events.provider.ProviderInServiceEvent;
import com.siemens.cti.cstajtapi.events.provider.ProviderObservationEndedEvent;
import com.siemens.cti.cstajtapi.events.provider.ProviderOutOfServiceEvent;
import com.siemens.cti.cstajtapi.events.provider.ProviderShutdownEvent;
import com.siemens.cti.cstajtapi.extensions.DeviceOutOfServiceException;
import com.siemens.cti.cstajtapi.interfaces.JTCSTADevice;
import com.siemens.cti.cstamodel.CSTAErrorCodeException;
import com.siemens.cti.cstamodel.MonitorController;
import com.siemens.cti.cstamodel.MonitoredDevice;

import java.util.Collection;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.Provider;
import javax.telephony.ProviderListener;
import javax.telephony.ProviderObserver;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.callcenter.ACDAddress;
import javax.telephony.callcenter.ACDManagerAddress;
import javax.telephony.callcenter.CallCenterProvider;
import javax.telephony.callcenter.RouteAddress;
import javax.telephony.capabilities.AddressCapabilities;
import javax.telephony.capabilities.CallCapabilities;
import javax.telephony.capabilities.ConnectionCapabilities;
import javax.telephony.capabilities.ProviderCapabilities;
import javax.telephony.capabilities.TerminalCapabilities;
import javax.telephony.capabilities.TerminalConnectionCapabilities;
import javax.telephony.events.ProvEv;

/**
 * The implementation of the JTAPI Provider interface in the CS/TA domain.
 * It is extended with methods of the CallCenterProvider especially for ACD
 * address handling.
 * @see javax.telephony.Provider
 * @see javax.telephony.callcenter.CallCenterProvider
 */
public class ProviderImpl
	extends MonitorController
	implements
		Provider,
		ProviderCapabilities,
		CallCenterProvider {
	/**
	 * Maintains the ACD addresses registered by the users.
	 */
	private Hashtable fACDAddr = new Hashtable();
	/**
	 * keeping track of all of the calls on this provider
	 */
	private Vector fCalls = new Vector();
	/**
	* Time interval (in seconds) to determine the synchronous check interval
	* of devices between which no event occured. This interval is used only
	* when debug is enabled.
	*/
	private final static int DEBUG_SYNC_CHECK_INTERVAL = 60 * 2;
	/**
	 * If this is part of the JTAPI connectstring, the SurveillanceTask
	 * will be activated.
	 */
	private final static String JTAPI_DEBUG_FLAG = ";jtapiDebug=true";

	/**
	 * The current state of the JTAPI provider implementation.
	 */
	private int fState = Provider.OUT_OF_SERVICE;
	/**
	 * Internal maintenance of the ProviderObservers, used to send ProviderEvents.
	 * @see javax.telephony.Provider
	 */
	private EventHandlerRegistration fProviderObservers =
		new EventHandlerRegistration();
	/**
	 * Internal maintenance of the ProviderListeners.
	 * @see javax.telephony.Provider
	 */
	private EventHandlerRegistration fProviderListeners =
		new EventHandlerRegistration();
	/**
	 * Dispatcher for synchronous transmission of ProviderEvents.
	 */
	private SynchronousCallEventDispatcher fEventDispatcher =
		new SynchronousCallEventDispatcher(fProviderListeners,
			fProviderObservers);
	/**
	 * The provider is identified by this string in JTAPI.
	 */
	private String fServiceName;
	/**
	 * If debug is enabled, the SurveillanceTask is created.
	 */
	private SurveillanceTask fSurveillanceTask;
	/**
	 * Remember the ACDAdresses existing on this provider.
	 */
	private ACDAddress[] fACDAddresses;

	/**
	 * The service name is the text before the first ';', or the whole string without one. For
	 * "svc;jtapiDebug=true" the name is "svc" and surveillance is enabled.
	 */
	public ProviderImpl(String aConnectString) throws Exception {
		super(aConnectString);
		fServiceName = aConnectString.split(";", 2)[0];
		// The flag must match exactly, including its leading ';' and its case.
		if (aConnectString.indexOf(JTAPI_DEBUG_FLAG) != -1) {
			fSurveillanceTask =
				new SurveillanceTask(
					this,
					DEBUG_SYNC_CHECK_INTERVAL);
		}
	}
	/** 
	 * @see javax.telephony.Provider#getState()
	 */
	public int getState() {
		return fState;
	}
	/** 
	 * @see javax.telephony.Provider#getName()
	 */
	public String getName() {
		return fServiceName;
	}
	/** 
	 * @see javax.telephony.Provider#getCalls()
	 */
	public Call[] getCalls() throws ResourceUnavailableException {
		// Returns null, not an empty array, when no calls are registered.
		if (fCalls.size() == 0) {
			return null;
		}
		// toArray takes a snapshot, so calls registered afterwards are not in the result.
		Object[] calls = fCalls.toArray();
		Call[] callArr = new Call[calls.length];
		System.arraycopy(calls, 0, callArr, 0, callArr.length);
		return callArr;
	}
	/** 
	 * Starts or gets the monitor on the device and returns its address.
	 * @throws InvalidArgumentException <br>
	 * <ul>
	 * <li> Device Id invalid </li>
	 * <li> Device out of service</li>
	 * <li> Device not available (not licensed)</li> 
	 * </ul>
	 * 
	 */
	public Address getAddress(String anAddress) throws InvalidArgumentException {
		JTCSTADevice proxy = null;
		try {
			// Error codes from the monitor request are mapped to exceptions: -3 as an invalid id,
			// -6 as unavailable, -5 as out of service, and any other code as a generic failure. No
			// address is returned when the monitor cannot be obtained.
			proxy = (JTCSTADevice) getMonitor(anAddress);
		} catch (CSTAErrorCodeException errCodeEx) {
			switch (errCodeEx.getErrorCode()) {
				case -3 :
					throw new InvalidArgumentException(
						"Device id \""
							+ anAddress
							+ "\" is invalid");
				case -6 :
					throw new InvalidArgumentException(
						"Device \""
							+ anAddress
							+ "\" is not available - check your PBX license settings");
				case -5 :
					throw new DeviceOutOfServiceException(
						"Device \""
							+ anAddress
							+ "\" is out of service. This may also be the result of the provider being out of service.");
				default :
					throw new InvalidArgumentException(
						"Unknown error occured while trying to start monitor on device id \""
							+ anAddress
							+ "\"");
			}
		}
		// This task exists only when the connect string carried the debug flag. The device is
		// added on every successful lookup, including repeated lookups of the same device.
		if (fSurveillanceTask != null) {
			fSurveillanceTask.addToSurveillance(anAddress);
		}
		return proxy.getAddress();
	}
	/** 
	 * List of active address monitors
	 * @see javax.telephony.Provider#getAddresses()
	 */
	public Address[] getAddresses() throws ResourceUnavailableException {
		// Returns null when nothing is monitored. Otherwise there is one address per monitored
		// device, in the collection's iteration order.
		Collection devices = getMonitoredDevices();
		if (devices.size() == 0) {
			return null;
		}
		Address[] arr = new Address[devices.size()];
		Iterator deviceIt = devices.iterator();
		int i = 0;
		while (deviceIt.hasNext()) {
			JTCSTADevice device = (JTCSTADevice) deviceIt.next();
			arr[i] = device.getAddress();
			i++;
		}
		return arr;
	}
	/** 
	 * List all terminals which are active
	 * @see javax.telephony.Provider#getTerminals()
	 */
	public Terminal[] getTerminals() throws ResourceUnavailableException {
		// Same rules as getAddresses, with one terminal per monitored device.
		Collection devices = getMonitoredDevices();
		if (devices.size() == 0) {
			return null;
		}
		Terminal[] arr = new Terminal[devices.size()];
		Iterator deviceIt = devices.iterator();
		int i = 0;
		while (deviceIt.hasNext()) {
			JTCSTADevice device = (JTCSTADevice) deviceIt.next();
			arr[i] = device.getTerminal();
			i++;
		}
		return arr;
	}
	/**
	 * @see javax.telephony.Provider#getTerminal(String) 
	 */
	public Terminal getTerminal(String anAddress) throws InvalidArgumentException {
		Address addr = getAddress(anAddress);
		// Starts or reuses the monitor exactly as getAddress does, then returns the first terminal
		// of the address.
		return addr.getTerminals()[0];
	}
	/** 
	 * shutdown the provider, which will cause all devices to be freed, too.
	 */
	public void shutdown() {
		// The state is set before the superclass shutdown, so any connectionLost reached from then
		// on sees SHUTDOWN and sends no out-of-service event. The shutdown event goes out only
		// after the superclass shutdown returns.
		fState = Provider.SHUTDOWN;
		super.shutdown();
		new ProviderShutdownEvent(this).dispatchEvent();
	}
	/** 
	 * Create a new call, if the provider is in service.
	 * @see javax.telephony.Provider#createCall()
	 */
	public Call createCall()
		throws
			ResourceUnavailableException,
			InvalidStateException,
			PrivilegeViolationException,
			MethodNotSupportedException {
		// Throws InvalidStateException unless IN_SERVICE, so no call can be created before the
		// first connectionRestored.
		checkProviderInService();
		return new CallImpl(this);
	}

	/** 
	 * Add an observer to this Provider in order to send (static) ProviderEvents.
	 * @see javax.telephony.Provider#addObserver(ProviderObserver)
	 */
	public void addObserver(ProviderObserver anObserver)
		throws ResourceUnavailableException, MethodNotSupportedException {
		fProviderObservers.registerEventHandler(anObserver);
	}
	/** 
	 * @see javax.telephony.Provider#getObservers()
	 */
	public ProviderObserver[] getObservers() {
		return fProviderObservers.getProviderObservers();
	}
	/** 
	 * Remove the observer from the list and send the Observation ended event 
	 * to this observer.
	 * @see javax.telephony.Provider#removeObserver(ProviderObserver)
	 */
	public void removeObserver(ProviderObserver anObserver) {
		// The observer is removed first and then sent the ended event directly, so it still
		// receives that one event. This happens even if it was never registered.
		fProviderObservers.unregisterEventHandler(anObserver);
		ProvEv[] evArr = new ProvEv[] {
				new ProviderObservationEndedEvent(this
				)
			};
		anObserver.providerChangedEvent(evArr);
	}
	/** 
	 * Return the provider capabilities object, which is this object.
	 * @see javax.telephony.Provider#getProviderCapabilities()
	 */
	public ProviderCapabilities getProviderCapabilities() {
		// This object is its own capabilities object, and isObservable always answers true.
		return this;
	}
	/** 
	 * Return the call capabilities object.
	 * @see com.siemens.cti.cstajtapi.capabilites.DefaultStaticCallCapabilities
	 * @see javax.telephony.Provider#getCallCapabilities()
	 */
	public CallCapabilities getCallCapabilities() {
		return DefaultStaticCallCapabilities.getInstance();
	}
	/** 
	 * Return the address capabilities object from the monitored device.
	 * @see com.siemens.cti.cstajtapi.MapperMonitoredDevice#ADDR_CAPABILITIES
	 * @see javax.telephony.Provider#getAddressCapabilities()
	 */
	public AddressCapabilities getAddressCapabilities() {
		return MapperMonitoredDevice.ADDR_CAPABILITIES;
	}
	/** 
	 * From the capabilities of the monitored device.
	 * @see com.siemens.cti.cstajtapi.MapperMonitoredDevice#DEFAULT_TERM_CAPABILITIES
	 * @see javax.telephony.Provider#getTerminalCapabilities()
	 */
	public TerminalCapabilities getTerminalCapabilities() {
		return MapperMonitoredDevice.DEFAULT_TERM_CAPABILITIES;
	}
	/** 
	 * @see com.siemens.cti.cstajtapi.capabilites.DefaultStaticConnectionCapabilities
	 * @see javax.telephony.Provider#getConnectionCapabilities()
	 */
	public ConnectionCapabilities getConnectionCapabilities() {
		return DefaultStaticConnectionCapabilities.getInstance();
	}
	/** 
	 * @see com.siemens.cti.cstajtapi.capabilites.DefaultStaticTerminalConnectionCapabilities
	 * @see javax.telephony.Provider#getTerminalConnectionCapabilities()
	 */
	public TerminalConnectionCapabilities getTerminalConnectionCapabilities() {
		return DefaultStaticTerminalConnectionCapabilities.getInstance();
	}
	/** 
	 * @see #getProviderCapabilities()
	 * @see javax.telephony.Provider#getCapabilities()
	 */
	public ProviderCapabilities getCapabilities() {
		return getProviderCapabilities();
	}
	/** 
	 * The terminal argument is ignored.
	 * @see #getProviderCapabilities()
	 * @see javax.telephony.Provider#getProviderCapabilities(javax.telephony.Terminal)
	 */
	public ProviderCapabilities getProviderCapabilities(Terminal aTerminal)
		throws InvalidArgumentException, PlatformException {
		return getProviderCapabilities();
	}
	/** 
	 * The terminal and address arguments are ignored.
	 * @see #getCallCapabilities()
	 * @see javax.telephony.Provider#getCallCapabilities(javax.telephony.Terminal, javax.telephony.Address)
	 */
	public CallCapabilities getCallCapabilities(Terminal aTerminal, Address anAddress)
		throws InvalidArgumentException, PlatformException {
		return getCallCapabilities();
	}
	/** 
	 * The terminal and address arguments are ignored.
	 * @see #getConnectionCapabilities()
	 * @see javax.telephony.Provider#getConnectionCapabilities(javax.telephony.Terminal, javax.telephony.Address)
	 */
	public ConnectionCapabilities getConnectionCapabilities(Terminal aTerminal, Address anAddress)
		throws InvalidArgumentException, PlatformException {
		return getConnectionCapabilities();
	}
	/** 
	 * The terminal argument is ignored.
	 * @see #getAddressCapabilities()
	 * @see javax.telephony.Provider#getAddressCapabilities(javax.telephony.Terminal) 
	 */
	public AddressCapabilities getAddressCapabilities(Terminal aTerminal)
		throws InvalidArgumentException, PlatformException {
		return getAddressCapabilities();
	}
	/** 
	 * The terminal argument is ignored.
	 * @see #getTerminalConnectionCapabilities()
	 * @see javax.telephony.Provider#getTerminalConnectionCapabilities(javax.telephony.Terminal)
	 */
	public TerminalConnectionCapabilities getTerminalConnectionCapabilities(Terminal aTerminal)
		throws InvalidArgumentException, PlatformException {
		return getTerminalConnectionCapabilities();
	}
	/** 
	 * The terminal argument is ignored.
	 * @see #getTerminalCapabilities()
	 * @see javax.telephony.Provider#getTerminalCapabilities(javax.telephony.Terminal)
	 */
	public TerminalCapabilities getTerminalCapabilities(Terminal aTerminal)
		throws InvalidArgumentException, PlatformException {
		return getTerminalCapabilities();
	}
	/** 
	 * Add a provider listener.
	 * @see javax.telephony.Provider#addProviderListener(ProviderListener)
	 */
	public void addProviderListener(ProviderListener aListener)
		throws ResourceUnavailableException, MethodNotSupportedException {
		fProviderListeners.registerEventHandler(aListener);
	}
	/** 
	 * @see javax.telephony.Provider#getProviderListeners()
	 */
	public ProviderListener[] getProviderListeners() {
		return fProviderListeners.getProviderListeners();
	}
	/**
	 * Remove a provider listener.
	 * @see javax.telephony.Provider#removeProviderListener(ProviderListener)
	 */
	public void removeProviderListener(ProviderListener aListener) {
		fProviderListeners.unregisterEventHandler(aListener);
		// Same order as removeObserver: the listener is unregistered and then told directly that
		// transmission has ended.
		aListener.providerEventTransmissionEnded(
			new ProviderObservationEndedEvent(this));
	}
	/** 
	 * Create an instance of MapperMonitoredDevice which represents
	 * a device in JTAPI.
	 * @see com.siemens.cti.cstajtapi.MapperMonitoredDevice
	 * @see com.siemens.cti.cstamodel.MonitorController#createMonitoredDeviceInstance(String, String)
	 */
	protected MonitoredDevice createMonitoredDeviceInstance(
		String aLocalAddress,
		String aMonitorCrossRefID) {
		return new MapperMonitoredDevice(
			aLocalAddress,
			aMonitorCrossRefID,
			this);
	}
	/** 
	 * @see javax.telephony.capabilities.ProviderCapabilities#isObservable()
	 */
	public boolean isObservable() {
		return true;
	}
	/**
	 * Performs the transition to OUT_OF_SERVICE only from IN_SERVICE.
	 * The CSTA level functionality exists in the CSTA level above.
	 */
	public void connectionLost() {
		super.connectionLost();
		// Sending OOS, if InService (no OOS, if in SHUTDOWN)
		if (fState == Provider.IN_SERVICE) {
			fState = Provider.OUT_OF_SERVICE;
			new ProviderOutOfServiceEvent(this).dispatchEvent();
		}
	}
	/**
	 * @see #connectionLost()
	 */
	public void connectionRestored() {
		super.connectionRestored();
		// In this class this is the only transition to IN_SERVICE. The provider starts
		// OUT_OF_SERVICE, and a provider in SHUTDOWN is never brought back.
		if (fState == Provider.OUT_OF_SERVICE) {
			fState = Provider.IN_SERVICE;
			new ProviderInServiceEvent(this).dispatchEvent();
		}
	}
	/**
	 * The dispatcher was built over the same listener and observer registrations that the add and
	 * remove methods change.
	 */
	public SynchronousCallEventDispatcher getDispatchingProviderObserver() {
		return fEventDispatcher;
	}
	/**
	 * @see javax.telephony.callcenter.CallCenterProvider
	 */
	public void setACDAddresses(String[] anAddrArr) {
		// This can only succeed once: a second call after a non-empty array throws. A null or
		// empty array leaves fACDAddresses null, so a later call is still accepted. A repeated
		// string gives two ACDGroup objects in the array but only the last one in the lookup
		// table. A null element makes Hashtable.put throw and leaves the array partly filled.
		if (fACDAddresses != null) {
			throw new RuntimeException(
				"Unable to set ACD addresses after initialization.");
		}
		if (anAddrArr == null || anAddrArr.length == 0) {
			return;
		}
		fACDAddresses = new ACDAddress[anAddrArr.length];
		for (int i = 0; i < anAddrArr.length; i++) {
			fACDAddresses[i] = new ACDGroup(this, anAddrArr[i]);
			fACDAddr.put(anAddrArr[i], fACDAddresses[i]);
		}
	}
	/**
	 * @param anAddr the String identification of the ACD address
	 * @return the ACDAddress object corresponding to the String
	 */
	protected ACDGroup getACDAddress(String anAddr) {
		// An unknown name gives null, and a null name makes Hashtable.get throw
		// NullPointerException.
		return (ACDGroup) fACDAddr.get(anAddr);
	}
	/**
	 * @see javax.telephony.callcenter.CallCenterProvider#getACDAddresses()
	 */
	public ACDAddress[] getACDAddresses() throws MethodNotSupportedException {
		// Null until setACDAddresses is called with a non-empty array.
		return fACDAddresses;
	}
	/** 
	 * @return null
	 * @see javax.telephony.callcenter.CallCenterProvider#getACDManagerAddresses()
	 */
	public ACDManagerAddress[] getACDManagerAddresses()
		throws MethodNotSupportedException {
		return null;
	}
	/**
	 * @return null
	 * @see javax.telephony.callcenter.CallCenterProvider#getRouteableAddresses()
	 */
	public RouteAddress[] getRouteableAddresses()
		throws MethodNotSupportedException {
		return null;
	}
	/**
	 * Register the call.
	 * @param aCall
	 */
	protected void registerCall(CallImpl aCall) {
		// The Vector allows duplicates. Registering the same call twice lists it twice in
		// getCalls, and unregisterCall removes only the first occurrence.
		fCalls.add(aCall);
	}
	/**
	 * remove the call
	 * @param aCall
	 */
	protected void unregisterCall(CallImpl aCall) {
		fCalls.remove(aCall);
	}
	/**
	 * Check, if the provider is currently in service as it is 
	 * a precondition for usual operation (such as a CSTA service request)
	 * @throws InvalidStateException if the provider is not IN_SERVICE
	 */
	protected void checkProviderInService() throws InvalidStateException {
		if (fState != Provider.IN_SERVICE) {
			throw new InvalidStateException(
				this,
				0,
				fState);
		}
	}
}
