// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

public interface TerminalConnectionListener extends ConnectionListener {

	public void terminalConnectionActive(TerminalConnectionEvent anEvent);
	public void terminalConnectionCreated(TerminalConnectionEvent anEvent);
	public void terminalConnectionDropped(TerminalConnectionEvent anEvent);
	public void terminalConnectionPassive(TerminalConnectionEvent anEvent);
	public void terminalConnectionRinging(TerminalConnectionEvent anEvent);
	public void terminalConnectionUnknown(TerminalConnectionEvent anEvent);
}
