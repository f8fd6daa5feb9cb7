/*
 * Stores every JTAPI event it receives, through any observer or listener interface it is
 * registered as, in one list in arrival order. Observer callbacks pass arrays, which are added one
 * by one; listener callbacks pass single events. Each add wakes any waiting await, which rescans
 * the whole list from the start, so an event recorded before the wait began also counts; tests
 * call clear to forget older events. A wait that finds nothing within TIMEOUT fails with an
 * AssertionError that lists everything recorded.
 */
package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstajtapi.extensions.ExtendedAddressObserver;
import com.siemens.cti.cstajtapi.extensions.ExtendedCallControlCallObserver;
import com.siemens.cti.cstajtapi.extensions.ExtendedTerminalObserver;

import java.util.Vector;

import javax.telephony.CallEvent;
import javax.telephony.ConnectionEvent;
import javax.telephony.MetaEvent;
import javax.telephony.ProviderEvent;
import javax.telephony.ProviderListener;
import javax.telephony.ProviderObserver;
import javax.telephony.TerminalConnection;
import javax.telephony.TerminalConnectionEvent;
import javax.telephony.TerminalConnectionListener;
import javax.telephony.callcenter.ACDAddressObserver;
import javax.telephony.callcenter.AgentTerminalObserver;
import javax.telephony.callcenter.CallCenterCallObserver;
import javax.telephony.callcontrol.events.CallCtlTermConnEv;
import javax.telephony.events.AddrEv;
import javax.telephony.events.CallEv;
import javax.telephony.events.ProvEv;
import javax.telephony.events.TermEv;

/**
 * Records every event it is given, as any JTAPI listener or observer, and lets a test wait
 * for one of a given type.
 */
