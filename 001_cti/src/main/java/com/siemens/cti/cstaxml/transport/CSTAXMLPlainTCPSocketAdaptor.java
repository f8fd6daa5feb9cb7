package com.siemens.cti.cstaxml.transport;

import com.siemens.cti.cstaxml.CSTAACSEAuthentication;
import com.siemens.cti.cstaxml.CSTAAuthenticationFailedException;
import com.siemens.cti.cstaxml.CSTAConnectionLostException;
import com.siemens.cti.cstaxml.CSTAException;
import com.siemens.cti.cstaxml.CSTAXMLMessage;
import com.siemens.cti.cstaxml.spi.CSTAXMLTransportAdaptor;
import com.siemens.cti.cstaxml.spi.CSTAXMLTransportAdaptorCallbackInterface;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.net.ConnectException;
import java.net.NoRouteToHostException;
import java.net.Socket;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.Properties;


/**
 * CSTA XML adaptor implementation which implements an unencrypted TCP socket connection to the telecommunication server.
 * <p>
 * Objects of this class are created either with the parameter-less constructor followed by a call to init(...), which
 * establishes an outbound connection, or with one of the constructors taking an already connected client socket
 * (server side). init(...) must not be called on objects created from a client socket.
 * <p>
 * A connect string is defined as follows:
 * 
 * <pre>
 * 		TCP-port@Host-name[;ACSE authentication-properties][;additional properties]
 * </pre>
 * 
 * TCP-port: TCP port number of the telecommunication server Host-name: Host name of the telecommunication server
 * ACSE-authentication properties: none or a list of properties depending on the adaptor factory method. The following
 * implementations are defined: 1) implicitAssociation=[true | false]: Turns off ACSE authentication. Note,
 * applicationID is not needed in this case 2) applicationID=applicationID
 * 
 * <pre>
 * 		login=login
 * 		passwd=passwd
 * </pre>
 * 
 * Further properties may be added, these properties are sent to the ACS server during ACSE authentication. Please note
 * that all parameters are extracted by the factory and passed down via a java.util.Properties object. The following
 * mappings are defined (Important: these property keys are defined publicly):
 * 
 * <pre>
 * 	CSTAXMLTransportAdaptor.KEY_CSTA_HOSTNAME --&gt; &quot;host-name&quot;
 * 	CSTAXMLTransportAdaptor.KEY_CSTA_PORT --&gt; &quot;TCP port&quot;
 * </pre>
 * 
 * @see CSTAXMLMessage
 */
public class CSTAXMLPlainTCPSocketAdaptor implements CSTAXMLTransportAdaptor
{
    /**
     * Reconnect interval value that disables reconnecting.
     */
    public final static int DONT_RECONNECT = -1;

    /**
     * The Maximum value for the invoke id.
     */
    private final static int MAX_INVOKE_ID = 9999;

    /**
     * The hostName of the telecommunications server to connect to.
     */
    private String fHostName;

    /**
     * The TCP port of the telecommunications server.
     */
    private int fPort;

    /**
     * The callback handler that is notified when new CSTA messages arrive from the telecommunication server.
     */
    private CSTAXMLTransportAdaptorCallbackInterface fHandler;

    /**
     * The TCP socket.
     */
    private Socket fSock;

    /**
     * A data input stream on the socket's input stream.
     */
    private DataInputStream fInStr;

    /**
     * A buffered output stream on the socket's output stream.
     */
    private BufferedOutputStream fOutStr;

    /**
     * Boolean that controls the threads termination condition. If set to true the thread terminates as soon as possible
     * (which is typically when the next read() call on the socket returns).
     */
    private boolean fTerminateThread = false;

    /**
     * Is set to true when successful a connection to the telecommunications server is established and false if the
     * connection is disconnected.
     */
    private boolean fIsConnected = false;

    /**
     * The time in milliseconds that defined the intervall after which the transport should try or reconnect to the CSTA
     * XML service. Set to -1 if the underlying implementation is NOT to perform the reconnection.
     */
    private long fReconnectInterval;

