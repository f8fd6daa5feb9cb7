// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony.callcontrol.capabilities;

import javax.telephony.capabilities.TerminalConnectionCapabilities;

public interface CallControlTerminalConnectionCapabilities extends TerminalConnectionCapabilities {

	public boolean canHold();
	public boolean canUnhold();
}
