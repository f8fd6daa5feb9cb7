// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

public interface ConnectionListener extends CallListener {

	public void connectionAlerting(ConnectionEvent anEvent);
	public void connectionConnected(ConnectionEvent anEvent);
	public void connectionCreated(ConnectionEvent anEvent);
	public void connectionDisconnected(ConnectionEvent anEvent);
	public void connectionFailed(ConnectionEvent anEvent);
	public void connectionInProgress(ConnectionEvent anEvent);
	public void connectionUnknown(ConnectionEvent anEvent);
}
