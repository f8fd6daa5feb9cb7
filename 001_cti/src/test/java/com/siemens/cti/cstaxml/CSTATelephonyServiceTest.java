/*
 * Checks the XML that each CSTATelephonyService call puts on the wire, and the values the service
 * takes from replies. It uses a CSTATestPeer that queues every request it reads. REQUESTS drives a
 * table test: each row is sent, then the next queued request is matched by message type, namespace
 * and field values. The parameter constants hold XML special characters, so a value that reaches
 * the peer unchanged shows it was escaped on the way. setUp builds a fresh peer and a started bean
 * for each test. The peer answers every request with an empty ...Response unless a test installs a
 * reply.
 */
package com.siemens.cti.cstaxml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.Timeout;

/**
 * Each CSTATelephonyService request as the peer reads it, and the replies the service reads back.
 */
public class CSTATelephonyServiceTest {

	/**
	 * One service call per table row. It declares a checked exception so that rows can call
	 * service methods that throw them.
	 */
	interface Request {
		void send(CSTATelephonyService aService) throws Exception;
	}

	// values holding all five XML special characters, so unescaped params break the request
	static final String C = "c&1", D = "d<1>", T = "t\"1", X = "x'1", C2 = "c2>", D2 = "d&2", DN = "dialingNumber";

