/*
 * Runs a client CSTABean and CSTATelephonyService against a loopback CSTATestPeer, covering ACSE
 * login, lost and refused connections, timeouts, reply pairing and event delivery. connect() gives
 * most tests three things: a peer without login, a RequestSystemStatus reply saying normal, and a
 * started bean. tearDown closes whatever fPeer and fBean hold.
 */
package com.siemens.cti.cstaxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.FutureTask;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * CSTABean and CSTATelephonyService against a loopback CSTATestPeer: login, synchronous requests and events.
 */
public class CSTABeanTest {

	/**
	 * The peer's default reply is an empty element with no systemStatus inside, so tests that read
	 * the status install this one, which says normal.
	 */
	static final String STATUS_NORMAL = "<RequestSystemStatusResponse" + CSTATestPeer.NS + "><systemStatus>normal</systemStatus></RequestSystemStatusResponse>";

	@Rule
	public Timeout fTimeout = Timeout.seconds(10);

	private CSTATestPeer fPeer;
	private CSTABean fBean;

	/**
	 * fBean is set only by connect(). Tests that build the service from a connect string either
	 * stop it themselves or never connect.
	 */
	@After
	public void tearDown() throws Exception {
		if (fBean != null) {
			fBean.stopConnection();
		}
		fPeer.close();
	}

	/**
	 * implicitAssociation=true skips the ACSE login, which matches a peer built with null.
	 */
	private CSTATelephonyService connect() throws Exception {
		fPeer = new CSTATestPeer(null);
		fPeer.fReplies.put("RequestSystemStatus", STATUS_NORMAL);
		fBean = new CSTABean(fPeer.connectString("csta.implicitAssociation=true"), -1);
		fBean.startConnection();
		fBean.setResponseTimeout(20000);
		return new CSTATelephonyService(fBean);
	}

	/**
	 * The accepting peer records the authentication value it receives. That value must start with
	 * the applicationID and a semicolon and must carry login=bob.
	 */
	@Test
	public void acseLoginAcceptedSendsApplicationIDAndProperties() throws Exception {
		fPeer = new CSTATestPeer(Boolean.TRUE);
		fPeer.fReplies.put("RequestSystemStatus", STATUS_NORMAL);
		CSTATelephonyService service = new CSTATelephonyService(fPeer.connectString("applicationID=app;login=bob"));
		try {
			assertTrue(fPeer.fAuthValue, fPeer.fAuthValue.startsWith("app;"));
			assertTrue(fPeer.fAuthValue, fPeer.fAuthValue.contains(";login=bob"));
			assertEquals("normal", service.getSystemStatus());
		} finally {
			service.stopConnection();
		}
	}

	/**
	 * The peer refuses in authenticate, so the service constructor must throw.
	 */
	@Test(expected = CSTAAuthenticationFailedException.class)
	public void acseLoginRefused() throws Exception {
		fPeer = new CSTATestPeer(Boolean.FALSE);
		new CSTATelephonyService(fPeer.connectString("applicationID=app"));
	}

	@Test
	public void implicitAssociationSkipsAcse() throws Exception {
		assertEquals("normal", connect().getSystemStatus());
	}

	/**
	 * The port comes from a peer that is already closed, so nothing listens and the connect must
	 * fail as a lost connection.
	 */
	@Test(expected = CSTAConnectionLostException.class)
	public void noServerListening() throws Exception {
		fPeer = new CSTATestPeer(null);
		String connectString = fPeer.connectString("csta.implicitAssociation=true");
		fPeer.close();
		new CSTATelephonyService(connectString);
	}

	/**
	 * The snapshot request is held unanswered on its own thread while a status request gets its
	 * own reply. The late snapshot reply must still reach the first caller.
	 */
	@Test
	public void repliesArePairedByInvokeID() throws Exception {
		final CSTATelephonyService service = connect();
		fPeer.fReplies.put("SnapshotDevice", CSTATestPeer.NO_REPLY);
		FutureTask snapshot = new FutureTask(() -> service.snapshotDevice("1001"));
		new Thread(snapshot).start();
		CSTAXMLMessage held = fPeer.nextRequest();
		assertEquals("normal", service.getSystemStatus());
		fPeer.reply(held, "<SnapshotDeviceResponse" + CSTATestPeer.NS + "><crossRefIDorSnapshotData><snapshotData/></crossRefIDorSnapshotData></SnapshotDeviceResponse>");
		CSTAXMLMessage response = (CSTAXMLMessage) snapshot.get(5, TimeUnit.SECONDS);
		assertEquals("SnapshotDeviceResponse", response.getMessageType());
		assertEquals(0, response.getSnapshotDeviceSnapshotDataListSize());
	}

