/*
 * Stand-in for the telephone switch's CSTA XML server, which these machines lack: it lets the
 * project's code run against a plain call model on 127.0.0.1.
 */
package cstaswitch;

import com.siemens.cti.cstaxml.CSTAACSEAuthentication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.Vector;

/**
 * Listens on 127.0.0.1 for CSTA XML clients; all links share one switch, so a monitor on one link
 * sees calls made from another. Devices are numbers. With a password, clients log in with ACSE
 * and a passwd property; without one, they connect with csta.implicitAssociation=true.
 * <p>
 * Use in a test: <code>CSTASwitch sw = new CSTASwitch(0, null); sw.start();</code>, connect to
 * <code>sw.getPort() + "@127.0.0.1;csta.implicitAssociation=true"</code>, and <code>sw.stop()</code>
 * at the end. What happens at a phone and not through CSTA is done by the public methods, or by
 * commands on standard input when run with main.
 */
public class CSTASwitch implements CSTAACSEAuthentication.AuthenticationCallback, Runnable {

	/**
	 * Milliseconds between two SystemStatus messages on a link: the system property
	 * cstaswitch.statusInterval, else 5000.
	 */
	public static final long DEFAULT_STATUS_INTERVAL = Long.getLong("cstaswitch.statusInterval", 5000).longValue();

	private static final String USAGE = "Commands: out <device> | in <device> | pickup <ringing device> <picking device> | restart | stopmonitor <device> | quit";

	private int fPort;

	private String fPassword;

	private long fStatusInterval;

	private ServerSocket fServerSocket;

	private Timer fTimer;

	private CallModel fModel = new CallModel();

	/**
	 * @param aPort the port, 0 for any free one
	 * @param aPassword the passwd a client must give at ACSE login, or null for no login
	 */
	public CSTASwitch(int aPort, String aPassword) {
		this(aPort, aPassword, DEFAULT_STATUS_INTERVAL);
	}

	public CSTASwitch(int aPort, String aPassword, long aStatusInterval) {
		fPort = aPort;
		fPassword = aPassword;
		fStatusInterval = aStatusInterval;
	}

	/**
	 * Opens the listener and accepts clients on a thread of its own.
	 */
	public void start() throws IOException {
		fServerSocket = new ServerSocket(fPort, 50, InetAddress.getByName("127.0.0.1"));
		fTimer = new Timer(true);
		new Thread(this, "CSTASwitch " + getPort()).start();
	}

	public int getPort() {
		return fServerSocket.getLocalPort();
	}

	/**
	 * Closes the listener and every link.
	 */
	public void stop() throws IOException {
		fServerSocket.close();
		fTimer.cancel();
		Vector links = fModel.getLinks();
		for (int i = 0; i < links.size(); i++) {
			((Link) links.elementAt(i)).close();
		}
	}

	public void run() {
		while (!fServerSocket.isClosed()) {
			try {
				Socket socket = fServerSocket.accept();
				new Link(socket, fPassword == null ? null : this, fModel, fTimer, fStatusInterval);
			} catch (Exception ex) {
				// closed by stop, or a client gone at once
			}
		}
	}

	/**
	 * Accepts an ACSE login whose string, applicationID followed by ;key=value pairs, has
	 * passwd equal to the password.
	 */
	public boolean authenticate(String anAuthenticationValue) {
		if (anAuthenticationValue == null) {
			return false;
		}
		StringTokenizer pairs = new StringTokenizer(anAuthenticationValue, ";");
		for (int i = 0; pairs.hasMoreTokens(); i++) {
			if (pairs.nextToken().equals("passwd=" + fPassword) && i > 0) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The device goes out of service: OutOfServiceEvent to its monitors; its snapshots are refused
	 * and calls to it fail.
	 */
	public void outOfService(String aDevice) {
		fModel.outOfService(aDevice);
	}

	public void backInService(String aDevice) {
		fModel.backInService(aDevice);
	}

	/**
	 * The call ringing at aRingingDevice is picked up at aPickingDevice: DivertedEvent (callPickup)
	 * to the ringing device's monitors, EstablishedEvent (callPickup) to the other parties' and the
	 * picking device's. False if no call rings there.
	 */
	public boolean pickup(String aRingingDevice, String aPickingDevice) {
		return fModel.pickup(aRingingDevice, aPickingDevice);
	}

	/**
	 * SystemStatus initializing to every link, all monitors and calls dropped, then SystemStatus
	 * normal.
	 */
	public void restart() {
		fModel.restart();
	}

	/**
	 * The switch ends the device's monitors with a MonitorStop request. False if there was none.
	 */
	public boolean stopMonitor(String aDevice) {
		return fModel.stopMonitor(aDevice);
	}

	/**
	 * <code>CSTASwitch &lt;port&gt; [&lt;password&gt;]</code>, then commands on standard input.
	 */
	public static void main(String[] args) throws Exception {
		if (args.length < 1) {
			System.out.println("Usage: CSTASwitch <port> [<password>]");
			return;
		}
		CSTASwitch sw = new CSTASwitch(Integer.parseInt(args[0]), args.length > 1 ? args[1] : null);
		sw.start();
		System.out.println("CSTA switch stand-in on 127.0.0.1:" + sw.getPort()
			+ (args.length > 1 ? " (ACSE login with passwd)" : " (clients use csta.implicitAssociation=true)"));
		System.out.println(USAGE);
		BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
		String line;
		while ((line = in.readLine()) != null) {
			String[] words = line.trim().split("\\s+");
			String command = words[0];
			if (command.equals("quit")) {
				sw.stop();
				System.exit(0);
			} else if (command.equals("restart")) {
				sw.restart();
				System.out.println("restarted");
			} else if (command.equals("out") && words.length == 2) {
				sw.outOfService(words[1]);
				System.out.println(words[1] + " out of service");
			} else if (command.equals("in") && words.length == 2) {
				sw.backInService(words[1]);
				System.out.println(words[1] + " back in service");
			} else if (command.equals("pickup") && words.length == 3) {
				System.out.println(sw.pickup(words[1], words[2]) ? words[2] + " picked up the call at " + words[1] : "no call rings at " + words[1]);
			} else if (command.equals("stopmonitor") && words.length == 2) {
				System.out.println(sw.stopMonitor(words[1]) ? "monitors of " + words[1] + " stopped" : "no monitor on " + words[1]);
			} else if (command.length() > 0) {
				System.out.println(USAGE);
			}
		}
	}
}