	/**
	 * Row layout: the call, the expected message type, then pairs of field path and expected
	 * value. A path such as callToBeHeld.callID is read relative to the root element, and a path
	 * with @ names an attribute, as in device@typeOfNumber. Where a row passes null for a
	 * typeOfNumber, the expected value is DN. Other rows pin down defaults and encodings: makeCall
	 * with four arguments sends doNotPrompt, and the five-argument form with false sends prompt.
	 * The password Ab1 must arrive as 416231, a deactivating setForwarding sends no forwardDN, and
	 * LAMP_MODE_WINK arrives as 4.
	 */
	static final Object[][] REQUESTS = {
		{ (Request) s -> s.getSystemStatus(), "RequestSystemStatus" },
		{ (Request) s -> s.monitorStart(D), "MonitorStart", "monitorObject.deviceObject", D, "monitorObject.deviceObject@typeOfNumber", DN },
		{ (Request) s -> s.monitorStartAsync(D, T), "MonitorStart", "monitorObject.deviceObject", D, "monitorObject.deviceObject@typeOfNumber", T },
		{ (Request) s -> s.monitorStop(X), "MonitorStop", "monitorCrossRefID", X },
		{ (Request) s -> s.monitorStopAsync(X), "MonitorStop", "monitorCrossRefID", X },
		{ (Request) s -> s.answerCall(C, D, null), "AnswerCall", "callToBeAnswered.callID", C, "callToBeAnswered.deviceID", D, "callToBeAnswered.deviceID@typeOfNumber", DN },
		{ (Request) s -> s.dialDigits(C, D, T, X), "DialDigits", "diallingConnection.callID", C, "diallingConnection.deviceID", D, "diallingConnection.deviceID@typeOfNumber", T, "diallingSequence", X },
		{ (Request) s -> s.makeCall(D, null, X, T), "MakeCall", "callingDevice", D, "callingDevice@typeOfNumber", DN, "calledDirectoryNumber", X, "calledDirectoryNumber@typeOfNumber", T, "autoOriginate", "doNotPrompt" },
		{ (Request) s -> s.makeCall(D, T, X, null, false), "MakeCall", "callingDevice@typeOfNumber", T, "calledDirectoryNumber@typeOfNumber", DN, "autoOriginate", "prompt" },
		{ (Request) s -> s.makeCallAsync(D, T, X, null), "MakeCall", "callingDevice", D, "callingDevice@typeOfNumber", T, "calledDirectoryNumber", X, "calledDirectoryNumber@typeOfNumber", DN, "autoOriginate", "doNotPrompt" },
		{ (Request) s -> s.holdCall(C, D, T), "HoldCall", "callToBeHeld.callID", C, "callToBeHeld.deviceID", D, "callToBeHeld.deviceID@typeOfNumber", T },
		{ (Request) s -> s.retrieveCall(C, D, null), "RetrieveCall", "callToBeRetrieved.callID", C, "callToBeRetrieved.deviceID", D, "callToBeRetrieved.deviceID@typeOfNumber", DN },
		{ (Request) s -> s.consultationCall(C, D, null, X), "ConsultationCall", "existingCall.callID", C, "existingCall.deviceID", D, "existingCall.deviceID@typeOfNumber", DN, "consultedDevice", X },
		{ (Request) s -> s.conferenceCall(C, D, null, C2, D2, T), "ConferenceCall", "heldCall.callID", C, "heldCall.deviceID", D, "heldCall.deviceID@typeOfNumber", DN, "activeCall.callID", C2, "activeCall.deviceID", D2, "activeCall.deviceID@typeOfNumber", T },
		{ (Request) s -> s.transferCall(C, D, T, C2, D2, null), "TransferCall", "heldCall.callID", C, "heldCall.deviceID", D, "heldCall.deviceID@typeOfNumber", T, "activeCall.callID", C2, "activeCall.deviceID", D2, "activeCall.deviceID@typeOfNumber", DN },
		{ (Request) s -> s.reconnectCall(C, D, null, C2, D2, T), "ReconnectCall", "heldCall.callID", C, "heldCall.deviceID", D, "heldCall.deviceID@typeOfNumber", DN, "activeCall.callID", C2, "activeCall.deviceID", D2, "activeCall.deviceID@typeOfNumber", T },
		{ (Request) s -> s.alternateCall(C, D, T, C2, D2, null), "AlternateCall", "heldCall.callID", C, "heldCall.deviceID", D, "heldCall.deviceID@typeOfNumber", T, "activeCall.callID", C2, "activeCall.deviceID", D2, "activeCall.deviceID@typeOfNumber", DN },
		{ (Request) s -> s.snapshotDevice(D), "SnapshotDevice", "snapshotObject", D, "snapshotObject@typeOfNumber", DN },
		{ (Request) s -> s.snapshotCall(C, D, null), "SnapshotCall", "snapshotObject.callID", C, "snapshotObject.deviceID", D, "snapshotObject.deviceID@typeOfNumber", DN },
		{ (Request) s -> s.clearConnection(C, D, T), "ClearConnection", "connectionToBeCleared.callID", C, "connectionToBeCleared.deviceID", D, "connectionToBeCleared.deviceID@typeOfNumber", T },
		{ (Request) s -> s.deflectCall(C, D, null, X), "DeflectCall", "callToBeDiverted.callID", C, "callToBeDiverted.deviceID", D, "callToBeDiverted.deviceID@typeOfNumber", DN, "newDestination", X },
		{ (Request) s -> s.singleStepTransferCall(C, D, T, X), "SingleStepTransferCall", "activeCall.callID", C, "activeCall.deviceID", D, "activeCall.deviceID@typeOfNumber", T, "transferredTo", X },
		{ (Request) s -> s.setDisplay(D, null, X), "SetDisplay", "device", D, "device@typeOfNumber", DN, "contentsOfDisplay", X },
		{ (Request) s -> s.associateData(C, D, null, X), "AssociateData", "existingCall.callID", C, "existingCall.deviceID", D, "existingCall.deviceID@typeOfNumber", DN, "correlatorData", X },
		{ (Request) s -> s.getAgentState(D, null), "GetAgentState", "device", D, "device@typeOfNumber", DN },
		{ (Request) s -> s.setAgentState(D, null, X, C), "SetAgentState", "device", D, "device@typeOfNumber", DN, "agentID", X, "requestedAgentState", C },
		{ (Request) s -> s.setAgentState(D, T, X, C, "Ab1", C2), "SetAgentState", "device", D, "device@typeOfNumber", T, "agentID", X, "requestedAgentState", C, "password", "416231", "group", C2 },
		{ (Request) s -> s.setForwarding(D, C, true, X), "SetForwarding", "device", D, "forwardingType", C, "activateForward", "true", "forwardDN", X },
		{ (Request) s -> s.setForwarding(D, C, false, X), "SetForwarding", "activateForward", "false", "forwardDN", null },
		{ (Request) s -> s.getForwarding(D, null), "GetForwarding", "device", D, "device@typeOfNumber", DN },
		{ (Request) s -> s.setLampMode(D, null, X, CSTATelephonyService.LAMP_MODE_WINK), "SetLampMode", "device", D, "device@typeOfNumber", DN, "lamp", X, "lampMode", "4" },
		{ (Request) s -> s.getPhysicalDeviceInformation(D, T), "GetPhysicalDeviceInformation", "device", D, "device@typeOfNumber", T },
	};

	/**
	 * Bounds each test to 10 seconds, so a blocked synchronous call fails the test instead of
	 * hanging the run.
	 */
	@Rule
	public Timeout fTimeout = Timeout.seconds(10);

	private CSTATestPeer fPeer;
	private CSTABean fBean;
	private CSTATelephonyService fService;

	/**
	 * No replies are installed, so every request gets the peer's default empty response and
	 * synchronous calls return. Implicit association skips the ACSE login, which the peer built
	 * with null does not offer.
	 */
	@Before
	public void setUp() throws Exception {
		fPeer = new CSTATestPeer(null);
		fBean = new CSTABean(fPeer.connectString("csta.implicitAssociation=true"), -1);
		fBean.startConnection();
		fBean.setResponseTimeout(20000);
		fService = new CSTATelephonyService(fBean);
	}

	/**
	 * Stops the client bean first, then the peer, which also stops its server-side bean.
	 */
	@After
	public void tearDown() throws Exception {
		fBean.stopConnection();
		fPeer.close();
	}

