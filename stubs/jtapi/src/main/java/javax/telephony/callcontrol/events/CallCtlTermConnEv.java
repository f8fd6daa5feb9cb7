// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony.callcontrol.events;

import javax.telephony.TerminalConnection;

public interface CallCtlTermConnEv {

	public TerminalConnection getTerminalConnection();
}