public class EventRecorder implements TerminalConnectionListener, ProviderListener, ProviderObserver,
		ExtendedCallControlCallObserver, CallCenterCallObserver, ExtendedAddressObserver, ACDAddressObserver,
		ExtendedTerminalObserver, AgentTerminalObserver {

	/**
	 * Total milliseconds one await may wait before failing.
	 */
	public static final long TIMEOUT = 10000;

	/**
	 * Guarded by this object's monitor; every access happens in a synchronized method.
	 */
	private Vector fEvents = new Vector();

	public synchronized void add(Object anEvent) {
		fEvents.add(anEvent);
		// Wakes every waiting await, and each one rechecks its own condition.
		notifyAll();
	}

	public synchronized Vector getEvents() {
		// Returns a copy, so callers can iterate over it while new events keep arriving.
		return new Vector(fEvents);
	}

	public synchronized void clear() {
		fEvents.clear();
	}

	/**
	 * Waits for the first recorded event of the type and returns it.
	 */
	public Object await(Class aType) throws InterruptedException {
		return await(aType, 1, null);
	}

	/**
	 * Waits for the aCount-th recorded event of the type and returns it.
	 */
	public Object await(Class aType, int aCount) throws InterruptedException {
		return await(aType, aCount, null);
	}

	/**
	 * Waits for the first recorded call control event of the type on the terminal connection.
	 */
	public Object await(Class aType, TerminalConnection aTerminalConnection) throws InterruptedException {
		// aType must be a call control terminal connection event type, because each event that
		// matches the type is cast to CallCtlTermConnEv.
		return await(aType, 1, aTerminalConnection);
	}

	private synchronized Object await(Class aType, int aCount, TerminalConnection aTerminalConnection) throws InterruptedException {
		// The deadline is fixed once, so wakeups caused by unrelated events do not extend the
		// total wait.
		long end = System.currentTimeMillis() + TIMEOUT;
		while (true) {
			// Counting restarts on each pass, because the list is scanned again from the start.
			int found = 0;
			for (int i = 0; i < fEvents.size(); i++) {
				Object event = fEvents.get(i);
				if (aType.isInstance(event) && (aTerminalConnection == null
						|| ((CallCtlTermConnEv) event).getTerminalConnection() == aTerminalConnection) && ++found == aCount) {
					return event;
				}
			}
			long left = end - System.currentTimeMillis();
			if (left <= 0) {
				// An AssertionError makes a timeout fail the test like an assert; the message
				// gives the match count, the wanted count and the full list.
				throw new AssertionError(found + " of " + aCount + " " + aType.getName() + " on " + aTerminalConnection + " in " + fEvents);
			}
			// wait releases the monitor so that add can run, and each wakeup leads to a full
			// rescan.
			wait(left);
		}
	}

	/**
	 * The class names of the recorded events in order, meta events left out.
	 */
	public synchronized Vector getNames() {
		Vector names = new Vector();
		for (int i = 0; i < fEvents.size(); i++) {
			// Meta events are skipped, so the expected name lists contain only the concrete
			// events.
			if (!(fEvents.get(i) instanceof MetaEvent)) {
				// Uses simple names of the implementation classes, for example CallActiveEvent.
				names.add(fEvents.get(i).getClass().getSimpleName());
			}
		}
		return names;
	}

	/**
	 * Each element goes through add, so each one takes the lock and notifies waiters on its own.
	 */
	private void addAll(Object[] anEventArr) {
		for (int i = 0; i < anEventArr.length; i++) {
			add(anEventArr[i]);
		}
	}

	/**
	 * Observer callbacks deliver batches, and every event is recorded in array order.
	 */
	public void callChangedEvent(CallEv[] anEventArr) { addAll(anEventArr); }
	public void addressChangedEvent(AddrEv[] anEventArr) { addAll(anEventArr); }
	public void terminalChangedEvent(TermEv[] anEventArr) { addAll(anEventArr); }
	public void providerChangedEvent(ProvEv[] anEventArr) { addAll(anEventArr); }

	/**
	 * Listener callbacks deliver one event each.
	 */
	public void providerEventTransmissionEnded(ProviderEvent anEvent) { add(anEvent); }
	public void providerInService(ProviderEvent anEvent) { add(anEvent); }
	public void providerOutOfService(ProviderEvent anEvent) { add(anEvent); }
	public void providerShutdown(ProviderEvent anEvent) { add(anEvent); }

	public void callActive(CallEvent anEvent) { add(anEvent); }
	public void callEventTransmissionEnded(CallEvent anEvent) { add(anEvent); }
	public void callInvalid(CallEvent anEvent) { add(anEvent); }
	public void multiCallMetaMergeStarted(MetaEvent anEvent) { add(anEvent); }
	public void multiCallMetaMergeEnded(MetaEvent anEvent) { add(anEvent); }
	public void multiCallMetaTransferStarted(MetaEvent anEvent) { add(anEvent); }
	public void multiCallMetaTransferEnded(MetaEvent anEvent) { add(anEvent); }
	public void singleCallMetaProgressStarted(MetaEvent anEvent) { add(anEvent); }
	public void singleCallMetaProgressEnded(MetaEvent anEvent) { add(anEvent); }
	public void singleCallMetaSnapshotStarted(MetaEvent anEvent) { add(anEvent); }
	public void singleCallMetaSnapshotEnded(MetaEvent anEvent) { add(anEvent); }

	public void connectionAlerting(ConnectionEvent anEvent) { add(anEvent); }
	public void connectionConnected(ConnectionEvent anEvent) { add(anEvent); }
	public void connectionCreated(ConnectionEvent anEvent) { add(anEvent); }
	public void connectionDisconnected(ConnectionEvent anEvent) { add(anEvent); }
	public void connectionFailed(ConnectionEvent anEvent) { add(anEvent); }
	public void connectionInProgress(ConnectionEvent anEvent) { add(anEvent); }
	public void connectionUnknown(ConnectionEvent anEvent) { add(anEvent); }

	public void terminalConnectionActive(TerminalConnectionEvent anEvent) { add(anEvent); }
	public void terminalConnectionCreated(TerminalConnectionEvent anEvent) { add(anEvent); }
	public void terminalConnectionDropped(TerminalConnectionEvent anEvent) { add(anEvent); }
	public void terminalConnectionPassive(TerminalConnectionEvent anEvent) { add(anEvent); }
	public void terminalConnectionRinging(TerminalConnectionEvent anEvent) { add(anEvent); }
	public void terminalConnectionUnknown(TerminalConnectionEvent anEvent) { add(anEvent); }
}
