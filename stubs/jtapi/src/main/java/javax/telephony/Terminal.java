// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

public interface Terminal {

	public String getName();
	public void addObserver(TerminalObserver anObserver) throws ResourceUnavailableException, MethodNotSupportedException;
	public TerminalConnection[] getTerminalConnections();
	public void addCallObserver(CallObserver anObserver) throws ResourceUnavailableException, MethodNotSupportedException;
	public void addCallListener(CallListener aListener) throws ResourceUnavailableException, MethodNotSupportedException;
}
