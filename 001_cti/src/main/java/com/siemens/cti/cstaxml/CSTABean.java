/*
 * Puts one CSTA XML transport adaptor behind a small API for sending requests, events and
 * responses, and passes incoming messages and connection changes on to CSTAEventListeners. A
 * constructor either gets an adaptor from the factory for a connect string or builds a plain TCP
 * adaptor around an already accepted socket. startConnection then runs that adaptor on its own
 * thread. Messages with a peer wake the caller blocked in sendSynchronousRequest; all other
 * messages, and the connection and authentication notices, become events. Caller threads share
 * fAdaptor with those callbacks, so notifyConnectionLost and getAdaptorOrThrow copy it into a
 * local first.
 */
package com.siemens.cti.cstaxml;

import com.siemens.cti.cstaxml.spi.CSTAXMLTransportAdaptor;
import com.siemens.cti.cstaxml.spi.CSTAXMLTransportAdaptorCallbackInterface;
import com.siemens.cti.cstaxml.spi.CSTAXMLTransportAdaptorFactory;
import com.siemens.cti.cstaxml.transport.CSTAXMLPlainTCPSocketAdaptor;

import java.io.IOException;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Vector;

import org.apache.log4j.BasicConfigurator;
import org.apache.log4j.Logger;
import org.apache.log4j.Priority;
import org.apache.log4j.varia.NullAppender;

public class CSTABean implements CSTAXMLTransportAdaptorCallbackInterface {
	
	public static final String VERSION_INFO = "$Revision: 1.26 $";

	public static final long DEFAULT_RECONNECT_INTERVAL = 15 * 1000;
	
	public static final long DEFAULT_RESPONSE_TIMEOUT = 30*1000;
	
	private Vector fListeners = new Vector();
	
	/**
	 * Set to -1 for beans built around an accepted socket; only the connect-string constructors
	 * hand it to the factory.
	 */
	private long fReconnectIntervall = DEFAULT_RECONNECT_INTERVAL;
	
	private long fResponseTimeout = DEFAULT_RESPONSE_TIMEOUT;
		
	private static Logger fLog;
	
	private CSTAXMLTransportAdaptor fAdaptor;
	private Thread fAdaptorThread;
	private String fBeanInfo;
	
	//reducing log4j output
	static  {
		
		// A NullAppender with a FATAL threshold is attached to both adaptor loggers and installed
		// as the root configuration, so nothing is printed unless other configuration adds
		// appenders.
		NullAppender app = new NullAppender();
		app.setThreshold(Priority.FATAL);
		
		CSTAXMLTransportAdaptor.fLog.addAppender(app);
		CSTAXMLTransportAdaptor.fRawXMLMsgLog.addAppender(app);		
		
		BasicConfigurator.configure(app);
		
		//log4j debug output from this class
		fLog = CSTAXMLTransportAdaptor.fLog;
		
	}
		
	/**
	 * Private, so that every bean is created through a constructor that sets fAdaptor.
	 */
	private CSTABean() {
	}
	
	public CSTABean(String aConnectString) throws IOException, UnknownHostException, CSTAException {
		
		fBeanInfo = aConnectString;		
		
		createAdaptorForConnectString(aConnectString);
		
	}
	
	public CSTABean(String aConnectString, long aReconnectIntervall) throws IOException, UnknownHostException, CSTAException {
		
		fBeanInfo = aConnectString;
		
		// Must be assigned before createAdaptorForConnectString, which passes it to the factory.
		fReconnectIntervall = aReconnectIntervall;
		
		createAdaptorForConnectString(aConnectString);
	}
	
	public CSTABean(Socket aSocket, String anAuthenticationSequence) throws IOException, UnknownHostException, CSTAException {
		fBeanInfo = new StringBuffer().append("Server listening on ").append(aSocket.getPort()).toString();
		fReconnectIntervall = -1;
		
		fAdaptor = new CSTAXMLPlainTCPSocketAdaptor(aSocket, this, anAuthenticationSequence);	
		
	}	
	
