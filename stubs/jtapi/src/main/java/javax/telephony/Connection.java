// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

import javax.telephony.capabilities.ConnectionCapabilities;

public interface Connection {

	public static final int ALERTING = 50;
	public static final int CONNECTED = 51;
	public static final int DISCONNECTED = 52;

	public Call getCall();
	public Address getAddress();
	public int getState();
	public TerminalConnection[] getTerminalConnections();
	public void disconnect() throws PrivilegeViolationException, ResourceUnavailableException,
			MethodNotSupportedException, InvalidStateException;
	public ConnectionCapabilities getCapabilities();
}
