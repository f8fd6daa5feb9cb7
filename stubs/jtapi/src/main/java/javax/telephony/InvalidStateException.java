// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

public class InvalidStateException extends Exception {

	public static final int CALL_OBJECT = 1;
	public static final int TERMINAL_OBJECT = 3;
	public static final int TERMINAL_CONNECTION_OBJECT = 5;

	public InvalidStateException(Object anObject, int anObjectType, int aState) {
	}
}
