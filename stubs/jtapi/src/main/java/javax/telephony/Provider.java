// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

public interface Provider {

	public static final int IN_SERVICE = 16;
	public static final int OUT_OF_SERVICE = 17;
	public static final int SHUTDOWN = 18;

	public String getName();

	public int getState();

	public void shutdown();

	public void addProviderListener(ProviderListener aListener) throws ResourceUnavailableException, MethodNotSupportedException;

	public Call createCall() throws ResourceUnavailableException, InvalidStateException,
			PrivilegeViolationException, MethodNotSupportedException;
	public Address getAddress(String aNumber) throws InvalidArgumentException;
	public Terminal getTerminal(String aName) throws InvalidArgumentException;
}
