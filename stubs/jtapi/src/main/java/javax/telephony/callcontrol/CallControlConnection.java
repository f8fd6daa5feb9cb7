// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony.callcontrol;

import javax.telephony.Connection;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;

public interface CallControlConnection extends Connection {

	public static final int ALERTING = 83;

	public void reject() throws InvalidStateException, MethodNotSupportedException,
			PrivilegeViolationException, ResourceUnavailableException;
	public Connection redirect(String aNumber) throws InvalidStateException, InvalidPartyException,
			MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;
}
