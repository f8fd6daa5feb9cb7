/*
 * Stand-in for the telephone switch's CSTA XML server: its call model, which answers the requests
 * and sends the events.
 */
package cstaswitch;

import com.siemens.cti.cstaxml.CSTATelephonyService;
import com.siemens.cti.cstaxml.CSTAXMLMessage;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * The switch: monitors, calls, device settings and the links of its clients. Each request is
 * checked before anything changes, so a refused one changes nothing. A reply goes out before the
 * events of its own action, which go to every monitor of each device involved, in the order the
 * 001_cti/002_cti handlers need (/work/shared/design/csta-messages.md, part 2). All methods run
 * under this object's lock.
 */
class CallModel {

	static final String NS = CSTATelephonyService.CSTA_NAMESPACE_URL;

	private static final String INVALID_DEVICE = "<operation>invalidDeviceID</operation>";
	private static final String INVALID_CALLED = "<operation>invalidCalledDeviceID</operation>";
	private static final String INVALID_DESTINATION = "<operation>invalidDestination</operation>";
	private static final String INVALID_CONNECTION = "<operation>invalidConnectionID</operation>";
	private static final String INVALID_VALUE = "<operation>valueOutOfRange</operation>";
	private static final String INVALID_STATE = "<stateIncompatibility>invalidObjectState</stateIncompatibility>";
	private static final String OUT_OF_SERVICE = "<systemResourceAvailability>resourceOutOfService</systemResourceAvailability>";

	/**
	 * requestedAgentState values, with the event each sends and the agentState GetAgentState then
	 * reports, index by index.
	 */
	private static final String[] AGENT_REQUESTS = { "loggedOn", "loggedOff", "notReady", "ready", "workingAfterCall" };
	private static final String[] AGENT_EVENTS = { "AgentLoggedOnEvent", "AgentLoggedOffEvent", "AgentNotReadyEvent", "AgentReadyEvent", "AgentWorkingAfterCallEvent" };
	private static final String[] AGENT_STATES = { "agentNotReady", "agentNull", "agentNotReady", "agentReady", "agentWorkingAfterCall" };

	private Vector fLinks = new Vector();

	/**
	 * Each monitor is { monitorCrossRefID, device, link }.
	 */
	private Vector fMonitors = new Vector();

	private Vector fCalls = new Vector();

	private Vector fOutOfService = new Vector();

	/**
	 * Device to { agentID, index into AGENT_REQUESTS, acdGroup }.
	 */
	private Hashtable fAgents = new Hashtable();

	/**
	 * Device to a Hashtable of forwardingType to forwardDN.
	 */
	private Hashtable fForwarding = new Hashtable();

	/**
	 * Messages waiting to be sent, each { link, XML }.
	 */
	private Vector fOut = new Vector();

	private int fNextID = 1;

	synchronized void addLink(Link aLink) {
		fLinks.addElement(aLink);
	}

	/**
	 * Drops the link and its monitors; its calls go on.
	 */
	synchronized void removeLink(Link aLink) {
		fLinks.removeElement(aLink);
		for (int i = fMonitors.size() - 1; i >= 0; i--) {
			if (((Object[]) fMonitors.elementAt(i))[2] == aLink) {
				fMonitors.removeElementAt(i);
			}
		}
	}

	synchronized Vector getLinks() {
		return (Vector) fLinks.clone();
	}

	synchronized void sendStatus(Link aLink, String aStatus) {
		aLink.send(status(aStatus));
	}

	/**
	 * Answers a request, then sends the events of its action.
	 */
	synchronized void handle(Link aLink, CSTAXMLMessage aRequest) {
		String reply;
		try {
			reply = "<" + aRequest.getMessageType() + "Response xmlns=\"" + NS + "\">" + answer(aLink, aRequest) + "</"
				+ aRequest.getMessageType() + "Response>";
		} catch (Refusal ex) {
			reply = "<CSTAErrorCode xmlns=\"" + NS + "\">" + ex.getMessage() + "</CSTAErrorCode>";
		}
		aLink.respond(reply, aRequest);
		flush();
	}

	synchronized void outOfService(String aDevice) {
		if (!fOutOfService.contains(aDevice)) {
			fOutOfService.addElement(aDevice);
		}
		toMonitors(aDevice, "OutOfServiceEvent", sd("device", aDevice));
		flush();
	}

