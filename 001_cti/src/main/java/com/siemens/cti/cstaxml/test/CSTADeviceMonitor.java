/*
 * Command-line demo that opens a CSTATelephonyService from a connect string, registers an instance
 * of this class as its event listener, and starts monitoring one device. Each event that arrives
 * is then printed to standard output.
 */
package com.siemens.cti.cstaxml.test;

import com.siemens.cti.cstaxml.CSTAEvent;
import com.siemens.cti.cstaxml.CSTAEventListener;
import com.siemens.cti.cstaxml.CSTAMessageEvent;
import com.siemens.cti.cstaxml.CSTATelephonyService;

/**
 * Demo class that starts monitoring a device.
 */
public class CSTADeviceMonitor implements CSTAEventListener
{
    public static void main(String[] args)
    {
          // Connect info and device id are required; with fewer than two arguments the program
          // prints usage and exits with status 0.
          if (args.length < 2) {
              System.out.println("Usage: CSTADeviceMonitor <connect-info> <device-id> [<type-of-number>]"); //$NON-NLS-1$
              System.exit(0);
          }
          try {
              CSTATelephonyService ts = new CSTATelephonyService(args[0]);
              ts.addCSTAEventListener(new CSTADeviceMonitor());
              // Exactly two arguments use the one-argument monitorStart; otherwise the third
              // argument is passed as the type of number, and any further arguments are ignored.
              if (args.length == 2) {
                  ts.monitorStart(args[1]);
              }
              else {
                  ts.monitorStart(args[1], args[2]);
              }
          } catch (Exception ex) {
              ex.printStackTrace();
          }
    }

    /**
    * Occurs when a {@link CSTAEvent} is received from the telephone system.
    * @param anEvent an {@link CSTAEvent} object with the event information.
    */
    public void eventOccurred(CSTAEvent anEvent)
    {
        // Message events print their monitor cross reference ID and full XML; any other event
        // prints only its class name.
        if (anEvent instanceof CSTAMessageEvent) {
            CSTAMessageEvent msgEv = (CSTAMessageEvent)anEvent;
            try {
                System.out.println("CrossRef: " + msgEv.getMessage().getMonitorCrossRefID()); //$NON-NLS-1$
                System.out.println(msgEv.getMessage().toXMLMessage());
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        else {
            System.out.println(anEvent.getClass().getName());
        }
    }
}