    /**
     * The current invoke id.
     */
    private int fCurrentInvokeID;

    /**
     * A boolean array storing that is used to find out the next free invoke ID for messages. Element i has the value
     * "fPendingInvokeIDs[i]==true" if there is an invoke ID "i+1" pending, and "fPendingInvokeIDs[i]==false" if there
     * isn't a pending invoke ID "i+1".
     */
    private boolean[] fPendingInvokeIDs;

    /**
     * A unique name for the thread, including also the name of the implementing class. This String is passed to class
     * CSTAXMLMessage together with the invoke IDs.
     */
    private String fUniqueThreadName;

    /**
     * a list of connection properties to be used during authentication.
     */
    private Properties fConnectionProps;

    /**
     * Boolean flag indicating that this instance was created by a server socket and is not a connection to a server.
     */
    private boolean fIsServerSide = false;

    /**
     * An callback class that implements the authentication of the ACS client against the server.
     */
    private CSTAACSEAuthentication.AuthenticationCallback fAuthenticationCB;

    /**
     * Creates and initializes this transport adaptor on an already connected client socket.
     * 
     * @param aClientSocket the connected client socket of this server.
     * @param aHandler the callback to be invoked when messages arrive
     * @param anAuthenticationSequence the authentication sequence that is regarded valid during the authentication
     * @throws IOException if the streams of the socket cannot be obtained.
     * @throws UnknownHostException
     * @throws CSTAException
     * @see CSTAException
     */
    public CSTAXMLPlainTCPSocketAdaptor(Socket aClientSocket, CSTAXMLTransportAdaptorCallbackInterface aHandler,
            String anAuthenticationSequence)
        throws IOException, java.net.UnknownHostException, CSTAException
    {
        this(aClientSocket, aHandler, new CSTAACSEAuthentication.SimpleAuthenticationCallback(anAuthenticationSequence));
    }

    /**
     * Creates and initializes this transport adaptor on an already connected client socket.
     * 
     * @param aClientSocket the connected client socket of this server.
     * @param aHandler the callback to be invoked when messages arrive
     * @param anAuthCB a callback class that implements authentication mechanisms (or NULL to disable ACSE
     *            authentication).
     * @throws IOException if the streams of the socket cannot be obtained.
     * @throws UnknownHostException
     * @throws CSTAException
     * @see CSTAException
     */
    public CSTAXMLPlainTCPSocketAdaptor(Socket aClientSocket, CSTAXMLTransportAdaptorCallbackInterface aHandler,
            CSTAACSEAuthentication.AuthenticationCallback anAuthCB)
        throws IOException, java.net.UnknownHostException, CSTAException
    {
        fHostName = aClientSocket.getInetAddress().getHostAddress();
        fIsServerSide = true;
        fAuthenticationCB = anAuthCB;

        fPort = -1;
        fHandler = aHandler;
        fReconnectInterval = DONT_RECONNECT;
        fConnectionProps = null;

        // issue invoke IDs
        fCurrentInvokeID = 1;

        // the name includes the class name and the hash code so that the
        // invoke IDs of different adaptors can be told apart
        fUniqueThreadName = new StringBuffer("CSTAXMLPlainTCPSocketAdaptor/"). //$NON-NLS-1$
            append(Integer.toString(this.hashCode())).toString();

        fLog.debug(new StringBuffer("Created new instance "). //$NON-NLS-1$
            append(getDescription()).toString());

        resetPendingInvokeIDs();

        fIsConnected = true;
        fSock = aClientSocket;
        fInStr = new DataInputStream(fSock.getInputStream());
        fOutStr = new BufferedOutputStream(fSock.getOutputStream());
    }

    /**
     * Empty non argument constructor. In this case the instance is NOT initialized at creation time of the instance but need to call init(...) to fill the instance with live.
     */
    public CSTAXMLPlainTCPSocketAdaptor()
    {
    }

