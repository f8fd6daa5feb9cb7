package com.siemens.cti.cstajtapi;

import static org.junit.Assert.assertEquals;

import javax.telephony.Provider;

import org.junit.Test;

public class ProviderTest extends SwitchTestCase {

	@Test
	public void providerComesInServiceOnSystemStatus() throws Exception {
		assertEquals(Provider.IN_SERVICE, fProvider.getState());
	}
}