	synchronized void backInService(String aDevice) {
		fOutOfService.removeElement(aDevice);
		toMonitors(aDevice, "BackInServiceEvent", sd("device", aDevice));
		flush();
	}

	/**
	 * The first call ringing at aRingingDevice is diverted to aPickingDevice, which is connected at
	 * once. False if no call rings there or the picking device is no number.
	 */
	synchronized boolean pickup(String aRingingDevice, String aPickingDevice) {
		Call call = null;
		for (int i = 0; i < fCalls.size() && call == null; i++) {
			if (((Call) fCalls.elementAt(i)).state(aRingingDevice).equals("alerting")) {
				call = (Call) fCalls.elementAt(i);
			}
		}
		if (call == null || !isNumber(aPickingDevice)) {
			return false;
		}
		call.remove(aRingingDevice);
		call.fLastRedirection = aRingingDevice;
		event(call, aRingingDevice, false, "DivertedEvent", "<connection>" + call.cid(aRingingDevice) + "</connection>"
			+ sd("divertingDevice", aRingingDevice) + sd("newDestination", aPickingDevice) + call.route(), "callPickup");
		call.set(aPickingDevice, "connected");
		event(call, aPickingDevice, true, "EstablishedEvent", "<establishedConnection>" + call.cid(aPickingDevice)
			+ "</establishedConnection>" + sd("answeringDevice", aPickingDevice) + call.route(), "callPickup");
		flush();
		return true;
	}

	/**
	 * Tells every link that the switch is initializing, drops all monitors and calls, then tells
	 * every link that it is normal again.
	 */
	synchronized void restart() {
		for (int i = 0; i < fLinks.size(); i++) {
			((Link) fLinks.elementAt(i)).send(status("initializing"));
		}
		fMonitors.removeAllElements();
		fCalls.removeAllElements();
		for (int i = 0; i < fLinks.size(); i++) {
			((Link) fLinks.elementAt(i)).send(status("normal"));
		}
	}

	/**
	 * Ends every monitor of the device with a MonitorStop request to its link. False if there was
	 * none.
	 */
	synchronized boolean stopMonitor(String aDevice) {
		boolean found = false;
		for (int i = fMonitors.size() - 1; i >= 0; i--) {
			Object[] monitor = (Object[]) fMonitors.elementAt(i);
			if (monitor[1].equals(aDevice)) {
				((Link) monitor[2]).send("<MonitorStop xmlns=\"" + NS + "\"><monitorCrossRefID>" + monitor[0]
					+ "</monitorCrossRefID></MonitorStop>");
				fMonitors.removeElementAt(i);
				found = true;
			}
		}
		return found;
	}