    /**
     * Initializes this transport adaptor. Tries to establish the TCP connection to the telecommunication server during
     * the call, as well as the ACSE authentication if needed.
     * 
     * @param aCBHandler
     * @param aConfigProps
     * @param aReconnectInterval
     * @throws IOException
     * @throws UnknownHostException
     * @throws CSTAException if the connection could not be established.
     * @see {@link CSTAXMLTransportAdaptor} for a detailed description of the properties passed to instances.
     * @see CSTAException
     */
    public void init(CSTAXMLTransportAdaptorCallbackInterface aCBHandler, Properties aConfigProps, long aReconnectInterval)
            throws IOException, UnknownHostException, CSTAException
    {
        fHostName = aConfigProps.getProperty(KEY_CSTA_HOSTNAME);
        fPort = Integer.parseInt(aConfigProps.getProperty(KEY_CSTA_PORT));
        fHandler = aCBHandler;
        fReconnectInterval = aReconnectInterval;
        fConnectionProps = aConfigProps;

        // issue invoke IDs
        fCurrentInvokeID = 1;

        // the name includes the class name and the hash code so that the
        // invoke IDs of different adaptors can be told apart
        fUniqueThreadName = new StringBuffer("CSTAXMLPlainTCPSocketAdaptor/"). //$NON-NLS-1$
            append(Integer.toString(this.hashCode())).toString();

        fLog.debug(new StringBuffer("Created new instance "). //$NON-NLS-1$
            append(getDescription()).toString());

        resetPendingInvokeIDs();

        fIsConnected = connectSocket();
        if (!fIsConnected) {
            throw new CSTAConnectionLostException();
        }
    }

    /**
     * For every message thread there exists only exactly one instance of class CSTAXMLPlainTCPSocketAdaptor.
     * Consequently, for all invoke IDs of one thread, unicity is ensured when combined with the unique thread name of
     * this instance.
     * 
     * @return String a unique thread name
     */
    public String getUniqueThreadName()
    {
        return fUniqueThreadName;
    }

    /**
     * resets all invoke IDs to 'false' (initial state) including all static invoke IDs of class CSTAXMLMessage.
     */
    private void resetPendingInvokeIDs()
    {
        if (fPendingInvokeIDs == null) {
            fPendingInvokeIDs = new boolean[MAX_INVOKE_ID - 1];
        }
        for (int i = 0; i < fPendingInvokeIDs.length; i++) {
            fPendingInvokeIDs[i] = false;
        }
        // reset also all static invoke IDs of class CSTAXMLMessage
        CSTAXMLMessage.resetPendingInvokeIDsWithPrefix(getUniqueThreadName());
    }

    /**
     * Gets a description of the implementation.
     * 
     * @return host and port of the server as "(host:port)"
     */
    public String getDescription()
    {
        return new StringBuffer("(").append(fHostName). //$NON-NLS-1$
            append(":").append(fPort).append(")"). //$NON-NLS-1$ //$NON-NLS-2$
            toString();
    }

    /**
     * finds a new value for the invokeID which has not been used by an other open call. Returns a zero padded
     * represanetation of the invokeID as a string of length 4. Thus, it can be used immediately for the CSTA XML
     * transport header without any additional formating.
     * 
     * @return String a new unused invoke ID as a String of length 4.
     */
    private synchronized String newInvokeID()
    {
        int start = fCurrentInvokeID;
        do {
            if (fPendingInvokeIDs[fCurrentInvokeID - 1] == false) {
                // use this invokeID for the request
                fPendingInvokeIDs[fCurrentInvokeID - 1] = true;
                // build zero padded string for transport header
                String id = Integer.toString(fCurrentInvokeID);
                StringBuffer resp = new StringBuffer(4);
                for (int i = 0; i < 4 - id.length(); i++) {
                    resp.append('0');
                }
                resp.append(id);
                // adjust invoker ID for next usage
                fCurrentInvokeID++;
                if (fCurrentInvokeID == MAX_INVOKE_ID) {
                    fCurrentInvokeID = 1;
                }
                return resp.toString();
            }
            fCurrentInvokeID++;
            if (fCurrentInvokeID == MAX_INVOKE_ID) {
                fCurrentInvokeID = 1;
            }
        }
        while (fCurrentInvokeID != start);
        throw new RuntimeException("cannotGenerateInvokeIDTooManyPendingRequests"); //$NON-NLS-1$
    }

