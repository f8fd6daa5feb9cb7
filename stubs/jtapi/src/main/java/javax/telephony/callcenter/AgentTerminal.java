// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony.callcenter;

import javax.telephony.Address;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;

public interface AgentTerminal extends Terminal {

	public Agent addAgent(Address anAgentAddress, ACDAddress anACDGroup, int anInitialState, String anAgentID, String aPassword)
		throws InvalidArgumentException, InvalidStateException, ResourceUnavailableException;

	public void removeAgent(Agent anAgent) throws InvalidArgumentException, InvalidStateException;

	public Agent[] getAgents();
}