	/**
	 * Returns the body of the reply and queues the events.
	 */
	private String answer(Link aLink, CSTAXMLMessage aReq) throws Refusal {
		String type = aReq.getMessageType();
		if (type.equals("RequestSystemStatus")) {
			return "<systemStatus>normal</systemStatus>";
		}
		if (type.equals("MonitorStart")) {
			String device = device(aReq, "monitorObject.deviceObject");
			String id = Integer.toString(fNextID++);
			fMonitors.addElement(new Object[] { id, device, aLink });
			return "<monitorCrossRefID>" + id + "</monitorCrossRefID>";
		}
		if (type.equals("MonitorStop")) {
			String id = text(aReq, "monitorCrossRefID");
			for (int i = 0; i < fMonitors.size(); i++) {
				Object[] monitor = (Object[]) fMonitors.elementAt(i);
				if (monitor[0].equals(id) && monitor[2] == aLink) {
					fMonitors.removeElementAt(i);
					return "";
				}
			}
			throw new Refusal("<operation>invalidMonitorCrossRefID</operation>");
		}
		if (type.equals("SnapshotDevice")) {
			String device = device(aReq, "snapshotObject");
			if (fOutOfService.contains(device)) {
				throw new Refusal(OUT_OF_SERVICE);
			}
			StringBuffer items = new StringBuffer();
			for (int i = 0; i < fCalls.size(); i++) {
				Call call = (Call) fCalls.elementAt(i);
				if (call.fDevices.contains(device)) {
					items.append("<snapshotDeviceResponseInfo><connectionIdentifier>").append(call.cid(device))
						.append("</connectionIdentifier><localCallState><compoundCallState><localConnectionState>")
						.append(call.state(device))
						.append("</localConnectionState></compoundCallState></localCallState></snapshotDeviceResponseInfo>");
				}
			}
			return "<crossRefIDorSnapshotData><snapshotData>" + items + "</snapshotData></crossRefIDorSnapshotData>";
		}
		if (type.equals("SnapshotCall")) {
			Call call = connection(aReq, "snapshotObject");
			StringBuffer items = new StringBuffer();
			for (int i = 0; i < call.fDevices.size(); i++) {
				String device = (String) call.fDevices.elementAt(i);
				items.append("<snapshotCallResponseInfo>").append(sd("deviceOnCall", device)).append("<callIdentifier>")
					.append(call.cid(device)).append("</callIdentifier><localConnectionState>").append(call.state(device))
					.append("</localConnectionState></snapshotCallResponseInfo>");
			}
			return "<crossRefIDorSnapshotData><snapshotData>" + items + "</snapshotData></crossRefIDorSnapshotData>"
				+ sd("callingDevice", call.fCalling) + sd("calledDevice", call.fCalled);
		}
		if (type.equals("MakeCall")) {
			String device = device(aReq, "callingDevice");
			String called = number(aReq, "calledDirectoryNumber", INVALID_CALLED);
			if (fOutOfService.contains(device)) {
				throw new Refusal(OUT_OF_SERVICE);
			}
			return "<callingDevice>" + originate(device, called, "makeCall").cid(device) + "</callingDevice>";
		}
		if (type.equals("ConsultationCall")) {
			Call held = connection(aReq, "existingCall");
			String device = text(aReq, "existingCall.deviceID");
			String called = number(aReq, "consultedDevice", INVALID_CALLED);
			if (held.state(device).equals("connected")) {
				hold(held, device, "consultation");
			} else if (!held.state(device).equals("hold")) {
				throw new Refusal(INVALID_STATE);
			}
			return "<initiatedCall>" + originate(device, called, "consultation").cid(device) + "</initiatedCall>";
		}
		if (type.equals("AnswerCall")) {
			Call call = connection(aReq, "callToBeAnswered");
			String device = text(aReq, "callToBeAnswered.deviceID");
			expect(call, device, "alerting");
			call.set(device, "connected");
			event(call, device, true, "EstablishedEvent", "<establishedConnection>" + call.cid(device) + "</establishedConnection>"
				+ sd("answeringDevice", device) + call.route(), "normal");
			return "";
		}
		if (type.equals("ClearConnection")) {
			clear(connection(aReq, "connectionToBeCleared"), text(aReq, "connectionToBeCleared.deviceID"), "normalClearing");
			return "";
		}
		if (type.equals("HoldCall")) {
			Call call = connection(aReq, "callToBeHeld");
			String device = text(aReq, "callToBeHeld.deviceID");
			expect(call, device, "connected");
			hold(call, device, "normal");
			return "";
		}
		if (type.equals("RetrieveCall")) {
			Call call = connection(aReq, "callToBeRetrieved");
			String device = text(aReq, "callToBeRetrieved.deviceID");
			expect(call, device, "hold");
			retrieve(call, device, "normal");
			return "";
		}
		if (type.equals("AlternateCall") || type.equals("ReconnectCall") || type.equals("ConferenceCall") || type.equals("TransferCall")) {
			Call held = connection(aReq, "heldCall");
			String device = text(aReq, "heldCall.deviceID");
			Call active = connection(aReq, "activeCall");
			String activeDevice = text(aReq, "activeCall.deviceID");
			expect(held, device, "hold");
			expect(active, activeDevice, "connected");
			if (held == active) {
				throw new Refusal(INVALID_STATE);
			}
			if (type.equals("AlternateCall")) {
				hold(active, activeDevice, "alternate");
				retrieve(held, device, "alternate");
				return "";
			}
			if (type.equals("ReconnectCall")) {
				clear(active, activeDevice, "normalClearing");
				retrieve(held, device, "normal");
				return "";
			}
			return join(held, active, device, type.equals("TransferCall"));
		}
		if (type.equals("SingleStepTransferCall")) {
			Call call = connection(aReq, "activeCall");
			String device = text(aReq, "activeCall.deviceID");
			String target = number(aReq, "transferredTo", INVALID_DESTINATION);
			expect(call, device, "connected");
			if (call.fDevices.size() < 2) {
				throw new Refusal(INVALID_STATE);
			}
			Hashtable oldCalls = new Hashtable();
			for (int i = 0; i < call.fDevices.size(); i++) {
				oldCalls.put(call.fDevices.elementAt(i), call);
			}
			call.remove(device);
			call.fCalling = (String) call.fDevices.firstElement();
			call.fCalled = target;
			call.fLastRedirection = device;
			call.set(target, fOutOfService.contains(target) ? "fail" : "alerting");
			String fields = "<primaryOldCall>" + call.cid(device) + "</primaryOldCall>" + sd("transferringDevice", device)
				+ sd("transferredToDevice", target) + "<transferredConnections>" + connectionList(call, oldCalls) + "</transferredConnections>";
			// The new party knows no call yet, so it gets only the Delivered event.
			toMonitors(device, "TransferedEvent", fields + call.tail(device, "singleStepTransfer"));
			for (int i = 0; i < call.fDevices.size(); i++) {
				String party = (String) call.fDevices.elementAt(i);
				if (!party.equals(target)) {
					toMonitors(party, "TransferedEvent", fields + call.tail(party, "singleStepTransfer"));
				}
			}
			announce(call, target, "singleStepTransfer");
			return "<transferredCall>" + call.cid(target) + "</transferredCall>";
		}
		if (type.equals("DeflectCall")) {
			Call call = connection(aReq, "callToBeDiverted");
			String device = text(aReq, "callToBeDiverted.deviceID");
			String target = number(aReq, "newDestination", INVALID_DESTINATION);
			expect(call, device, "alerting");
			call.remove(device);
			call.fLastRedirection = device;
			event(call, device, false, "DivertedEvent", "<connection>" + call.cid(device) + "</connection>" + sd("divertingDevice", device)
				+ sd("newDestination", target) + call.route(), "redirected");
			offer(call, target, "redirected");
			return "";
		}
		if (type.equals("DialDigits")) {
			connection(aReq, "diallingConnection");
			return "";
		}
		if (type.equals("AssociateData")) {
			// The client may send the text null as deviceID, so the call ID alone counts.
			Call call = call(text(aReq, "existingCall.callID"));
			if (call == null) {
				throw new Refusal(INVALID_CONNECTION);
			}
			call.fCorrelatorData = text(aReq, "correlatorData");
			return "";
		}
		if (type.equals("SetAgentState")) {
			String device = device(aReq, "device");
			int state = indexOf(AGENT_REQUESTS, text(aReq, "requestedAgentState"));
			if (state < 0) {
				throw new Refusal(INVALID_VALUE);
			}
			Object[] agent = (Object[]) fAgents.get(device);
			if (agent == null) {
				agent = new Object[3];
				fAgents.put(device, agent);
			}
			// The client fills a missing agent ID or group with the text null.
			String agentID = text(aReq, "agentID");
			String group = text(aReq, "group");
			if (agentID != null && !agentID.equals("null")) {
				agent[0] = agentID;
			}
			if (group != null && !group.equals("null")) {
				agent[2] = group;
			}
			agent[1] = Integer.valueOf(state);
			toMonitors(device, AGENT_EVENTS[state], sd("agentDevice", device) + el("agentID", (String) agent[0]) + el("acdGroup", (String) agent[2]));
			return "";
		}
		if (type.equals("GetAgentState")) {
			Object[] agent = (Object[]) fAgents.get(device(aReq, "device"));
			int state = agent == null ? 1 : ((Integer) agent[1]).intValue();
			return "<agentStateList><agentStateEntry>" + el("agentID", agent == null ? null : (String) agent[0]) + "<loggedOnState>"
				+ (state != 1) + "</loggedOnState><agentInfo><agentInfoItem>" + el("acdGroup", agent == null ? null : (String) agent[2])
				+ "<agentState>" + AGENT_STATES[state] + "</agentState></agentInfoItem></agentInfo></agentStateEntry></agentStateList>";
		}
		if (type.equals("SetForwarding")) {
			String device = device(aReq, "device");
			String forwardingType = text(aReq, "forwardingType");
			if (forwardingType == null) {
				throw new Refusal(INVALID_VALUE);
			}
			Hashtable forwarding = (Hashtable) fForwarding.get(device);
			if (forwarding == null) {
				forwarding = new Hashtable();
				fForwarding.put(device, forwarding);
			}
			if ("true".equals(text(aReq, "activateForward"))) {
				forwarding.put(forwardingType, number(aReq, "forwardDN", "<operation>invalidForwardingDestination</operation>"));
			} else {
				forwarding.remove(forwardingType);
			}
			return "";
		}
		if (type.equals("GetForwarding")) {
			Hashtable forwarding = (Hashtable) fForwarding.get(device(aReq, "device"));
			StringBuffer items = new StringBuffer();
			for (Enumeration e = forwarding == null ? null : forwarding.keys(); e != null && e.hasMoreElements();) {
				String forwardingType = (String) e.nextElement();
				items.append("<forwardListItem>").append(el("forwardingType", forwardingType)).append("<forwardStatus>true</forwardStatus><forwardDN>")
					.append(forwarding.get(forwardingType)).append("</forwardDN></forwardListItem>");
			}
			return "<forwardingList>" + items + "</forwardingList>";
		}
		if (type.equals("SetDisplay") || type.equals("SetLampMode")) {
			device(aReq, "device");
			return "";
		}
		if (type.equals("GetPhysicalDeviceInformation")) {
			device(aReq, "device");
			return "<deviceCategory>station</deviceCategory>";
		}
		throw new Refusal("<operation>generic</operation>");
	}

