// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony.callcenter.events;

public interface CallCentCallAppDataEv {

	public static final int ID = 316;

	public Object getApplicationData();
}