	/**
	 * With no reply and a 300 ms timeout, getSystemStatus must throw well inside the 10-second
	 * rule.
	 */
	@Test(expected = CSTATimeoutException.class)
	public void unansweredRequestTimesOut() throws Exception {
		CSTATelephonyService service = connect();
		fPeer.fReplies.put("RequestSystemStatus", CSTATestPeer.NO_REPLY);
		fBean.setResponseTimeout(300);
		service.getSystemStatus();
	}

	/**
	 * DROP makes the peer stop its bean when the request arrives. The waiting call must then
	 * throw, and listeners must receive a CSTAConnectionLostEvent.
	 */
	@Test
	public void linkLostWhileWaiting() throws Exception {
		CSTATelephonyService service = connect();
		final CountDownLatch lost = new CountDownLatch(1);
		service.addCSTAEventListener(anEvent -> {
			if (anEvent instanceof CSTAConnectionLostEvent) {
				lost.countDown();
			}
		});
		fPeer.fReplies.put("RequestSystemStatus", CSTATestPeer.DROP);
		try {
			service.getSystemStatus();
			fail("no exception");
		} catch (CSTAConnectionLostException ex) {
		}
		assertTrue(lost.await(5, TimeUnit.SECONDS));
	}

	/**
	 * The unsolicited DeliveredEvent must arrive as a CSTAMessageEvent. Its getters must read the
	 * cross-reference, the connection, the typeOfNumber attribute, the calling device and the
	 * cause.
	 */
	@Test
	public void peerEventReachesListeners() throws Exception {
		CSTATelephonyService service = connect();
		final LinkedBlockingQueue events = new LinkedBlockingQueue();
		service.addCSTAEventListener(anEvent -> events.add(anEvent));
		fPeer.sendEvent("<DeliveredEvent" + CSTATestPeer.NS + "><monitorCrossRefID>m1</monitorCrossRefID>"
			+ "<connection><callID>X</callID><deviceID typeOfNumber=\"dynamicID\">1002</deviceID></connection>"
			+ "<callingDevice><deviceIdentifier>1001</deviceIdentifier></callingDevice><cause>normal</cause></DeliveredEvent>");
		CSTAXMLMessage ev = ((CSTAMessageEvent) events.poll(5, TimeUnit.SECONDS)).getMessage();
		assertEquals("m1", ev.getMonitorCrossRefID());
		assertEquals("X", ev.getConnectionCallID());
		assertEquals("1002", ev.getConnectionDeviceID());
		assertEquals("dynamicID", ev.getConnectionDeviceIDTypeOfNumber());
		assertEquals("1001", ev.getCallingNumber());
		assertEquals("normal", ev.getCause());
	}

	/**
	 * A plain listener that makes a synchronous request from inside the event must get
	 * IllegalMonitorStateException. A listener wrapped in CSTAThreadedEventListenerWrapper gets
	 * normal instead. The test expects the exception first, because the wrapped request has to
	 * wait for the peer's reply.
	 */
	@Test
	public void threadedListenerMaySendSynchronousRequest() throws Exception {
		final CSTATelephonyService service = connect();
		final LinkedBlockingQueue results = new LinkedBlockingQueue();
		service.addCSTAEventListener(new CSTAThreadedEventListenerWrapper(anEvent -> {
			try {
				results.add(service.getSystemStatus());
			} catch (Exception ex) {
				results.add(ex);
			}
		}));
		service.addCSTAEventListener(anEvent -> {
			try {
				service.getSystemStatus();
			} catch (Exception ex) {
				results.add(ex);
			}
		});
		fPeer.sendEvent("<SystemStatus" + CSTATestPeer.NS + "><systemStatus>normal</systemStatus></SystemStatus>");
		Object first = results.poll(5, TimeUnit.SECONDS);
		Object second = results.poll(5, TimeUnit.SECONDS);
		assertTrue(String.valueOf(first), first instanceof IllegalMonitorStateException);
		assertEquals("normal", second);
	}
}
