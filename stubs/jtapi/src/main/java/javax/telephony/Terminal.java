// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

public interface Terminal {

	public TerminalConnection[] getTerminalConnections();
	public void addCallObserver(CallObserver anObserver) throws ResourceUnavailableException, MethodNotSupportedException;
}