    /**
     * Checks whether the transport is currently connected to the server (this is the case when the TCP connection has
     * been established and the authentication was successful.
     * 
     * @return true if the connection to the telephony server has been established.
     */
    public boolean isConnected()
    {
        return fSock != null;
    }

    /**
     * Main loop of the socket receiver thread.
     */
    public void run()
    {
        fLog.debug(new StringBuffer("started "). //$NON-NLS-1$
            append(getDescription()).toString());

        try {
            if (fIsServerSide) {
                if (fAuthenticationCB != null) {
                    waitForAuthenticationSequence();
                }
                fHandler.notifyAuthenticationSuccessfull();
            }

            while (!fTerminateThread) {
                try {
                    ensureSocketIsConnected();
                }
                catch(Exception ex) {
                    fLog.fatal("Error during reconnect", ex); //$NON-NLS-1$
                    break;
                }
                if (fTerminateThread) {
                    break;
                }

                try {
                    CSTAXMLMessage msg = readMsg();
                    while (msg != null) {
                        try {
                            fHandler.handleCSTAXMLMessage(msg);
                        }
                        catch(Exception ex) {
                            fLog.warn("Callback handler threw exception", ex); //$NON-NLS-1$
                        }
                        msg = readMsg();
                    }
                    fLog.info("Read null from socket - connection lost"); //$NON-NLS-1$
                    fHandler.notifyConnectionLost();
                }
                catch(IOException ioex) {
                    fHandler.notifyConnectionLost();
                }
                closeSocket();
            }
        }
        catch(Exception ex) {
            fHandler.notifyConnectionLost();
            fLog.error("Unhandled exception occured", ex); //$NON-NLS-1$
            closeSocket();
        }

        fLog.debug(new StringBuffer("stopped "). //$NON-NLS-1$
            append(getDescription()).toString());
    }

    /**
     * Shutdown the transport adaptor.
     */
    public void shutdown()
    {
        // stop the thread and close the socket
        fTerminateThread = true;
        closeSocket();
    }

    /**
     * Send a CSTA XML message to the telephone system. Methods of this interface shall be thread-safe.
     * 
     * @param aMsg a non-null CSTAXMLMessage object to be sent to the telephone system.
     */
    public void sendCSTAXMLMessage(CSTAXMLMessage aMsg)
    {
        try {
            String invokeID = newInvokeID();
            aMsg.setInvokeIDForRequest(getUniqueThreadName(), invokeID);
            sendMsg(aMsg.toXMLMessage(), invokeID);
        }
        catch(Exception ioex) {
            fLog.warn("Exception occured while sending message:", ioex); //$NON-NLS-1$
            closeSocket();
        }
    }

    /**
     * Send a CSTA XML response to the telephone system. Methods of this interface shall be thread-safe.
     * 
     * @param aResponse a non-null CSTAXMLMessage object to be sent to the telephone system.
     * @param anInvokeID the invoke id which was received together with the request messages.
     */
    public void sendCSTAXMLResponse(CSTAXMLMessage aResponse, String anInvokeID)
    {
        try {
            aResponse.setInvokeIDForRequest(getUniqueThreadName(), anInvokeID);
            sendMsg(aResponse.toXMLMessage(), anInvokeID);
        }
        catch(Exception ioex) {
            fLog.warn("Exception occured while sending message:", ioex); //$NON-NLS-1$
            closeSocket();
        }
    }

