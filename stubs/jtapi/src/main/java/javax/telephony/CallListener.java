// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

public interface CallListener {

	public void callActive(CallEvent anEvent);
	public void callEventTransmissionEnded(CallEvent anEvent);
	public void callInvalid(CallEvent anEvent);
	public void multiCallMetaMergeStarted(MetaEvent anEvent);
	public void multiCallMetaMergeEnded(MetaEvent anEvent);
	public void multiCallMetaTransferStarted(MetaEvent anEvent);
	public void multiCallMetaTransferEnded(MetaEvent anEvent);
	public void singleCallMetaProgressStarted(MetaEvent anEvent);
	public void singleCallMetaProgressEnded(MetaEvent anEvent);
	public void singleCallMetaSnapshotStarted(MetaEvent anEvent);
	public void singleCallMetaSnapshotEnded(MetaEvent anEvent);
}