	/**
	 * Rows are sent one at a time, so each nextRequest pairs with the row just sent.
	 */
	@Test
	public void requestsReachPeerAsTheirTemplates() throws Exception {
		for (int i = 0; i < REQUESTS.length; i++) {
			Object[] row = REQUESTS[i];
			((Request) row[0]).send(fService);
			CSTAXMLMessage req = fPeer.nextRequest();
			assertEquals("row " + i, row[1], req.getMessageType());
			assertEquals("row " + i, CSTATelephonyService.CSTA_NAMESPACE_URL, req.getDocument().getDocumentElement().getNamespaceURI());
			// k walks the field/value pairs starting at index 2, so every row must hold whole
			// pairs after its first two entries.
			for (int k = 2; k < row.length; k += 2) {
				String[] path = ((String) row[k]).split("@");
				// Attribute lookups need the full key from the root, so the message type is put in
				// front. For example, monitorObject.deviceObject@typeOfNumber in a MonitorStart
				// row reads attribute typeOfNumber of MonitorStart.monitorObject.deviceObject.
				String value = path.length == 1 ? req.getFieldValueFromMessage(path[0])
					: req.getNodeAttributeValueForKey(row[1] + "." + path[0], path[1]);
				assertEquals("row " + i + " " + row[k], row[k + 1], value);
			}
		}
	}

	/**
	 * Checks how return values come from replies. An empty ...Response makes answerCall and
	 * monitorStop return true. A CSTAErrorCode reply makes them, and clearConnection, return
	 * false. makeCall returns the response message itself, and its connection getters read the
	 * callingDevice connection.
	 */
	@Test
	public void repliesAreReadBack() throws Exception {
		fPeer.fReplies.put("RequestSystemStatus", CSTABeanTest.STATUS_NORMAL);
		assertEquals(CSTATelephonyService.SYSTEM_STATUS_NORMAL, fService.getSystemStatus());
		assertTrue(fService.answerCall("X", "1001", null));
		assertTrue(fService.monitorStop("m1"));
		fPeer.fReplies.put("MakeCall", "<MakeCallResponse" + CSTATestPeer.NS + "><callingDevice><callID>X</callID><deviceID typeOfNumber=\"dynamicID\">1001</deviceID></callingDevice></MakeCallResponse>");
		CSTAXMLMessage made = fService.makeCall("1001", null, "1002", null);
		assertEquals("X", made.getConnectionCallID());
		assertEquals("dynamicID", made.getConnectionDeviceIDTypeOfNumber());
		String error = "<CSTAErrorCode" + CSTATestPeer.NS + "><operation>invalidDeviceID</operation></CSTAErrorCode>";
		fPeer.fReplies.put("AnswerCall", error);
		fPeer.fReplies.put("MonitorStop", error);
		fPeer.fReplies.put("ClearConnection", error);
		assertFalse(fService.answerCall("X", "1001", null));
		assertFalse(fService.monitorStop("m1"));
		assertFalse(fService.clearConnection("X", "1001", null));
	}

	/**
	 * The snapshot lists three connections, and the middle one has no callID. After the
	 * SnapshotDevice request, the test expects ClearConnection only for X and then Y, in that
	 * order.
	 */
	@Test
	public void clearAllConnectionsClearsEachSnapshotCall() throws Exception {
		fPeer.fReplies.put("SnapshotDevice", "<SnapshotDeviceResponse" + CSTATestPeer.NS + "><crossRefIDorSnapshotData><snapshotData>"
			+ "<snapshotDeviceResponseInfo><connectionIdentifier><callID>X</callID><deviceID typeOfNumber=\"dynamicID\">1001</deviceID></connectionIdentifier></snapshotDeviceResponseInfo>"
			+ "<snapshotDeviceResponseInfo><connectionIdentifier><deviceID>1001</deviceID></connectionIdentifier></snapshotDeviceResponseInfo>"
			+ "<snapshotDeviceResponseInfo><connectionIdentifier><callID>Y</callID><deviceID>1001</deviceID></connectionIdentifier></snapshotDeviceResponseInfo>"
			+ "</snapshotData></crossRefIDorSnapshotData></SnapshotDeviceResponse>");
		fService.clearAllConnectionsForDevice("1001");
		assertEquals("SnapshotDevice", fPeer.nextRequest().getMessageType());
		// X keeps the dynamicID type it had in the snapshot. Y had no typeOfNumber attribute, so
		// it is sent with dialingNumber.
		String[][] cleared = { { "X", "dynamicID" }, { "Y", "dialingNumber" } };
		for (int i = 0; i < cleared.length; i++) {
			CSTAXMLMessage req = fPeer.nextRequest();
			assertEquals("ClearConnection", req.getMessageType());
			assertEquals(cleared[i][0], req.getFieldValueFromMessage("connectionToBeCleared.callID"));
			assertEquals("1001", req.getFieldValueFromMessage("connectionToBeCleared.deviceID"));
			assertEquals(cleared[i][1], req.getNodeAttributeValueForKey("ClearConnection.connectionToBeCleared.deviceID", "typeOfNumber"));
		}
		// No further request arrived, which shows the connection without a callID was skipped
		// rather than cleared.
		assertTrue(fPeer.fRequests.isEmpty());
	}
}
