// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony.callcenter;

import javax.telephony.Call;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.ResourceUnavailableException;

public interface CallCenterCall extends Call {

	public void setApplicationData(Object aData) throws ResourceUnavailableException, InvalidArgumentException,
			InvalidStateException, MethodNotSupportedException;
	public Object getApplicationData() throws MethodNotSupportedException;
}
