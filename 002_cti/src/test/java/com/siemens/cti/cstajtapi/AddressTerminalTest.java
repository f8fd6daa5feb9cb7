/*
 * Tests, on the fSwitch and fProvider from SwitchTestCase, how addresses and terminals come into
 * being and are monitored. They appear only after their first lookup, and an invalid ID is
 * refused. Out-of-service and back-in-service reports reach extended observers and the device
 * state, including a device that was already out of service before it was looked up. A call from
 * an out-of-service device fails.
 */
package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.fail;

import com.siemens.cti.cstajtapi.extensions.ExtendedAddress;
import com.siemens.cti.cstajtapi.extensions.ExtendedTerminal;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedAddressBackInServiceEvent;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedAddressOutOfServiceEvent;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedTerminalBackInServiceEvent;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedTerminalOutOfServiceEvent;

import java.util.Arrays;
import java.util.HashSet;

import javax.telephony.Address;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.Terminal;

import org.junit.Test;

public class AddressTerminalTest extends SwitchTestCase {

	@Test
	public void addressesAndTerminalsAreMonitored() throws Exception {
		// No device is monitored before the first lookup, so getAddresses returns null, not an
		// empty array.
		assertNull(fProvider.getAddresses());
		Address address = fProvider.getAddress("100");
		Terminal terminal = fProvider.getTerminal("101");
		assertEquals("100", address.getName());
		assertEquals("101", terminal.getName());
		Address[] addresses = fProvider.getAddresses();
		Terminal[] terminals = fProvider.getTerminals();
		// Looking up address 100 and terminal 101 must give two addresses and two terminals. Their
		// order is not fixed, so the names are compared as sets.
		assertEquals(2, addresses.length);
		assertEquals(2, terminals.length);
		HashSet both = new HashSet(Arrays.asList(new String[] { "100", "101" }));
		assertEquals(both, new HashSet(Arrays.asList(new String[] { addresses[0].getName(), addresses[1].getName() })));
		assertEquals(both, new HashSet(Arrays.asList(new String[] { terminals[0].getName(), terminals[1].getName() })));
	}

	@Test
	public void invalidDeviceGivesInvalidArgument() throws Exception {
		try {
			fProvider.getAddress("abc");
			fail();
		} catch (InvalidArgumentException ex) {
			assertEquals("Device id \"abc\" is invalid", ex.getMessage());
		}
	}

	@Test
	public void outOfServiceAndBackIsReported() throws Exception {
		ExtendedAddress address = (ExtendedAddress) fProvider.getAddress("100");
		ExtendedTerminal terminal = (ExtendedTerminal) fProvider.getTerminal("100");
		// One recorder observes both the address and the terminal, so it must see both kinds of
		// event.
		EventRecorder observer = new EventRecorder();
		address.addObserver(observer);
		terminal.addObserver(observer);
		// A freshly monitored device reads 1 (in service), not 0 (unknown).
		assertEquals(1, address.getDeviceState());
		fSwitch.outOfService("100");
		observer.await(ExtendedAddressOutOfServiceEvent.class);
		observer.await(ExtendedTerminalOutOfServiceEvent.class);
		// The state is read only after both out-of-service events have been awaited.
		assertEquals(2, address.getDeviceState());
		assertEquals(2, terminal.getDeviceState());
		fSwitch.backInService("100");
		observer.await(ExtendedAddressBackInServiceEvent.class);
		observer.await(ExtendedTerminalBackInServiceEvent.class);
		assertEquals(1, address.getDeviceState());
		assertEquals(1, terminal.getDeviceState());
	}

	@Test
	public void deviceOutOfServiceBeforeMonitoring() throws Exception {
		// The device goes out of service before its first lookup, so state 2 must come from
		// setting up its monitoring, not from an event.
		fSwitch.outOfService("102");
		ExtendedAddress address = (ExtendedAddress) fProvider.getAddress("102");
		assertEquals(2, address.getDeviceState());
		assertEquals(2, ((ExtendedTerminal) address.getTerminals()[0]).getDeviceState());
	}

	@Test
	public void callFromOutOfServiceDeviceGivesInvalidState() throws Exception {
		Terminal terminal = fProvider.getTerminal("104");
		// The terminal is fetched while the device is in service. connect must then fail with
		// InvalidStateException, unlike the InvalidArgumentException an invalid ID gives.
		fSwitch.outOfService("104");
		try {
			fProvider.createCall().connect(terminal, fProvider.getAddress("104"), "101");
			fail("connected from an out-of-service device");
		} catch (InvalidStateException expected) {
		}
	}
}
