/*
 * Checks that redirecting 201's ringing connection moves the call that ring sets up from 200 to
 * 202, which rings and can answer. It also checks that redirect is refused for a bad destination
 * and for a connection that is not alerting.
 */
package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.HashSet;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.callcontrol.CallControlCall;
import javax.telephony.callcontrol.CallControlConnection;

import org.junit.Test;

public class RedirectTest extends CallControlTestCase {

	@Test
	public void redirectLetsTheNewDestinationRing() throws Exception {
		CallControlCall call = ring();
		Call atB = tc(1).getConnection().getCall();
		assertNull(((CallControlConnection) tc(1).getConnection()).redirect("202"));
		awaitRinging(2);
		// 201 has left the call, so the call seen through 201's old connection is no longer valid.
		assertEquals(Call.INVALID, atB.getState());
		assertEquals("200 connected, 202 alerting", parties(call));
		// each call of getLastRedirectedAddress gives a new, equal address
		Address redirected = ((CallImpl) call).getLastRedirectedAddress();
		// The last redirected address is the device the call left by the redirect, 201, not the
		// new destination.
		assertEquals("201", redirected.getName());
		// The set lookup succeeds only if two equal addresses also give equal hash codes.
		assertTrue(new HashSet(Arrays.asList(new Address[] { redirected })).contains(((CallImpl) call).getLastRedirectedAddress()));
		answer(2);
		assertEquals("200 connected, 202 connected", parties(call));
		assertEquals("202 connected, 200 connected", parties(2));
	}

	@Test
	public void redirectNeedsAnAlertingConnectionAndAValidDestination() throws Exception {
		CallControlCall call = ring();
		CallControlConnection atB = (CallControlConnection) tc(1).getConnection();
		try {
			atB.redirect("abc");
			fail("redirect to an invalid number");
		} catch (InvalidPartyException expected) {
		}
		// A refused redirect leaves 201 still ringing.
		assertEquals(Connection.ALERTING, atB.getState());
		try {
			((CallControlConnection) call.getConnections()[0]).redirect("202");
			fail("redirect of a connected connection");
		} catch (InvalidStateException expected) {
		}
	}
}
