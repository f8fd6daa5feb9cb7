package com.siemens.cti.cstaxml.spi;

import com.siemens.cti.cstaxml.CSTAException;
import com.siemens.cti.cstaxml.CSTAXMLMessage;

import java.io.IOException;
import java.net.UnknownHostException;
import java.util.Properties;

import org.apache.log4j.Logger;

/**
 *  This interface is implemented by classes which implement the transport of CSTA and CSTA XML messages.
 *  Typical transport mechanisms are plain TCP sockets, TLS encrypted TCP sockets or SOAP. These classes then
 *  provide a service to send CSTAXMLMessage messages to the server or accept CSTAXMLMessage messages from
 *  the network and send them to the callback hander of the developer.
 *  <p>CSTA XML Adaptors are specified via Strings with an arbritary format decided by the implementing class.
 *  The default and refernce adaptor for this is the class {@link com.siemens.cti.cstaxml.transport.CSTAXMLPlainTCPSocketAdaptor}.</p>
 */
public interface CSTAXMLTransportAdaptor extends Runnable
{
    /**
     *  primary logging appender for CSTA XML transport logs.
     */
    static Logger fLog = Logger.getLogger("CSTAXMLTransportAdaptor");
   
    /**
     *  secondary logging appender for raw XML message logs.
     */
    static Logger fRawXMLMsgLog = Logger.getLogger("CSTALoggerRawXML");


    static String KEY_CSTA_TRANSPORT_ADAPTOR = "csta.transportAdaptor"; //$NON-NLS-1$
    static String KEY_CSTA_HOSTNAME = "csta.hostName"; //$NON-NLS-1$
    static String KEY_CSTA_PORT = "csta.port"; //$NON-NLS-1$

    static String KEY_IMPLICIT_ASSOCIATION = "csta.implicitAssociation"; //$NON-NLS-1$
    static String KEY_APPLICATION_ID = "applicationID"; //$NON-NLS-1$
    static String KEY_LOGIN = "login"; //$NON-NLS-1$
    static String KEY_PASSWD = "passwd"; //$NON-NLS-1$

    /**
     * 
     * @param aCBHandler the callback AKA the listener that will be notified when events arrive.
     * @param aConfigProps a Properties object with the configuration parameters.
     * @param aReconnectInterval the time in milliseconds that defined the intervall after which the transport should try or reconnect to the CSTA XML service. Set to -1 if the underlying implementation is NOT to perform the reconnection.
     * @throws IOException shall be thrown if the connection could not be established in a fatal way.
     * @throws UnknownHostException 
     * @throws CSTAException 
     */
    void init(CSTAXMLTransportAdaptorCallbackInterface aCBHandler, Properties aConfigProps, long aReconnectInterval) throws IOException, UnknownHostException, CSTAException;

    /**
     * Gets a description of the implementation.
     * @return a description of the adaptor, such as "(host:port)" for {@link com.siemens.cti.cstaxml.transport.CSTAXMLPlainTCPSocketAdaptor}
     */
    String getDescription();

    /**
     * Send a CSTA XML message to the telephone system.
     * Methods of this interface shall be thread-safe.
     * @param aMsg a non-null CSTAXMLMessage object to be sent to the telephone system.
     */
    void sendCSTAXMLMessage(CSTAXMLMessage aMsg);

    /**
     * Send a CSTA XML event to the telephone system.
     * Methods of this interface shall be thread-safe.
     * @param aMsg a non-null CSTAXMLMessage object to be sent to the telephone system.
     */
    void sendCSTAXMLEvent(CSTAXMLMessage aMsg);

    /**
     * Send a CSTA XML response to the telephone system.
     * Methods of this interface shall be thread-safe.
     * @param aResponse a non-null CSTAXMLMessage object to be sent to the telephone system.
     * @param anInvokeID the invoke id which was received together with the request messages.
     */
    void sendCSTAXMLResponse(CSTAXMLMessage aResponse, String anInvokeID);

    /**
     * Shutdown the transport adaptor.
     */
    void shutdown();
    
    /**
     * checks whether the adaptor is connected and authenticated to the server.
     * @return true if the adaptor is authenticated and connected to the server.
     */
    boolean isConnected();
    
    /**
     * Gets a unique thread name for the dispatching thread. It includes also 
     * the name of the implementing class in order to prevent the generation 
     * of equal thread names when different implementations are used.
     * @return String
     */
    String getUniqueThreadName();
    
}