    /**
     * Send a CSTA XML event to the telephone system. Events are always sent with invoke ID 9999. Methods of this
     * interface shall be thread-safe.
     * 
     * @param anEventMsg a non-null CSTAXMLMessage object to be sent to the telephone system.
     */
    public void sendCSTAXMLEvent(CSTAXMLMessage anEventMsg)
    {
        try {
            String invokeID = "9999";  //$NON-NLS-1$
            anEventMsg.setInvokeIDForRequest(getUniqueThreadName(), invokeID);
            sendMsg(anEventMsg.toXMLMessage(), invokeID);
        }
        catch(Exception ioex) {
            fLog.warn("Exception occured while sending message:", ioex); //$NON-NLS-1$
            closeSocket();
        }
    }

    /**
     * Opens the TCP connection to the telecommunication server and performs the ACSE authentication if needed.
     * 
     * @return boolean true if the connection to the telecommunication server was established, false otherwise.
     * @throws IOException
     * @throws UnknownHostException
     * @throws CSTAException
     * @see CSTAException
     */
    private boolean connectSocket()
        throws IOException, java.net.UnknownHostException, CSTAException
    {
        try {
            fSock = new Socket(fHostName, fPort);
            fInStr = new DataInputStream(fSock.getInputStream());
            fOutStr = new BufferedOutputStream(fSock.getOutputStream());
            performAuthenticationRequest();
            // successful:
            return true;
        }
        catch(ConnectException connEx) {
            fSock = null;
            fLog.warn(new StringBuffer(fHostName).append(":").append(fPort). //$NON-NLS-1$
                append(" unreachable. Will retry.").toString()); //$NON-NLS-1$
        }
        catch(NoRouteToHostException nrthex) {
            fSock = null;
            fLog.warn(new StringBuffer(fHostName).append(":").append(fPort). //$NON-NLS-1$
                append(" - no route to host. Will retry.").toString()); //$NON-NLS-1$
        }
        catch(SocketException aSocketEx) {
            fSock = null;
            fLog.warn(new StringBuffer(fHostName).append(":").append(fPort). //$NON-NLS-1$
                append(" - socket exception. Will retry.").toString()); //$NON-NLS-1$
        }
        return false;
    }

    /**
     * This method performs the authentication using the ACSE Client/Server-Protocol after the TCP connection to the
     * telecommunication server was established. The property KEY_IMPLICIT_ASSOCIATION set to "true" turns the
     * authentication off. Otherwise the property "applicationID" is needed to build the connect string for the ACSE
     * association process.
     * 
     * @throws IOException
     * @throws CSTAAuthenticationFailedException if the server rejects the association.
     * @throws CSTAException
     */
    private void performAuthenticationRequest()
        throws IOException, CSTAException
    {
        // explicitly turn off ACSE authentication?
        if ((fConnectionProps.getProperty(KEY_IMPLICIT_ASSOCIATION) != null) &&
            (new Boolean(fConnectionProps.getProperty(KEY_IMPLICIT_ASSOCIATION))).booleanValue()) {
            fLog.debug("Will NOT perform ACSE authentication (implicitAssociation turned on)"); //$NON-NLS-1$
            return;
        }

        // perform ACSE client authentication:
        fLog.debug("Performing authentication request."); //$NON-NLS-1$

        // build up the connect string: the application ID followed by all
        // other connection properties
        String appID = fConnectionProps.getProperty(KEY_APPLICATION_ID);
        if (appID == null) {
            throw new IllegalArgumentException("Missing parameter " + KEY_APPLICATION_ID); //$NON-NLS-1$
        }
        StringBuffer connectString = new StringBuffer(appID);
        for (Iterator paramKeyIt = fConnectionProps.keySet().iterator(); paramKeyIt.hasNext();) {
            String key = (String)paramKeyIt.next();
            if (!key.equals(KEY_APPLICATION_ID)) {
                connectString.append(new StringBuffer(";").append(key). //$NON-NLS-1$
                    append("=").append(fConnectionProps.getProperty(key)). //$NON-NLS-1$
                    toString());
            }
        }

        // perform ACSE association
        fLog.debug("Performing ACSE authentication ..."); //$NON-NLS-1$
        boolean authRes = CSTAACSEAuthentication.authenticateAgainstACSEServer(fOutStr,
                fInStr, connectString.toString());
        fLog.debug("done."); //$NON-NLS-1$
        if (!authRes) {
            fLog.debug("Association establishment failed. Server rejected connection."); //$NON-NLS-1$
            throw new CSTAAuthenticationFailedException();
        }
        fLog.debug("Association establishment successful."); //$NON-NLS-1$
    }

