package com.siemens.cti.cstaxml.spi;

import com.siemens.cti.cstaxml.CSTAException;
import com.siemens.cti.cstaxml.CSTAUnknownTransportAdaptorException;
import com.siemens.cti.cstaxml.transport.CSTAXMLPlainTCPSocketAdaptor;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Properties;
import java.util.StringTokenizer;

/**
 * Factory for instances of the interface {@link CSTAXMLTransportAdaptor CSTAXMLTransportAdaptor}.
 */
public class CSTAXMLTransportAdaptorFactory
{
    public static final String DEFAULT_TRANSPORT = CSTAXMLPlainTCPSocketAdaptor.class.getName();

    /**
     * Creates and initializes a transport adaptor from a connect string.
     * @param aConnectString the connection as a string describing the hostname, host port, access credentials and other properties.
     * @param aCBHandler the callback handler to be invoked
     * @param aReconnectInterval
     * @throws IOException
     * @throws UnknownHostException
     * @throws CSTAException
     * @return CSTAXMLTransportAdaptor
     */
    public static CSTAXMLTransportAdaptor getInstance(String aConnectString, CSTAXMLTransportAdaptorCallbackInterface aCBHandler, long aReconnectInterval) throws IOException, UnknownHostException, CSTAException
    {
        StringTokenizer splitter = new StringTokenizer(aConnectString, ";"); //$NON-NLS-1$
        String hostInfo = splitter.nextToken();
        int splitPos = hostInfo.indexOf("@"); //$NON-NLS-1$
        int port = Integer.parseInt(hostInfo.substring(0, splitPos));
        String hostName = hostInfo.substring(splitPos + 1);
        Properties props = new Properties();
        while(splitter.hasMoreTokens()) {
            String propPair = splitter.nextToken();
            int pos = propPair.indexOf("="); //$NON-NLS-1$
            if (pos != -1 && pos != propPair.length() - 1) {
                props.setProperty(propPair.substring(0,pos), propPair.substring(pos+1,propPair.length()));
            }
        }
        props.setProperty(CSTAXMLTransportAdaptor.KEY_CSTA_HOSTNAME, hostName);
        props.setProperty(CSTAXMLTransportAdaptor.KEY_CSTA_PORT, Integer.toString(port));

        String className = props.getProperty(CSTAXMLTransportAdaptor.KEY_CSTA_TRANSPORT_ADAPTOR);
        className = className != null ? className : DEFAULT_TRANSPORT;

        CSTAXMLTransportAdaptor trans = null;
        try {
             trans = (CSTAXMLTransportAdaptor) Class.forName(className).newInstance();
        }
        catch(Exception ex) {
            throw new CSTAUnknownTransportAdaptorException();
        }
        trans.init(aCBHandler, props, aReconnectInterval);
        return trans;
    }
}
