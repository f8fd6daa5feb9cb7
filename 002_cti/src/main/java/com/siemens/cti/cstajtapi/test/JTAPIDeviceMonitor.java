/*
 * Command-line demo that gets a JTAPI provider, waits until it is in service and then listens to
 * calls on one terminal. If a third argument is given, it also places a call from that device to
 * the number. Every listener callback only prints the callback name and the event class.
 * Connection and terminal connection events also print an address name. main and providerInService
 * share this instance's monitor for the startup wait.
 */
package com.siemens.cti.cstajtapi.test;

import javax.telephony.CallEvent;
import javax.telephony.ConnectionEvent;
import javax.telephony.JtapiPeerFactory;
import javax.telephony.MetaEvent;
import javax.telephony.Provider;
import javax.telephony.ProviderEvent;
import javax.telephony.ProviderListener;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnectionEvent;
import javax.telephony.TerminalConnectionListener;

/**
 * Demo class that monitors a device through JTAPI and optionally calls a number from it.
 */
public class JTAPIDeviceMonitor implements ProviderListener, TerminalConnectionListener
{
    /**
     * The arguments are the connect info passed to getProvider, one device ID used for both the
     * terminal and the address, and an optional number to dial.
     */
    public static void main(String[] args)
    {
          // With fewer than two arguments it prints the usage and exits with status 0.
          if (args.length < 2) {
              System.out.println("Usage: JTAPIDeviceMonitor <connect-info> <device-id> [<number-to-call>]"); //$NON-NLS-1$
              System.exit(0);
          }
          try {
              JTAPIDeviceMonitor monitor = new JTAPIDeviceMonitor();
              // The peer is looked up by class name, so that implementation must be on the
              // classpath; args[0] reaches getProvider unchanged.
              Provider provider = JtapiPeerFactory.getJtapiPeer("com.siemens.cti.cstajtapi.JtapiPeerImpl").getProvider(args[0]); //$NON-NLS-1$
              // The listener is registered before the wait, so providerInService can wake it.
              provider.addProviderListener(monitor);
              synchronized (monitor) {
                  // The state is checked under the monitor that providerInService also takes. A
                  // provider already in service skips the wait, and a notify cannot slip in
                  // between the check and wait. If the provider never reaches IN_SERVICE, main
                  // blocks here forever.
                  while (provider.getState() != Provider.IN_SERVICE) {
                      monitor.wait();
                  }
              }
              // The same device ID names the terminal here and the originating address in the call
              // below.
              Terminal terminal = provider.getTerminal(args[1]);
              // This one call listener receives the call, connection and terminal connection
              // callbacks for calls at this terminal.
              terminal.addCallListener(monitor);
              if (args.length > 2) {
                  // The new Call is not kept, because its events arrive through the listener on
                  // the terminal.
                  provider.createCall().connect(terminal, provider.getAddress(args[1]), args[2]);
              }
          } catch (Exception ex) {
              // Any failure, such as an unknown device or a refused call, is only printed, and
              // main returns.
              ex.printStackTrace();
          }
    }

    private void print(String aMethod, Object anEvent, String anAddress)
    {
        // Every callback ends here. The address is appended only when it is non-null; provider and
        // call events pass null.
        System.out.println(aMethod + ": " + anEvent.getClass().getName() + (anAddress == null ? "" : " " + anAddress)); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
    }

    private void print(String aMethod, ConnectionEvent anEvent)
    {
        // Connection events report the name of the address that the event's connection belongs to.
        print(aMethod, anEvent, anEvent.getConnection().getAddress().getName());
    }

    private void print(String aMethod, TerminalConnectionEvent anEvent)
    {
        // Terminal connection events report the address through the terminal connection's
        // connection.
        print(aMethod, anEvent, anEvent.getTerminalConnection().getConnection().getAddress().getName());
    }

    /**
    * Wakes main, which waits for the provider to come in service.
    */
    public synchronized void providerInService(ProviderEvent anEvent)
    {
        print("providerInService", anEvent, null); //$NON-NLS-1$
        // notifyAll wakes main's wait loop, which then checks the provider state again.
        notifyAll();
    }

    /**
     * The other provider callbacks only log, so losing service does not stop the demo.
     */
    public void providerEventTransmissionEnded(ProviderEvent anEvent) { print("providerEventTransmissionEnded", anEvent, null); }
    public void providerOutOfService(ProviderEvent anEvent) { print("providerOutOfService", anEvent, null); }
    public void providerShutdown(ProviderEvent anEvent) { print("providerShutdown", anEvent, null); }

    /**
     * Call and meta event callbacks have no single connection, so they log without an address.
     */
    public void callActive(CallEvent anEvent) { print("callActive", anEvent, null); }
    public void callEventTransmissionEnded(CallEvent anEvent) { print("callEventTransmissionEnded", anEvent, null); }
    public void callInvalid(CallEvent anEvent) { print("callInvalid", anEvent, null); }
    public void multiCallMetaMergeStarted(MetaEvent anEvent) { print("multiCallMetaMergeStarted", anEvent, null); }
    public void multiCallMetaMergeEnded(MetaEvent anEvent) { print("multiCallMetaMergeEnded", anEvent, null); }
    public void multiCallMetaTransferStarted(MetaEvent anEvent) { print("multiCallMetaTransferStarted", anEvent, null); }
    public void multiCallMetaTransferEnded(MetaEvent anEvent) { print("multiCallMetaTransferEnded", anEvent, null); }
    public void singleCallMetaProgressStarted(MetaEvent anEvent) { print("singleCallMetaProgressStarted", anEvent, null); }
    public void singleCallMetaProgressEnded(MetaEvent anEvent) { print("singleCallMetaProgressEnded", anEvent, null); }
    public void singleCallMetaSnapshotStarted(MetaEvent anEvent) { print("singleCallMetaSnapshotStarted", anEvent, null); }
    public void singleCallMetaSnapshotEnded(MetaEvent anEvent) { print("singleCallMetaSnapshotEnded", anEvent, null); }

    /**
     * Connection callbacks log the address of the connection the event concerns.
     */
    public void connectionAlerting(ConnectionEvent anEvent) { print("connectionAlerting", anEvent); }
    public void connectionConnected(ConnectionEvent anEvent) { print("connectionConnected", anEvent); }
    public void connectionCreated(ConnectionEvent anEvent) { print("connectionCreated", anEvent); }
    public void connectionDisconnected(ConnectionEvent anEvent) { print("connectionDisconnected", anEvent); }
    public void connectionFailed(ConnectionEvent anEvent) { print("connectionFailed", anEvent); }
    public void connectionInProgress(ConnectionEvent anEvent) { print("connectionInProgress", anEvent); }
    public void connectionUnknown(ConnectionEvent anEvent) { print("connectionUnknown", anEvent); }

    /**
     * Terminal connection callbacks log the address behind the terminal connection.
     */
    public void terminalConnectionActive(TerminalConnectionEvent anEvent) { print("terminalConnectionActive", anEvent); }
    public void terminalConnectionCreated(TerminalConnectionEvent anEvent) { print("terminalConnectionCreated", anEvent); }
    public void terminalConnectionDropped(TerminalConnectionEvent anEvent) { print("terminalConnectionDropped", anEvent); }
    public void terminalConnectionPassive(TerminalConnectionEvent anEvent) { print("terminalConnectionPassive", anEvent); }
    public void terminalConnectionRinging(TerminalConnectionEvent anEvent) { print("terminalConnectionRinging", anEvent); }
    public void terminalConnectionUnknown(TerminalConnectionEvent anEvent) { print("terminalConnectionUnknown", anEvent); }
}
