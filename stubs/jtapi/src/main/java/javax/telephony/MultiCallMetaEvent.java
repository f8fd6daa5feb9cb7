// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

public interface MultiCallMetaEvent {

	public Call getNewCall();
	public Call[] getOldCalls();
}
