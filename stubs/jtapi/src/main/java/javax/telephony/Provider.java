// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

import javax.telephony.capabilities.AddressCapabilities;
import javax.telephony.capabilities.CallCapabilities;
import javax.telephony.capabilities.ConnectionCapabilities;
import javax.telephony.capabilities.TerminalCapabilities;
import javax.telephony.capabilities.TerminalConnectionCapabilities;

public interface Provider {

	public static final int IN_SERVICE = 16;
	public static final int OUT_OF_SERVICE = 17;
	public static final int SHUTDOWN = 18;

	public String getName();

	public int getState();

	public void shutdown();

	public void addProviderListener(ProviderListener aListener) throws ResourceUnavailableException, MethodNotSupportedException;

	public void addObserver(ProviderObserver anObserver) throws ResourceUnavailableException, MethodNotSupportedException;

	public Address getAddress(String aNumber) throws InvalidArgumentException;

	public Address[] getAddresses() throws ResourceUnavailableException;

	public Terminal getTerminal(String aName) throws InvalidArgumentException;

	public Terminal[] getTerminals() throws ResourceUnavailableException;

	public Call createCall() throws ResourceUnavailableException, InvalidStateException, PrivilegeViolationException,
			MethodNotSupportedException;

	public CallCapabilities getCallCapabilities();
	public ConnectionCapabilities getConnectionCapabilities();
	public TerminalConnectionCapabilities getTerminalConnectionCapabilities();
	public AddressCapabilities getAddressCapabilities();
	public TerminalCapabilities getTerminalCapabilities();
}