    /**
     * Closes the socket and its streams. Ignores any exceptions.
     */
    private void closeSocket()
    {
        fIsConnected = false;
        if (fSock == null) {
            return;
        }
        try {
            fSock.shutdownInput();
            fSock.shutdownOutput();
            fSock.close();
        }
        catch(Exception ex) {
        }
        fSock = null;
        fInStr = null;
        fOutStr = null;
        // invoke IDs need to be reset now
        resetPendingInvokeIDs();
    }

    /**
     * ensures that the socket is connected. It tries to reconnect every fReconnectInterval milliseconds until the
     * connection is established. If fReconnectInterval is set to -1, no reconnect is tried and the thread is marked for
     * termination instead.
     * 
     * @throws Exception if a fatal error occurs during connecting.
     */
    private void ensureSocketIsConnected()
        throws Exception
    {
        while (fSock == null && !fTerminateThread) {
            if (fReconnectInterval == DONT_RECONNECT) {
                fTerminateThread = true;
                return;
            }
            fIsConnected = connectSocket();
            if (!fIsConnected) {
                try {
                    Thread.sleep(fReconnectInterval);
                }
                catch(InterruptedException intex) {
                }
            }
        }
    }

    /**
     * read a message from the socket. The header consists of the first 8 bytes
     * of a CSTA XML message with the formal specification:<br> <br>Byte
     * 0: fixed 0x00<br> Byte 1: fixed 0x00<br> Bytes 2-3: combined to int
     * message length including header lines<br> Bytes 4-7: invoke ID as string,
     * representing a java integer.<br>
     * 
     * @return CSTAXMLMessage the CSTA XML message.
     * @throws Exception
     */
    private CSTAXMLMessage readMsg()
        throws Exception
    {
        byte[] header = new byte[8];
        int length = 0;
        String invokeID, xmlMsg = null;

        // the input stream is removed when the socket is closed
        if (fInStr == null) {
            fLog.debug("Input stream removed from connection - aborting readMsg()"); //$NON-NLS-1$
            return null;
        }

        DataInputStream instr = fInStr;
        instr.readFully(header);
        if (header[0] != 0x00 || header[1] != 0x00) {
            fLog.warn(new StringBuffer("Invalid message header. Expected 0x00 0x00 but found "). //$NON-NLS-1$
                append(Byte.toString(header[0])).append(" ").append(Byte.toString(header[1])). //$NON-NLS-1$
                toString());
            throw new RuntimeException("invalidCstaXmlMessageHeader"); //$NON-NLS-1$
        }
        length = ((header[2] & 0xFF) << 8) + (header[3] & 0xFF) - 8;
        if (length < 0) {
            fLog.warn(new StringBuffer("Invalid message length in header: "). //$NON-NLS-1$
                append(length + 8).toString());
            throw new RuntimeException("invalidCstaXmlMessageHeader"); //$NON-NLS-1$
        }
        invokeID = new String(header, 4, 4);
        byte[] message = new byte[length];
        instr.readFully(message);
        xmlMsg = new String(message, "UTF-8"); /*
		 * new String(message,0,length) will use
		 * default system encoding...
		 */
        logXMLMessage(xmlMsg, invokeID, true);

        // create corresponding CSTAXMLMessage object
        CSTAXMLMessage msg = CSTAXMLMessage.parseMsg(xmlMsg, getUniqueThreadName(), invokeID);
        if (msg.isResponseMessage() || msg.isErrorMessage()) {
        	freeInvokeId(invokeID);
        }
        return msg;
    }
    
