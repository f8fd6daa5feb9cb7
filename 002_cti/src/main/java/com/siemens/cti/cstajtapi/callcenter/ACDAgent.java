package com.siemens.cti.cstajtapi.callcenter;

import com.siemens.cti.cstajtapi.TerminalImpl;
import com.siemens.cti.cstajtapi.events.callcenter.ACDAddressAgentBusyEvent;
import com.siemens.cti.cstajtapi.events.callcenter.ACDAddressAgentLoggedOffEvent;
import com.siemens.cti.cstajtapi.events.callcenter.ACDAddressAgentLoggedOnEvent;
import com.siemens.cti.cstajtapi.events.callcenter.ACDAddressAgentNotReadyEvent;
import com.siemens.cti.cstajtapi.events.callcenter.ACDAddressAgentReadyEvent;
import com.siemens.cti.cstajtapi.events.callcenter.ACDAddressAgentUnknownEvent;
import com.siemens.cti.cstajtapi.events.callcenter.ACDAddressAgentWorkNotReadyEvent;
import com.siemens.cti.cstajtapi.events.callcenter.ACDAddressAgentWorkReadyEvent;
import com.siemens.cti.cstajtapi.events.callcenter.AgentTermAgentBusyEvent;
import com.siemens.cti.cstajtapi.events.callcenter.AgentTermAgentLoggedOffEvent;
import com.siemens.cti.cstajtapi.events.callcenter.AgentTermAgentLoggedOnEvent;
import com.siemens.cti.cstajtapi.events.callcenter.AgentTermAgentNotReadyEvent;
import com.siemens.cti.cstajtapi.events.callcenter.AgentTermAgentReadyEvent;
import com.siemens.cti.cstajtapi.events.callcenter.AgentTermAgentUnknownEvent;
import com.siemens.cti.cstajtapi.events.callcenter.AgentTermAgentWorkNotReadyEvent;
import com.siemens.cti.cstajtapi.events.callcenter.AgentTermAgentWorkReadyEvent;

import javax.telephony.Address;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.callcenter.ACDAddress;
import javax.telephony.callcenter.Agent;
import javax.telephony.callcenter.AgentTerminal;

/**
 * The default implementation of an ACDAgent
 */
public class ACDAgent implements Agent {
	
	/**
	 * Prevents creating an agent without ID, address, terminal and group.
	 */
	private ACDAgent() {
		super();
	}
	
	public ACDAgent(String anAgentID, Address anAgentAddress, AgentTerminal anAgentTerminal, ACDGroup aGroup, int anInitialState) throws InvalidArgumentException, InvalidStateException {
		super();
		
		fAgentID = anAgentID;
		fAgentAddress = anAgentAddress;
		fAgentTerminal = anAgentTerminal;
		fACDGroup = aGroup;
		
		// aGroup must be non-null. The agent is listed in the group as soon as it is constructed.
		fACDGroup.registerAgent(this);
	}
	
	/**
	 * Changes the agent state on the terminal and then sets it locally.
	 * 
	 * @throws InvalidStateException 			if the requested state change is not allowed
	 */
	public void setState(int aState) throws InvalidArgumentException, InvalidStateException {
		((TerminalImpl) fAgentTerminal).changeAgentStateOnTerminal(this, aState);
		// The local state changes only after the terminal call returns. If the switch rejects the
		// change, the exception leaves fState unchanged.
		setStateInternal(aState);
	}

	/**
	 * This method should only be used to internally set the new AgentState.
	 */
	public void setStateInternal(int aState) throws InvalidArgumentException, InvalidStateException {
		// Repeating the current state dispatches no events.
		if (fState == aState) return;

		// LOGGED_IN cannot be entered through here; an agent is only logged in by construction.
		if (aState == LOGGED_IN) {
			throw new InvalidStateException(this, fState, aState);	
		} else if (fState == LOGGED_OUT) {
			// LOGGED_OUT is final: no later change is accepted.
			throw new InvalidStateException(this, fState, aState);
		} else if (aState == LOGGED_OUT) {
			// agent can always log out
			fState = LOGGED_OUT;
			// Logged-off events go out while the agent is still registered with the group. Only
			// then is it removed.
			dispatchStateEvents();
			fACDGroup.unregisterAgent(this);
		} else { 
			fState = aState;
			dispatchStateEvents();
		}
	}

	public void dispatchStateEvents() {
		// Each case dispatches the address event before the terminal event. Values not listed fall
		// to the unknown events.
		switch (fState) {
			case LOGGED_IN :
				new ACDAddressAgentLoggedOnEvent(this).dispatchEvent();
				new AgentTermAgentLoggedOnEvent(this).dispatchEvent();
				break;
			case LOGGED_OUT :
				new ACDAddressAgentLoggedOffEvent(this).dispatchEvent();
				new AgentTermAgentLoggedOffEvent(this).dispatchEvent();
				break;
			case NOT_READY :
				new ACDAddressAgentNotReadyEvent(this).dispatchEvent();
				new AgentTermAgentNotReadyEvent(this).dispatchEvent();
				break;
			case READY :
				new ACDAddressAgentReadyEvent(this).dispatchEvent();
				new AgentTermAgentReadyEvent(this).dispatchEvent();
				break;
			case WORK_NOT_READY :
				new ACDAddressAgentWorkNotReadyEvent(this).dispatchEvent();
				new AgentTermAgentWorkNotReadyEvent(this).dispatchEvent();
				break;
			case WORK_READY :
				new ACDAddressAgentWorkReadyEvent(this).dispatchEvent();
				new AgentTermAgentWorkReadyEvent(this).dispatchEvent();
				break;
			case BUSY :
				new ACDAddressAgentBusyEvent(this).dispatchEvent();
				new AgentTermAgentBusyEvent(this).dispatchEvent();
				break;
			default :
				new ACDAddressAgentUnknownEvent(this).dispatchEvent();
				new AgentTermAgentUnknownEvent(this).dispatchEvent();
				break;
		}
	}
		
	/**
	 * @returns the current agent state of this Agent
	 */
	public int getState() {
		return fState;
	}

	/**
	 * @returns The Agent ID flat String
	 */
	public String getAgentID() {
		return fAgentID;
	}

	/**
	 * @returns The ACDAddress which represents the ACDGroup
	 */
	public ACDAddress getACDAddress() {
		return fACDGroup;
	}

	/**
	 * @returns The Address on which the Agent is logged in
	 */
	public Address getAgentAddress() {
		return fAgentAddress;
	}

	/**
	 * @returns The Terminal on which the Agent is logged in
	 */
	public AgentTerminal getAgentTerminal() {
		return fAgentTerminal;
	}

	/**
	 * the state of this Agent
	 */
	private int fState = LOGGED_IN;
	
	/**
	 * The flat String representing the Agent ID
	 */
	private String fAgentID;
	
	/**
	 * The ACDGroup (ACDAddress) to wich the Agent is logged on
	 */
	private ACDGroup fACDGroup;
	
	/**
	 * The Agent's Address (on which he is logged on)
	 */
	private Address fAgentAddress;
		
	/**
	 * The Agent's Terminal (on which he is logged on)
	 */
	private AgentTerminal fAgentTerminal;
		
}
