// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

import javax.telephony.capabilities.TerminalConnectionCapabilities;

public interface TerminalConnection {

	public static final int IDLE = 64;
	public static final int RINGING = 65;
	public static final int PASSIVE = 66;
	public static final int ACTIVE = 67;
	public static final int DROPPED = 68;
	public static final int UNKNOWN = 69;

	public Connection getConnection();
	public int getState();
	public void answer() throws PrivilegeViolationException, ResourceUnavailableException,
			MethodNotSupportedException, InvalidStateException;
	public TerminalConnectionCapabilities getCapabilities();
}