	public CSTABean(Socket aSocket, CSTAACSEAuthentication.AuthenticationCallback anAuthCallback, CSTAEventListener anEventListener) throws IOException, UnknownHostException, CSTAException {
		fBeanInfo = new StringBuffer().append("Server listening on ").append(aSocket.getPort()).toString();
		
		// The listener is registered before the adaptor is built, so it is in place from the
		// adaptor's creation on.
		if (anEventListener != null) {
			addCSTAEventListener(anEventListener);
		}
		
		fReconnectIntervall = -1;
		
		fAdaptor = new CSTAXMLPlainTCPSocketAdaptor(aSocket, this, anAuthCallback);
	}
	
	public long getReconnectIntervall() {
		return fReconnectIntervall;
	}
	
	/**
	 * A shallow copy, so changing the returned Vector does not alter the registered listeners.
	 */
	public Vector getEventListeners() {
		return (Vector) this.fListeners.clone();
	}
	
	/**
	 * False until startConnection has started the thread, and false again once stopConnection
	 * clears the fields.
	 */
	public boolean isConnected() {
		
		return this.fAdaptor != null && this.fAdaptor.isConnected() && this.fAdaptorThread != null && this.fAdaptorThread.isAlive();
		
	}	
	
	public void addCSTAEventListener(CSTAEventListener aListener) {
		fListeners.addElement(aListener);	
	}
	
	public void removeCSTAEventListener(CSTAEventListener aListener) {
		fListeners.removeElement(aListener);
	}
	
	public void handleCSTAXMLMessage(CSTAXMLMessage aMsg) {
		// A message with a peer answers a request whose sender is waiting on that object. notify
		// needs that object's monitor, and such responses are never published as events.
		if (aMsg.getPeer() != null) {
			synchronized(aMsg.getPeer()) {
				aMsg.getPeer().notify();
			}
		} else {
			publishEvent(new CSTAMessageEvent(this, aMsg));		
		}
	}
	
	public void startConnection() throws IOException, UnknownHostException {
		
		fLog.debug("Starting connection to CSTA server ...");
		
		// A bean starts only once: after stopConnection, fAdaptor is null, so a stopped bean
		// cannot be started again.
		if (fAdaptorThread != null) throw new RuntimeException("Connection already started");
		
		fAdaptorThread = new Thread(this.fAdaptor, this.fAdaptor.getUniqueThreadName());
		fAdaptorThread.start();		
		
		fLog.debug(new StringBuffer().append("Connection started: ").append(fAdaptorThread.toString()).toString());
		
	}
	
	public void stopConnection() {
		
		try {
			
			fLog.debug("Received request to stop adaptor ...");
			
			if (this.fAdaptor != null) {
				this.fAdaptor.shutdown();
			}
			
			fLog.info("Shutdown complete.");
						
		} catch (Exception ex) {
			fLog.warn("Exception occured during adaptor shutdown.", ex);
		}
		
		// Both fields are cleared even when shutdown throws, so isConnected reports false
		// afterwards.
		this.fAdaptor = null;
		this.fAdaptorThread = null;
		
	}

	public void notifyConnectionLost() {
		
		fLog.debug("Adaptor lost connection");
		publishEvent(new CSTAConnectionLostEvent(this));
		
		// A local copy, because stopConnection may null fAdaptor meanwhile. Pending requests are
		// looked up by the adaptor's unique thread name, and each one is cancelled while holding
		// its own monitor.
		final CSTAXMLTransportAdaptor ta = this.fAdaptor;
		if (ta != null) {
			final Object[] pendingMsgs = CSTAXMLMessage.getPendingRequestsForConnectionID(ta.getUniqueThreadName()).values().toArray();
			for (int i=0; i<pendingMsgs.length; i++) {
				synchronized (pendingMsgs[i]) {
					CSTAXMLMessage msg = (CSTAXMLMessage) pendingMsgs[i];
					msg.cancelRequest();
				}
			}
		}
		
	}

	public void notifyAuthenticationSuccessfull() {
		
		fLog.debug("Authentication successful");
		
		publishEvent(new CSTAAuthenticationSuccessfulEvent(this));
	}
	
	public void sendRequest(CSTAXMLMessage aRequest) throws CSTAException {
		
		this.getAdaptorOrThrow().sendCSTAXMLMessage(aRequest);
		
	}
	
