/*
 * Hands out providers keyed by their parameter string. The first request for a string creates a
 * ProviderImpl and caches it, so later requests with the same string return the same instance.
 * Connection loss, failed authentication and any other failure while constructing become
 * ProviderUnavailableException, each with its own message.
 */
package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstaxml.CSTAAuthenticationFailedException;
import com.siemens.cti.cstaxml.CSTAConnectionLostException;

import java.util.Hashtable;

import javax.telephony.JtapiPeer;
import javax.telephony.Provider;
import javax.telephony.ProviderUnavailableException;

/**
 * CSTAJTAPI - JtapiPeerImpl
 *     represents your link to the telephone system.
 *     Use this interface, if you connect to the configured telephone system
 */

public class JtapiPeerImpl implements JtapiPeer {
    private Hashtable fProviders = new Hashtable();

    public String getName() {
        return this.getClass().getName();
    }

    public String[] getServices() {
        // With no provider created yet, the result is null rather than an empty array.
        if (fProviders.size() == 0)
            return null;

        // The service names are the cached parameter strings.
        Object[] serviceNames = fProviders.keySet().toArray();

        String[] res = new String[serviceNames.length];
        System.arraycopy(serviceNames, 0, res, 0, res.length);

        return res;
    }

    public synchronized Provider getProvider(String aParams)
        throws ProviderUnavailableException {

        if (aParams == null)
            throw new ProviderUnavailableException("Parameters not null");

        // The method is synchronized because the lookup and the put below must happen together;
        // otherwise two threads asking for the same string could both build a provider.
        ProviderImpl provider = (ProviderImpl) fProviders.get(aParams);
        if (provider == null) {
            try {
                provider = new ProviderImpl(aParams);
            } catch (CSTAConnectionLostException connex) {
                throw new ProviderUnavailableException(
                    163,
                    "Unable to connect to telephony server.");
            } catch (CSTAAuthenticationFailedException authfailedex) {
                throw new ProviderUnavailableException(
                    163,
                    "Authentication failed - please check your user information.");
            } catch (Exception ex) {
                throw new ProviderUnavailableException(
                    160, ex.getMessage());
            }
            // The provider is stored only after construction succeeds, so a failed attempt caches
            // nothing and the next call tries again.
            fProviders.put(aParams, provider);
        }
        return provider;
    }

}
