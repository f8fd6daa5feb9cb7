// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony.callcontrol;

import javax.telephony.Call;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;

public interface CallControlCall extends Call {

	public void drop() throws InvalidStateException, MethodNotSupportedException, PrivilegeViolationException,
			ResourceUnavailableException;
}
