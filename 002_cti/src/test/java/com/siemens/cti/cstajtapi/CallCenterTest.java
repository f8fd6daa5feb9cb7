/*
 * Tests the call center side of the provider. One ACD group is configured once and cannot be
 * replaced. Agents log on, change state and log off through JTAPI, and each step must produce both
 * an ACD address event and an agent terminal event and a matching state at the switch. Agent
 * states set at the switch over a separate CSTA link must reach JTAPI. A fresh link is opened
 * before each test and stopped after it.
 */
package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import com.siemens.cti.cstaxml.CSTATelephonyService;

import javax.telephony.InvalidArgumentException;
import javax.telephony.callcenter.ACDAddress;
import javax.telephony.callcenter.Agent;
import javax.telephony.callcenter.AgentTerminal;
import javax.telephony.callcenter.CallCenterProvider;
import javax.telephony.callcenter.events.ACDAddrLoggedOffEv;
import javax.telephony.callcenter.events.ACDAddrLoggedOnEv;
import javax.telephony.callcenter.events.ACDAddrNotReadyEv;
import javax.telephony.callcenter.events.ACDAddrReadyEv;
import javax.telephony.callcenter.events.ACDAddrWorkNotReadyEv;
import javax.telephony.callcenter.events.AgentTermLoggedOffEv;
import javax.telephony.callcenter.events.AgentTermLoggedOnEv;
import javax.telephony.callcenter.events.AgentTermNotReadyEv;
import javax.telephony.callcenter.events.AgentTermReadyEv;
import javax.telephony.callcenter.events.AgentTermWorkNotReadyEv;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * ACD group 500 and agents at devices 300 and 301, driven through JTAPI and from a second CSTA link.
 */
public class CallCenterTest extends SwitchTestCase {

	/**
	 * One recorder observes both the group and the terminal under test, so a single await can look
	 * for either kind of event.
	 */
	private EventRecorder fEvents = new EventRecorder();
	private ACDAddress fGroup;
	/**
	 * A separate CSTA connection to the same switch, used to read and set agent state without
	 * going through the provider.
	 */
	private CSTATelephonyService fLink;

	@Before
	public void setUpGroupAndLink() throws Exception {
		((ProviderImpl) fProvider).setACDAddresses(new String[] { "500" });
		fGroup = ((CallCenterProvider) fProvider).getACDAddresses()[0];
		fGroup.addObserver(fEvents);
		fLink = new CSTATelephonyService(connectString());
	}

	@After
	public void stopLink() {
		// Stops the extra link after every test, so links do not pile up across tests.
		fLink.stopConnection();
	}

	@Test
	public void acdGroupsAreSetOnce() throws Exception {
		assertEquals("500", fGroup.getName());
		// A second configuration must throw a RuntimeException and leave the original group object
		// in place as the only entry.
		try {
			((ProviderImpl) fProvider).setACDAddresses(new String[] { "501" });
			fail("second setACDAddresses accepted");
		} catch (RuntimeException expected) {
		}
		assertEquals(1, ((CallCenterProvider) fProvider).getACDAddresses().length);
		assertSame(fGroup, ((CallCenterProvider) fProvider).getACDAddresses()[0]);
	}

	@Test
	public void agentLoggedOnSetReadyNotReadyAndLoggedOffThroughJtapi() throws Exception {
		AgentTerminal terminal = (AgentTerminal) fProvider.getTerminal("300");
		terminal.addObserver(fEvents);
		// Logging on through JTAPI must yield both the group's logged-on event and the terminal's
		// logged-on event.
		Agent agent = terminal.addAgent(fProvider.getAddress("300"), fGroup, Agent.LOGGED_IN, "4711", null);
		fEvents.await(ACDAddrLoggedOnEv.class);
		fEvents.await(AgentTermLoggedOnEv.class);
		assertEquals(Agent.LOGGED_IN, agent.getState());
		assertSame(agent, terminal.getAgents()[0]);
		assertSame(agent, fGroup.getLoggedOnAgents()[0]);

		// Each step checks the JTAPI state, both events and the switch's own name for the state;
		// for example, NOT_READY must appear as agentNotReady.
		setState(agent, Agent.READY, ACDAddrReadyEv.class, AgentTermReadyEv.class, "agentReady");
		setState(agent, Agent.NOT_READY, ACDAddrNotReadyEv.class, AgentTermNotReadyEv.class, "agentNotReady");
		setState(agent, Agent.WORK_NOT_READY, ACDAddrWorkNotReadyEv.class, AgentTermWorkNotReadyEv.class, "agentWorkingAfterCall");
		// WORK_READY is refused with InvalidArgumentException, and the state must stay
		// WORK_NOT_READY.
		try {
			agent.setState(Agent.WORK_READY);
			fail("WORK_READY accepted");
		} catch (InvalidArgumentException expected) {
		}
		assertEquals(Agent.WORK_NOT_READY, agent.getState());

		// After log-off the switch reports agentNull, and both agent lists return null rather than
		// empty arrays.
		terminal.removeAgent(agent);
		fEvents.await(ACDAddrLoggedOffEv.class);
		fEvents.await(AgentTermLoggedOffEv.class);
		assertEquals(Agent.LOGGED_OUT, agent.getState());
		assertEquals("agentNull", fLink.getAgentState("300", null).getAgentState());
		assertNull(terminal.getAgents());
		assertNull(fGroup.getLoggedOnAgents());
	}

	@Test
	public void agentStateSetAtTheSwitchReachesJtapi() throws Exception {
		AgentTerminal terminal = (AgentTerminal) fProvider.getTerminal("301");
		terminal.addObserver(fEvents);
		// The agent is logged on at the switch directly, so JTAPI has to create the Agent object
		// itself; the test then finds it through the terminal.
		fLink.setAgentState("301", null, "4712", "loggedOn", null, "500");
		fEvents.await(ACDAddrLoggedOnEv.class);
		fEvents.await(AgentTermLoggedOnEv.class);
		Agent agent = terminal.getAgents()[0];
		assertSame(agent, fGroup.getLoggedOnAgents()[0]);

		// This shorter overload, which has no group, changes only the state.
		fLink.setAgentState("301", null, "4712", "ready");
		fEvents.await(ACDAddrReadyEv.class);
		fEvents.await(AgentTermReadyEv.class);
		assertEquals(Agent.READY, agent.getState());
	}

	/**
	 * Sets the state through JTAPI and checks it at the agent, in the events and at the switch.
	 */
	private void setState(Agent anAgent, int aState, Class anACDEvent, Class aTermEvent, String aSwitchState) throws Exception {
		// Clears first because await scans every recorded event, so it only finds the events of
		// this step.
		fEvents.clear();
		anAgent.setState(aState);
		fEvents.await(anACDEvent);
		fEvents.await(aTermEvent);
		assertEquals(aState, anAgent.getState());
		// The switch state is read for device 300 only, so this helper fits just the JTAPI agent
		// test.
		assertEquals(aSwitchState, fLink.getAgentState("300", null).getAgentState());
	}
}
