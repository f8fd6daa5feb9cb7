package com.siemens.cti.cstaxml;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Hashtable;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * Loopback CSTA server for the tests: takes one client on 127.0.0.1 through the server-side CSTABean,
 * queues each request it reads and answers it with sendResponse, by default with an empty "...Response".
 */
public class CSTATestPeer implements Runnable, CSTAEventListener, CSTAACSEAuthentication.AuthenticationCallback {

	static final String NS = " xmlns=\"" + CSTATelephonyService.CSTA_NAMESPACE_URL + "\"";
	/** Reply value that leaves a request unanswered. */
	static final String NO_REPLY = "";
	/** Reply value that drops the connection instead of answering. */
	static final String DROP = "drop";

	final Hashtable fReplies = new Hashtable();
	final LinkedBlockingQueue fRequests = new LinkedBlockingQueue();
	volatile String fAuthValue;
	private final Boolean fAccept;
	private final ServerSocket fServer;
	private final CountDownLatch fStarted = new CountDownLatch(1);
	private CSTABean fBean;

	/**
	 * @param anAccept null for no ACSE login, else whether the login is accepted
	 */
	public CSTATestPeer(Boolean anAccept) throws Exception {
		fAccept = anAccept;
		fServer = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"));
		new Thread(this, "CSTATestPeer").start();
	}

	public String connectString(String aProps) {
		return fServer.getLocalPort() + "@127.0.0.1;" + aProps;
	}

	public void run() {
		try {
			fBean = new CSTABean(fServer.accept(), fAccept == null ? null : this, this);
			fBean.startConnection();
		} catch (Exception ex) {
		}
		fStarted.countDown();
	}

	public boolean authenticate(String anAuthenticationValue) {
		fAuthValue = anAuthenticationValue;
		return fAccept.booleanValue();
	}

	public void eventOccurred(CSTAEvent anEvent) {
		if (!(anEvent instanceof CSTAMessageEvent)) {
			return;
		}
		CSTAXMLMessage req = ((CSTAMessageEvent) anEvent).getMessage();
		fRequests.add(req);
		String reply = (String) fReplies.get(req.getMessageType());
		if (DROP.equals(reply)) {
			fBean.stopConnection();
		} else if (!NO_REPLY.equals(reply)) {
			reply(req, reply != null ? reply : "<" + req.getMessageType() + "Response" + NS + "/>");
		}
	}

	public void reply(CSTAXMLMessage aRequest, String aReply) {
		try {
			fBean.sendResponse(CSTAXMLMessage.createMessageFromXMLString(aReply), aRequest);
		} catch (CSTAException ex) {
			throw new RuntimeException(ex);
		}
	}

	public void sendEvent(String anEvent) throws Exception {
		assertTrue(fStarted.await(5, TimeUnit.SECONDS));
		fBean.sendEvent(CSTAXMLMessage.createMessageFromXMLString(anEvent));
	}

	public CSTAXMLMessage nextRequest() throws InterruptedException {
		CSTAXMLMessage req = (CSTAXMLMessage) fRequests.poll(5, TimeUnit.SECONDS);
		assertNotNull("no request reached the peer", req);
		return req;
	}

	public void close() throws Exception {
		fServer.close();
		if (fStarted.await(5, TimeUnit.SECONDS) && fBean != null) {
			fBean.stopConnection();
		}
	}
}
