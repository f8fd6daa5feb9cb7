// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

import javax.telephony.capabilities.AddressCapabilities;

public interface Address {

	public String getName();
	public Terminal[] getTerminals();
	public Connection[] getConnections();
	public AddressCapabilities getCapabilities();
	public void addObserver(AddressObserver anObserver) throws ResourceUnavailableException, MethodNotSupportedException;
	public void addCallObserver(CallObserver anObserver) throws ResourceUnavailableException, MethodNotSupportedException;
}
