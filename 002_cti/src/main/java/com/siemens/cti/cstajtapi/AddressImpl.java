/*
 * Presents a JTCSTADevice as a JTAPI address: name, provider, terminals, connections and
 * capabilities all come from the device. Address observers and listeners are kept in two
 * registrations owned here, while call observers and listeners go into registrations held by the
 * device. Each register that returns true raises the device's reference counter, and each
 * unregister that returns true lowers it, so adds and removes must be paired. A synchronous
 * dispatcher built over the two address registrations is handed out for event delivery, and
 * transformToAddressEndedState sends a final ended event before emptying it. Changes of the device
 * state to 1 or 2 create extra service events.
 */
package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstajtapi.events.AddressEventTransmissionEndedEvent;
import com.siemens.cti.cstajtapi.events.EventHandlerRegistration;
import com.siemens.cti.cstajtapi.events.SynchronousCallEventDispatcher;
import com.siemens.cti.cstajtapi.extensions.ExtendedAddress;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedAddressBackInServiceEvent;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedAddressOutOfServiceEvent;
import com.siemens.cti.cstajtapi.interfaces.JTCSTADevice;

import javax.telephony.AddressListener;
import javax.telephony.AddressObserver;
import javax.telephony.CallListener;
import javax.telephony.CallObserver;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.Provider;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.capabilities.AddressCapabilities;
import javax.telephony.events.AddrEv;

public class AddressImpl implements ExtendedAddress {

    private EventHandlerRegistration fAddressObservers =
        new EventHandlerRegistration();

    private EventHandlerRegistration fAddressListeners =
        new EventHandlerRegistration();

    /**
     * Field initializers run in textual order, so both registrations already exist when the
     * dispatcher is built over them; declaring this field above them would hand it nulls.
     */
    private SynchronousCallEventDispatcher fEventDispatcher =
        new SynchronousCallEventDispatcher(
            fAddressListeners,
            fAddressObservers);

    AddressImpl(JTCSTADevice aDevice) {
        // fDevice is declared further down, but the constructor body runs after all field
        // initializers, so the assignment is not overwritten.
        fDevice = aDevice;
    }

    public String getName() {
        return fDevice.getCanonicalNumber();
    }

    public Provider getProvider() {
        return fDevice.getProvider();
    }

    public Terminal[] getTerminals() {
        return fDevice.getTerminalAsArray();
    }

    public Connection[] getConnections() {
        return fDevice.getConnections();
    }

    public void addObserver(AddressObserver anObserver)
        throws ResourceUnavailableException, MethodNotSupportedException {

        // The counter is raised only when registerEventHandler returns true, so a refused
        // registration takes no reference.
        if (fAddressObservers.registerEventHandler(anObserver)) {
            fDevice.increaseReferenceCounter();
        }
    }

    public AddressObserver[] getObservers() {
        return fAddressObservers.getAddressObservers();
    }

    public void removeObserver(AddressObserver anObserver) {

        // Only a removal that succeeds lowers the counter and tells the observer, in a one-element
        // array, that event transmission has ended.
        if (fAddressObservers.unregisterEventHandler(anObserver)) {
            fDevice.decreaseReferenceCounter();
            AddrEv[] arr = new AddrEv[1];
            arr[0] = new AddressEventTransmissionEndedEvent(this);

            anObserver.addressChangedEvent(arr);
        }
    }

    public void addCallObserver(CallObserver aCallObserver)
        throws ResourceUnavailableException, MethodNotSupportedException {

        // Call observers are stored in the device's registration, not in a field of this address,
        // and getCallObservers reads them back from there.
        if (fDevice
            .getCallObserverRegistration()
            .registerEventHandler(
            aCallObserver)) {
            fDevice.increaseReferenceCounter();

        }
    }

    public CallObserver[] getCallObservers() {
        return fDevice.getCallObserverRegistration().getCallObservers();
    }

    public void removeCallObserver(CallObserver aCallObserver) {

        if (fDevice
            .getCallObserverRegistration()
            .unregisterEventHandler(
            aCallObserver)) {
            fDevice.decreaseReferenceCounter();

        }
    }

    public AddressCapabilities getCapabilities() {
        return fDevice.getAddressCapabilities();
    }

    public AddressCapabilities getAddressCapabilities(Terminal aTerminal)
        throws InvalidArgumentException, PlatformException {

        // The terminal argument is ignored; capabilities always come from the device.
        return getCapabilities();
    }

    public void addAddressListener(AddressListener anAddressListener)
        throws ResourceUnavailableException, MethodNotSupportedException {

        if (fAddressListeners.registerEventHandler(anAddressListener)) {
            fDevice.increaseReferenceCounter();

        }
    }

    public AddressListener[] getAddressListeners() {

        return fAddressListeners.getAddressListeners();
    }

    public void removeAddressListener(AddressListener anAddressListener) {

        if (fAddressListeners.unregisterEventHandler(anAddressListener)) {
            fDevice.decreaseReferenceCounter();
            // The removed listener is told directly through addressListenerEnded rather than
            // through the dispatcher.
            anAddressListener.addressListenerEnded(
                new AddressEventTransmissionEndedEvent(this));
        }
    }

    public void addCallListener(CallListener aCallListener)
        throws ResourceUnavailableException, MethodNotSupportedException {

        if (fDevice.getCallListenerRegistration().registerEventHandler(
            aCallListener)) {
            fDevice.increaseReferenceCounter();
        }
    }

    public CallListener[] getCallListeners() {
        return fDevice.getCallListenerRegistration().getCallListeners();
    }

    public void removeCallListener(CallListener aCallListener) {

        if (fDevice.getCallListenerRegistration().unregisterEventHandler(
            aCallListener)) {
            fDevice.decreaseReferenceCounter();
        }
    }

    protected JTCSTADevice getDevice() {
        return fDevice;
    }
    private JTCSTADevice fDevice;

    protected void transformToAddressEndedState() {
        // The ended event is dispatched while the registrations are still filled; only afterwards
        // does the dispatcher drop every listener and observer.
        new AddressEventTransmissionEndedEvent(this).dispatchEvent();
        fEventDispatcher.removeAllListeners();
        fEventDispatcher.removeAllObservers();
    }

    public SynchronousCallEventDispatcher getDispatchingAddressObserver() {
        return fEventDispatcher;
    }

    public int getDeviceState() {
        return fDeviceState;
    }

    protected void setDeviceState(int deviceState) {
        // jetzt muss geprüft werden, ob der neue Status sich geändert hat,
        // wenn ja, ein zusätzliche Event veschicken

        int oldState = fDeviceState;
        fDeviceState = deviceState;
        // An event is created only on a real change: setting 2 twice yields one out-of-service
        // event. Values other than 1 and 2, including 0, are stored without any event.
        if (oldState != fDeviceState) {
            switch (fDeviceState) {
                case 1 :
                    // The event object is created here and not referenced again.
                    new ExtendedAddressBackInServiceEvent(this);
                    break;
                case 2 :
                    new ExtendedAddressOutOfServiceEvent(this);
                    break;
            }
        }
    }

    /**
     * Starts at 0, which matches neither case, so the first change to 1 or 2 always creates an
     * event.
     */
    private int fDeviceState = 0;

}
