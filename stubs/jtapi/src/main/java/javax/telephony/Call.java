// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

import javax.telephony.capabilities.CallCapabilities;

public interface Call {

	public static final int IDLE = 32;
	public static final int ACTIVE = 33;
	public static final int INVALID = 34;

	public int getState();
	public Connection[] getConnections();
	public Connection[] connect(Terminal anOrigTerminal, Address anOrigAddress, String aDialedDigits)
			throws ResourceUnavailableException, PrivilegeViolationException, InvalidPartyException,
			InvalidArgumentException, InvalidStateException, MethodNotSupportedException;
	public CallCapabilities getCallCapabilities(Terminal aTerminal, Address anAddress) throws InvalidArgumentException,
			PlatformException;
}