	public void sendEvent(CSTAXMLMessage anEvent) throws CSTAException {
		
		try {
			// Any failure, including a lost connection, is only logged, so callers of sendEvent
			// and sendResponse never see it, unlike callers of sendRequest.
			this.getAdaptorOrThrow().sendCSTAXMLEvent(anEvent);
		} catch (Exception ex) {
			fLog.warn("Exception occured during message sending.", ex);
		}
		
	}
	
	public void sendResponse(CSTAXMLMessage aResponse, CSTAXMLMessage aRequest) throws CSTAException {
		
		try {
			// The request's invoke ID ties this response to the request it answers.
			this.getAdaptorOrThrow().sendCSTAXMLResponse(aResponse, aRequest.getInvokeID());
		} catch (Exception ex) {
			fLog.warn("Exception occured during message sending.", ex);
		}
		
	}
	
	public CSTAXMLMessage sendSynchronousRequest(CSTAXMLMessage aRequest) throws CSTAException {
		
		return sendSynchronousRequest(aRequest, this.fResponseTimeout);
		
	}
	
	public CSTAXMLMessage sendSynchronousRequest(CSTAXMLMessage aRequest, long aTimeout) throws CSTAException {
		
		// Calls from the thread that runs the adaptor are refused, because waiting there would
		// stall that adaptor for up to the whole timeout.
		if (Thread.currentThread().equals(this.fAdaptorThread)) {
			throw new IllegalMonitorStateException("Cannot send reentrant synchronous request from event handler. See the "
				+this.getClass().getName()
				+" class documentation for details.");
		}
		
		fLog.debug(new StringBuffer().append("Sending synchronous request ").append(aRequest.getMessageType()).toString());		
		
		// The start time is taken before sending, so send time counts toward the timeout. With
		// 30000 ms, a null after 5000 ms while connected means a lost connection, and a null after
		// 30000 ms means a timeout.
		long startTime = System.currentTimeMillis();
		
		this.sendRequest(aRequest);
		
		CSTAXMLMessage response = aRequest.waitForPeer(aTimeout);
		
		if (response == null) {
			// A null response becomes CSTAConnectionLostException if the link is down or the wait
			// ended before the timeout (notifyConnectionLost cancels the request before the adaptor
			// closes its socket), otherwise CSTATimeoutException.
			if (!this.isConnected() || System.currentTimeMillis() - startTime < aTimeout) {
				throw new CSTAConnectionLostException();
			}
			throw new CSTATimeoutException();
		}
		
		fLog.debug(new StringBuffer().append("Received synchronous request response|")
				.append(aRequest.getMessageType()).append("|").append(response.getMessageType())
				.append("|").append(System.currentTimeMillis() - startTime).toString());
		
		return response;
		
	}
	
	/**
	 * Milliseconds; only the one-argument sendSynchronousRequest reads this value.
	 */
	public void setResponseTimeout(long aTimeout) {
		this.fResponseTimeout = aTimeout;
	}
	
	private void createAdaptorForConnectString(String aConnectString) throws IOException, UnknownHostException, CSTAException {
		
		fAdaptor = CSTAXMLTransportAdaptorFactory.getInstance(aConnectString, this, fReconnectIntervall);
	
	}
	
	private void publishEvent(CSTAEvent anEvent) {
		// Listeners run in order on the caller's thread. One that throws stops the rest. A copy is
		// walked, so a listener added or removed meanwhile does not shift the indexes.
		final Vector listeners = getEventListeners();
		for (int i=0; i<listeners.size(); i++) {
			CSTAEventListener target = ((CSTAEventListener)(listeners.elementAt(i)));			
			target.eventOccurred(anEvent);
		}
	}
	
	public String toString() {
		return new StringBuffer().append("CSTABean ").append(this.fBeanInfo).toString();
	}	
	
	private CSTAXMLTransportAdaptor getAdaptorOrThrow() throws CSTAConnectionLostException {
		
		final CSTAXMLTransportAdaptor ta = this.fAdaptor;
		
		// Throws both before startConnection and after stopConnection, because isConnected needs a
		// live adaptor thread.
		if (isConnected() == false || ta == null) {
			throw new CSTAConnectionLostException();
		}
		
		return ta;
	}
	
}
