package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstaxml.CSTAXMLMessage;

import java.util.Iterator;
import java.util.Properties;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import javax.telephony.Address;
import javax.telephony.Connection;

import org.apache.log4j.Logger;
import org.apache.log4j.PropertyConfigurator;

/**
 * Periodically snapshots the observed devices and writes a JTAPI dump to the
 * debug log when the JTAPI model holds more connections than the snapshot
 * reports.
 */
class SurveillanceTask extends TimerTask {

    private final static String JTAPI_DEBUG_LOGFILE_NAME = "jtapi-debug.log";

    private Logger fLog = Logger.getLogger("JTAPI");

    private Vector fPhoneList = new Vector();

    private ProviderImpl fProvider;
    
    /**
     * Static, so log4j is configured once for all tasks in this class loader, by the first
     * constructor call.
     */
    private static boolean fIsInit = false;

    /**
     * Creates a new SurveillanceTask and schedules it on a daemon timer.
     * 
     * @param aProvider
     * @param anCheckIntervalInSeconds
     */
    SurveillanceTask(ProviderImpl aProvider,
                     int anCheckIntervalInSeconds) {
        super();
        fProvider = aProvider;
        init();
        // Daemon timer, so it never keeps the JVM running. The first run comes after one interval,
        // then one every interval; 30 seconds becomes 30000 ms.
        Timer timer = new Timer(true);
        timer.schedule(this,
        		anCheckIntervalInSeconds * 1000,
        		anCheckIntervalInSeconds * 1000);
    }

    /**
     * Runs on the timer thread, over a copy of the list, so numbers added meanwhile wait for the
     * next tick. The catch-all keeps the timer alive, because an uncaught exception would end the
     * Timer thread and every later check. It also skips the remaining numbers for this tick.
     */
    public void run() {
        try {
            Iterator phoneNumIt = new Vector(fPhoneList).iterator();
            while (phoneNumIt.hasNext()) {
                String number = (String) phoneNumIt.next();
                fLog.debug("Snapshotting \"" + number + "\"");
                CSTAXMLMessage msg =
                    fProvider.getTelephonyService()
                            .snapshotDevice(
                                    number);
                // Only a SnapshotDeviceResponse is compared. Any other message type leaves this
                // number unchecked until the next tick.
                if (msg.getMessageType().equals(
                        "SnapshotDeviceResponse")) {
                    int numOfConnections =
                        msg.getSnapshotDeviceSnapshotDataListSize();
                    if (numOfConnections == 1) {
                        String callID = msg
                                .getSnapshotDeviceSnapshotDataListCallID(0);
                        if (callID == null) {
                            // A single connection without a call id is
                            // treated as no connection
                            numOfConnections = 0;
                        }
                    }
                    if (numOfConnections == 0) {
                        Address addr =
                            fProvider
                                    .getAddress(number);
                        Connection connection[] =
                            addr.getConnections();
                        if (connection != null) {
                            dumpConnections(addr, numOfConnections);
                        }
                    } else {
                        dumpConnections(fProvider
                                .getAddress(number),
                                numOfConnections);
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Logs only when JTAPI holds more connections than expected. Equal or fewer connections, or a
     * null array, log nothing. Example: snapshot 1 and JTAPI 3 give one debug line and a dump of
     * all three local connections.
     */
    private void dumpConnections(Address anAddr, int anExpectedNum) {
        Connection connection[] =
            anAddr.getConnections();
        if (connection != null) {
            if (anExpectedNum < connection.length) {
                fLog
                        .debug("Invalid number of connections: Snapshot returned "
                                + anExpectedNum
                                + " connections, JTAPI:"
                                + connection.length);
                fLog.warn("JTAPI dump for \"" + anAddr.getName() + "\":");
                for (int i = 0; i < connection.length; i++) {
                    fLog.warn("Local connection (" + i + "): "
                            + connection[i].toString());
                    Connection remoteConnections[] =
                        connection[i].getCall().getConnections();
                    for (int j = 1
                    /* Skip local here */;
                    j < remoteConnections.length; j++) {
                        fLog.warn("Remote connection (" + i + "/" + j + "): "
                                + remoteConnections[j].toString());
                    }
                }
            }
        }
    }

    /**
     * Adds a phone number to the surveillance list, if not already present.
     * @param aPhoneNumber ObservedPhoneNumber
     */
    void addToSurveillance(String aPhoneNumber) {
        // Duplicates are ignored, so each number is snapshotted once per tick, in insertion order.
        if (!fPhoneList.contains(aPhoneNumber)) {
            fPhoneList.add(aPhoneNumber);
        }
    }

    /**
     * The root logger at FATAL writes only fatal messages to the rolling file, while
     * CSTALoggerRawXML and this task's JTAPI logger log at DEBUG. The file rolls at 400KB with one backup kept.
     */
    private static void init() {
        if (!fIsInit) {
            Properties props = new Properties();
            props.setProperty("log4j.rootLogger", "FATAL, fileLogger");
            props.setProperty("log4j.appender.fileLogger",
                    "org.apache.log4j.RollingFileAppender");
            props.setProperty("log4j.appender.fileLogger.File",
                    JTAPI_DEBUG_LOGFILE_NAME);
            props.setProperty("log4j.appender.fileLogger.layout",
                    "org.apache.log4j.SimpleLayout");
            props.setProperty("log4j.appender.fileLogger.layout",
                    "org.apache.log4j.SimpleLayout");
            props.setProperty("log4j.appender.fileLogger.MaxFileSize", "400KB");
            props.setProperty("log4j.appender.fileLogger.MaxBackupIndex", "1");
            props.setProperty("log4j.logger.CSTALoggerRawXML", "DEBUG");
            props.setProperty("log4j.logger.JTAPI", "DEBUG");
            PropertyConfigurator.configure(props);
            fIsInit = true;

        }

    }

}
