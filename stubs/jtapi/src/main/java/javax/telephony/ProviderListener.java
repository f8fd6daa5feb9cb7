// Stand-in for the JTAPI API (javax.telephony): only the members this project uses,
// written from the project's callers.
package javax.telephony;

public interface ProviderListener {

	public void providerEventTransmissionEnded(ProviderEvent anEvent);
	public void providerInService(ProviderEvent anEvent);
	public void providerOutOfService(ProviderEvent anEvent);
	public void providerShutdown(ProviderEvent anEvent);
}
