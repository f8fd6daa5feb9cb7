// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony.callcontrol.capabilities;

import javax.telephony.Call;
import javax.telephony.TerminalConnection;
import javax.telephony.capabilities.CallCapabilities;

public interface CallControlCallCapabilities extends CallCapabilities {

	public boolean canDrop();
	public boolean canConference();
	public boolean canConsult(TerminalConnection aTerminalConnection, String aNumber);
	public boolean canTransfer(Call aCall);
}
