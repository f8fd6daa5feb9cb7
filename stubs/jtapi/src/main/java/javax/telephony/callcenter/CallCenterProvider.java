// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony.callcenter;

import javax.telephony.MethodNotSupportedException;

public interface CallCenterProvider {

	public ACDAddress[] getACDAddresses() throws MethodNotSupportedException;
}