	/**
	 * Conferences or transfers the held call and the active call of the device. The held call keeps
	 * its ID and takes in the parties of the active call, which ends. Each party's event names as
	 * primaryOldCall the call it was in; only the device itself gets a secondaryOldCall.
	 */
	private String join(Call aHeld, Call anActive, String aDevice, boolean isTransfer) {
		String added = anActive.other(aDevice);
		Hashtable oldCalls = new Hashtable();
		for (int i = 0; i < aHeld.fDevices.size(); i++) {
			oldCalls.put(aHeld.fDevices.elementAt(i), aHeld);
		}
		for (int i = 0; i < anActive.fDevices.size(); i++) {
			String party = (String) anActive.fDevices.elementAt(i);
			if (!party.equals(aDevice)) {
				oldCalls.put(party, anActive);
				aHeld.set(party, anActive.state(party));
			}
		}
		fCalls.removeElement(anActive);
		String type = isTransfer ? "TransferedEvent" : "ConferencedEvent";
		String cause = isTransfer ? "transfer" : "conference";
		String list;
		if (isTransfer) {
			aHeld.remove(aDevice);
			if (aDevice.equals(aHeld.fCalling)) {
				aHeld.fCalling = (String) aHeld.fDevices.firstElement();
			}
			list = sd("transferringDevice", aDevice) + sd("transferredToDevice", added) + "<transferredConnections>"
				+ connectionList(aHeld, oldCalls) + "</transferredConnections>";
		} else {
			aHeld.set(aDevice, "connected");
			list = sd("conferencingDevice", aDevice) + sd("addedParty", added) + "<conferenceConnections>"
				+ connectionList(aHeld, oldCalls) + "</conferenceConnections>";
		}
		Vector parties = (Vector) aHeld.fDevices.clone();
		parties.removeElement(aDevice);
		parties.insertElementAt(aDevice, 0);
		for (int i = 0; i < parties.size(); i++) {
			String party = (String) parties.elementAt(i);
			Call old = (Call) oldCalls.get(party);
			toMonitors(party, type, "<primaryOldCall>" + old.cid(aDevice) + "</primaryOldCall>"
				+ (party.equals(aDevice) ? "<secondaryOldCall>" + anActive.cid(aDevice) + "</secondaryOldCall>" : "") + list
				+ aHeld.tail(party, cause));
		}
		return isTransfer ? "<transferredCall>" + aHeld.cid(added) + "</transferredCall>" : "<conferenceCall>" + aHeld.cid(aDevice) + "</conferenceCall>";
	}

