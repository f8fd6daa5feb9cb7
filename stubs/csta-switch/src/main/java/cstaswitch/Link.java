/*
 * Stand-in for the telephone switch's CSTA XML server: one client link.
 */
package cstaswitch;

import com.siemens.cti.cstaxml.CSTAACSEAuthentication;
import com.siemens.cti.cstaxml.CSTAAuthenticationSuccessfulEvent;
import com.siemens.cti.cstaxml.CSTABean;
import com.siemens.cti.cstaxml.CSTAConnectionLostEvent;
import com.siemens.cti.cstaxml.CSTAEvent;
import com.siemens.cti.cstaxml.CSTAEventListener;
import com.siemens.cti.cstaxml.CSTAException;
import com.siemens.cti.cstaxml.CSTAMessageEvent;
import com.siemens.cti.cstaxml.CSTAXMLMessage;

import java.net.Socket;
import java.util.Timer;
import java.util.TimerTask;

/**
 * A client's link: the library's server-side CSTABean does the framing and ACSE login, and passes
 * each request to the call model. Once the client is logged in, it gets SystemStatus "normal"
 * after 500 ms and then at the status interval.
 */
class Link implements CSTAEventListener {

	private CallModel fModel;

	private Timer fTimer;

	private long fStatusInterval;

	private TimerTask fStatusTask;

	private CSTABean fBean;

	/**
	 * Starts the link; a null callback means no ACSE login.
	 */
	Link(Socket aSocket, CSTAACSEAuthentication.AuthenticationCallback anAuthCallback, CallModel aModel, Timer aTimer, long aStatusInterval)
		throws Exception {
		fModel = aModel;
		fTimer = aTimer;
		fStatusInterval = aStatusInterval;
		fBean = new CSTABean(aSocket, anAuthCallback, this);
		fBean.startConnection();
	}

	public void eventOccurred(CSTAEvent anEvent) {
		if (anEvent instanceof CSTAMessageEvent) {
			CSTAXMLMessage msg = ((CSTAMessageEvent) anEvent).getMessage();
			if (msg.isRequest()) {
				fModel.handle(this, msg);
			}
		} else if (anEvent instanceof CSTAAuthenticationSuccessfulEvent) {
			fModel.addLink(this);
			fStatusTask = new TimerTask() {
				public void run() {
					fModel.sendStatus(Link.this, "normal");
				}
			};
			fTimer.schedule(fStatusTask, 500, fStatusInterval);
		} else if (anEvent instanceof CSTAConnectionLostEvent) {
			if (fStatusTask != null) {
				fStatusTask.cancel();
			}
			fModel.removeLink(this);
		}
	}

	/**
	 * Sends an event or a switch request.
	 */
	void send(String aXML) {
		try {
			fBean.sendEvent(CSTAXMLMessage.createMessageFromXMLString(aXML));
		} catch (CSTAException ex) {
			ex.printStackTrace();
		}
	}

	void respond(String aXML, CSTAXMLMessage aRequest) {
		try {
			fBean.sendResponse(CSTAXMLMessage.createMessageFromXMLString(aXML), aRequest);
		} catch (CSTAException ex) {
			ex.printStackTrace();
		}
	}

	void close() {
		fBean.stopConnection();
	}
}
