// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony.callcenter;

import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidStateException;

public interface Agent {

	public static final int LOGGED_IN = 1;
	public static final int LOGGED_OUT = 2;
	public static final int NOT_READY = 3;
	public static final int READY = 4;
	public static final int WORK_NOT_READY = 5;
	public static final int WORK_READY = 6;
	public static final int BUSY = 7;

	public int getState();

	public void setState(int aState) throws InvalidArgumentException, InvalidStateException;
}
