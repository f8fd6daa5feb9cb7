// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

public class ProviderUnavailableException extends RuntimeException {

	public ProviderUnavailableException(String aMessage) {
		super(aMessage);
	}

	public ProviderUnavailableException(int aCause, String aMessage) {
		super(aMessage);
	}
}