	/**
	 * One connectionListItem for each party of the call, with the party's old connection.
	 */
	private String connectionList(Call aCall, Hashtable anOldCalls) {
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < aCall.fDevices.size(); i++) {
			String party = (String) aCall.fDevices.elementAt(i);
			Call old = (Call) anOldCalls.get(party);
			list.append("<connectionListItem><newConnection>").append(aCall.cid(party)).append("</newConnection>")
				.append(old == null ? "" : "<oldConnection>" + old.cid(party) + "</oldConnection>").append("<endpoint><deviceID>")
				.append(party).append("</deviceID></endpoint></connectionListItem>");
		}
		return list.toString();
	}

	/**
	 * A new call from aDevice: ServiceInitiated and Originated to the device, then the called
	 * device rings.
	 */
	private Call originate(String aDevice, String aCalled, String aCause) {
		Call call = new Call(Integer.toString(fNextID++), aDevice, aCalled);
		fCalls.addElement(call);
		call.set(aDevice, "initiated");
		event(call, aDevice, false, "ServiceInitiatedEvent", "<initiatedConnection>" + call.cid(aDevice) + "</initiatedConnection>"
			+ sd("initiatingDevice", aDevice), aCause);
		call.set(aDevice, "connected");
		event(call, aDevice, false, "OriginatedEvent", "<originatedConnection>" + call.cid(aDevice) + "</originatedConnection>"
			+ sd("callingDevice", aDevice) + sd("calledDevice", aCalled), aCause);
		offer(call, aCalled, "newCall");
		return call;
	}

	/**
	 * The device joins the call ringing, or failed if it is out of service.
	 */
	private void offer(Call aCall, String aDevice, String aCause) {
		aCall.set(aDevice, fOutOfService.contains(aDevice) ? "fail" : "alerting");
		announce(aCall, aDevice, aCause);
	}

	/**
	 * Delivered for a ringing party, Failed for a failed one.
	 */
	private void announce(Call aCall, String aDevice, String aCause) {
		if (aCall.state(aDevice).equals("fail")) {
			event(aCall, aDevice, true, "FailedEvent", "<failedConnection>" + aCall.cid(aDevice) + "</failedConnection>"
				+ sd("failingDevice", aDevice) + aCall.route(), "destOutOfOrder");
		} else {
			event(aCall, aDevice, true, "DeliveredEvent", "<connection>" + aCall.cid(aDevice) + "</connection>"
				+ sd("alertingDevice", aDevice) + aCall.route(), aCause);
		}
	}

	private void hold(Call aCall, String aDevice, String aCause) {
		aCall.set(aDevice, "hold");
		event(aCall, aDevice, false, "HeldEvent", "<heldConnection>" + aCall.cid(aDevice) + "</heldConnection>" + sd("holdingDevice", aDevice), aCause);
	}

	/**
	 * Only the retrieving device hears of it: the client makes any receiver's own connection
	 * connected.
	 */
	private void retrieve(Call aCall, String aDevice, String aCause) {
		aCall.set(aDevice, "connected");
		toMonitors(aDevice, "RetrievedEvent", "<retrievedConnection>" + aCall.cid(aDevice) + "</retrievedConnection>"
			+ sd("retrievingDevice", aDevice) + aCall.tail(aDevice, aCause));
	}

	/**
	 * Drops the device's connection; a party left alone is cleared too, and the call ends.
	 */
	private void clear(Call aCall, String aDevice, String aCause) {
		aCall.remove(aDevice);
		event(aCall, aDevice, false, "ConnectionClearedEvent", "<droppedConnection>" + aCall.cid(aDevice) + "</droppedConnection>"
			+ sd("releasingDevice", aDevice), aCause);
		if (aCall.fDevices.size() == 1) {
			clear(aCall, (String) aCall.fDevices.firstElement(), aCause);
		}
		if (aCall.fDevices.isEmpty()) {
			fCalls.removeElement(aCall);
		}
	}

	/**
	 * Queues an event about aSubject's connection for the monitors of aSubject and of every party.
	 * A joining subject hears last and also gets the originatingNIDConnection of the party it
	 * sees; otherwise it hears first. Each receiver gets its own localConnectionInfo.
	 */
	private void event(Call aCall, String aSubject, boolean isJoining, String aType, String aFields, String aCause) {
		Vector parties = (Vector) aCall.fDevices.clone();
		parties.removeElement(aSubject);
		parties.insertElementAt(aSubject, isJoining ? parties.size() : 0);
		for (int i = 0; i < parties.size(); i++) {
			String party = (String) parties.elementAt(i);
			toMonitors(party, aType, aFields + (isJoining && party.equals(aSubject) ? "<originatingNIDConnection>"
				+ aCall.cid(aCall.other(aSubject)) + "</originatingNIDConnection>" : "") + aCall.tail(party, aCause));
		}
	}

	private void toMonitors(String aDevice, String aType, String aBody) {
		for (int i = 0; i < fMonitors.size(); i++) {
			Object[] monitor = (Object[]) fMonitors.elementAt(i);
			if (monitor[1].equals(aDevice)) {
				fOut.addElement(new Object[] { monitor[2], "<" + aType + " xmlns=\"" + NS + "\"><monitorCrossRefID>" + monitor[0]
					+ "</monitorCrossRefID>" + aBody + "</" + aType + ">" });
			}
		}
	}

	private void flush() {
		for (int i = 0; i < fOut.size(); i++) {
			Object[] message = (Object[]) fOut.elementAt(i);
			((Link) message[0]).send((String) message[1]);
		}
		fOut.removeAllElements();
	}

	private Call call(String aCallID) {
		for (int i = 0; i < fCalls.size(); i++) {
			if (((Call) fCalls.elementAt(i)).fID.equals(aCallID)) {
				return (Call) fCalls.elementAt(i);
			}
		}
		return null;
	}

	/**
	 * The call of the connection at aPath, which must have the device as a party.
	 */
	private Call connection(CSTAXMLMessage aReq, String aPath) throws Refusal {
		String device = device(aReq, aPath + ".deviceID");
		Call call = call(text(aReq, aPath + ".callID"));
		if (call == null || !call.fDevices.contains(device)) {
			throw new Refusal(INVALID_CONNECTION);
		}
		return call;
	}

	private static void expect(Call aCall, String aDevice, String aState) throws Refusal {
		if (!aCall.state(aDevice).equals(aState)) {
			throw new Refusal(INVALID_STATE);
		}
	}

	private static String device(CSTAXMLMessage aReq, String aPath) throws Refusal {
		return number(aReq, aPath, INVALID_DEVICE);
	}

	private static String number(CSTAXMLMessage aReq, String aPath, String anError) throws Refusal {
		String number = text(aReq, aPath);
		if (!isNumber(number)) {
			throw new Refusal(anError);
		}
		return number;
	}

	private static String text(CSTAXMLMessage aReq, String aPath) {
		return aReq.getFieldValueFromMessage(aPath);
	}

	static boolean isNumber(String aDevice) {
		return aDevice != null && aDevice.matches("[0-9]+");
	}

	private static int indexOf(String[] anArray, String aValue) {
		for (int i = 0; i < anArray.length; i++) {
			if (anArray[i].equals(aValue)) {
				return i;
			}
		}
		return -1;
	}

	static String status(String aStatus) {
		return "<SystemStatus xmlns=\"" + NS + "\"><systemStatus>" + aStatus + "</systemStatus></SystemStatus>";
	}

	/**
	 * A device element: the number wrapped in deviceIdentifier.
	 */
	static String sd(String aTag, String aDevice) {
		return "<" + aTag + "><deviceIdentifier>" + aDevice + "</deviceIdentifier></" + aTag + ">";
	}

	/**
	 * An element with the value as escaped text, or nothing for null.
	 */
	static String el(String aTag, String aValue) {
		if (aValue == null) {
			return "";
		}
		return "<" + aTag + ">" + aValue.replaceAll("&", "&amp;").replaceAll("<", "&lt;").replaceAll(">", "&gt;") + "</" + aTag + ">";
	}

	/**
	 * A refused request; the message is the content of its CSTAErrorCode.
	 */
	static class Refusal extends Exception {
		Refusal(String anError) {
			super(anError);
		}
	}
}
