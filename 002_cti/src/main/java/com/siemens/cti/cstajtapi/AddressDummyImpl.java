package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstajtapi.extensions.ExtendedAddress;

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

public class AddressDummyImpl implements ExtendedAddress, AddressCapabilities {
    private String fNumber;
    private Provider fProvider;

    /**
     * Neither argument is checked. equals and hashCode dereference both fields, so a null provider
     * or number makes them throw NullPointerException.
     */
    protected AddressDummyImpl(String aNumber, Provider aProvider) {
        fProvider = aProvider;
        fNumber = aNumber;
    }

    public String getName() {

        return fNumber;
    }

    public Provider getProvider() {
        return fProvider;
    }

    public Terminal[] getTerminals() {
        // Returns null rather than an empty array, so a caller must test for null before
        // iterating; the same holds for every array getter below.
        return null;
    }

    public Connection[] getConnections() {
        return null;
    }

    public void addObserver(AddressObserver anObserver)
        throws ResourceUnavailableException, MethodNotSupportedException {
        // Refused outright, which agrees with isObservable returning false.
        throw new MethodNotSupportedException();
    }

    public AddressObserver[] getObservers() {
        return null;
    }

    public void removeObserver(AddressObserver anObserver) {
    }

    public void addCallObserver(CallObserver aCallObserver)
        throws ResourceUnavailableException, MethodNotSupportedException {
        throw new MethodNotSupportedException();

    }

    public CallObserver[] getCallObservers() {
        return null;
    }

    public void removeCallObserver(CallObserver aCallObserver) {
    }

    public AddressCapabilities getCapabilities() {
        // The address is its own capabilities object, so isObservable and getDeviceState below
        // answer capability queries directly.
        return this;
    }

    public AddressCapabilities getAddressCapabilities(Terminal aTerminal)
        throws InvalidArgumentException, PlatformException {

        // The terminal argument is ignored; any terminal, including null, gets the same
        // capabilities.
        return getCapabilities();
    }

    public void addAddressListener(AddressListener anAddressListener)
        throws ResourceUnavailableException, MethodNotSupportedException {
        throw new MethodNotSupportedException();
    }

    public AddressListener[] getAddressListeners() {
        return null;
    }

    public void removeAddressListener(AddressListener anAddressListener) {
    }

    public void addCallListener(CallListener aCallListener)
        throws ResourceUnavailableException, MethodNotSupportedException {
        throw new MethodNotSupportedException();
    }

    public CallListener[] getCallListeners() {
        return null;
    }

    public void removeCallListener(CallListener aCallListener) {
    }

    public boolean equals(Object anObject) {
        // An AddressImpl never equals this object, even for the same number, because it is not an
        // AddressDummyImpl.
        if (!(anObject instanceof AddressDummyImpl))
            return false;
        AddressDummyImpl obj = (AddressDummyImpl) anObject;

        // Both provider and number must match; addresses with equal numbers on different providers
        // stay distinct.
        return fProvider.equals(obj.fProvider) && fNumber.equals(obj.fNumber);
    }

    public int hashCode() {
        // XOR of the two hashes stays consistent with equals, since equal objects have equal
        // provider and number hashes.
        return fProvider.hashCode() ^ fNumber.hashCode();
    }

    public boolean isObservable() {
        return false;
    }

    public int getDeviceState() {
        // Always 0, the same value AddressImpl holds before its first setDeviceState call.
        return 0;
    }

}
