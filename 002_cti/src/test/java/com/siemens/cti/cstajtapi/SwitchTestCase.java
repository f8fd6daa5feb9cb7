package com.siemens.cti.cstajtapi;

import cstaswitch.CSTASwitch;

import javax.telephony.JtapiPeerFactory;
import javax.telephony.Provider;
import javax.telephony.events.ProvInServiceEv;

import org.junit.After;
import org.junit.Before;

/**
 * Starts the CSTA switch stand-in on a free loopback port and gets a JTAPI provider on it, as a
 * JTAPI application does, waiting until the provider is IN_SERVICE.
 */
public abstract class SwitchTestCase {

	protected CSTASwitch fSwitch;
	protected Provider fProvider;
	protected EventRecorder fProviderEvents = new EventRecorder();

	protected String connectString() {
		return fSwitch.getPort() + "@127.0.0.1;csta.implicitAssociation=true";
	}

	protected Provider getProvider(String aConnectString) throws Exception {
		return JtapiPeerFactory.getJtapiPeer("com.siemens.cti.cstajtapi.JtapiPeerImpl").getProvider(aConnectString);
	}

	@Before
	public void startSwitchAndProvider() throws Exception {
		fSwitch = new CSTASwitch(0, null, 200);
		fSwitch.start();
		fProvider = getProvider(connectString());
		fProvider.addProviderListener(fProviderEvents);
		if (fProvider.getState() != Provider.IN_SERVICE) {
			fProviderEvents.await(ProvInServiceEv.class);
		}
	}

	@After
	public void stopProviderAndSwitch() throws Exception {
		fProvider.shutdown();
		fSwitch.stop();
	}
}