    /**
     * Writes a message to the raw XML message log.
     * 
     * @param aMsg the XML message text
     * @param anInvokeID THe invoke id sent to the server or received back.
     * @param isInbound true for inbound messages.
     */
    private void logXMLMessage(String aMsg, String anInvokeID, boolean isInbound)
    {
        fRawXMLMsgLog.debug(new StringBuffer("|").append(this.hashCode()).append("|").append(fHostName). //$NON-NLS-1$ //$NON-NLS-2$
                append("|").append(fPort).append("|").append(anInvokeID).append(isInbound ? "|<-|" : "|->|"). //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
                append(aMsg.replace('\r', ' ').replace('\n', ' ')).toString());
    }

    /**
     * This method waits for the authentication process of a client.
     * 
     * @throws SecurityException if the authentication process in unsuccessful.
     */
    private void waitForAuthenticationSequence()
        throws SecurityException
    {
        try {
            if (!CSTAACSEAuthentication.authenticateACSEClient(fOutStr, fInStr, fAuthenticationCB)) {
                throw new SecurityException("Authentication failed."); //$NON-NLS-1$
            }
        }
        catch(IOException ioex) {
            throw new SecurityException("Exception occurred during authentication"); //$NON-NLS-1$
        }
    }
    
    /**
     * frees the invoke id.
     * 
     * @param anInvokeID the invoken id that is to be freed.
     */
    private void freeInvokeId(String anInvokeID)
    {
        // the leading '0' and their number need to be removedfor parsing Integer
        int firstNonZero = 0;
        for (int i = 0; i<3; i++)
        	if (anInvokeID.charAt(i) == '0')
        		firstNonZero = i;
        	else 
        		break;
        
        int invokeIdAsInt = Integer.parseInt(anInvokeID.substring(firstNonZero));
        if (invokeIdAsInt < 1 || invokeIdAsInt > fPendingInvokeIDs.length) {
            throw new RuntimeException("receivedInvalidInvokeID"); //$NON-NLS-1$
        }
        // change invoke ID status to finished
        fPendingInvokeIDs[invokeIdAsInt - 1] = false;
    }

    /**
     * sends a message to the server.
     * 
     * @param aMsg the message to be sent to the server.
     * @param anInvokeID the invoke id in the transport
     * @throws IOException when the write method on the socket fails.
     * @throws RuntimeException when the invoke id is not 4 bytes long
     */
    private void sendMsg(String aMsg, String anInvokeID)
        throws IOException
    {
        logXMLMessage(aMsg, anInvokeID, false);
        byte[] msgAsBA = aMsg.getBytes("UTF-8"); /*
		 * aMsg.getBytes() will use
		 * default system encoding...
		 */
        byte[] msg = new byte[msgAsBA.length + 8];
        System.arraycopy(msgAsBA, 0, msg, 8, msgAsBA.length);

        byte[] invokeIDAsBA = anInvokeID.getBytes();
        if (invokeIDAsBA.length != 4) {
            throw new RuntimeException("invalidCstaXmlInvokeIDLength"); //$NON-NLS-1$
        }
        System.arraycopy(invokeIDAsBA, 0, msg, 4, invokeIDAsBA.length);
        msg[2] = (byte)(msg.length >> 8);
        msg[3] = (byte)msg.length;

        // there is a small window when write()/flush() may called after the
        // socket is already closed, however this doesn't matter. may fail then
        // but that's okay. all other code will work.
        if (fOutStr != null) {
            fOutStr.write(msg);
            fOutStr.flush();
        }
    }
}
