// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony.callcontrol;

import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.TerminalConnection;

public interface CallControlCall extends Call {

	public void drop() throws InvalidStateException, MethodNotSupportedException, PrivilegeViolationException,
			ResourceUnavailableException;

	public Connection[] consult(TerminalConnection aTerminalConnection, String aNumber) throws InvalidStateException,
			InvalidArgumentException, MethodNotSupportedException, ResourceUnavailableException,
			PrivilegeViolationException, InvalidPartyException;
	public void conference(Call anOtherCall) throws InvalidStateException, InvalidArgumentException,
			MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;
	public void transfer(Call anOtherCall) throws InvalidStateException, InvalidArgumentException, InvalidPartyException,
			MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;
	public Connection transfer(String aNumber) throws InvalidArgumentException, InvalidStateException,
			InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException,
			ResourceUnavailableException;
}
