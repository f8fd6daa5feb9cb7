// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

/**
 * Hands out the JtapiPeer implementation named by its class name.
 */
public class JtapiPeerFactory {

	/**
	 * Loads the named class and returns a new instance made by its no-argument constructor.
	 * Any failure, including a class that is no JtapiPeer, becomes a JtapiPeerUnavailableException.
	 */
	public static JtapiPeer getJtapiPeer(String aClassName) throws JtapiPeerUnavailableException {
		try {
			return (JtapiPeer) Class.forName(aClassName).getDeclaredConstructor().newInstance();
		} catch (Exception ex) {
			throw new JtapiPeerUnavailableException(ex.toString());
		}
	}
}
