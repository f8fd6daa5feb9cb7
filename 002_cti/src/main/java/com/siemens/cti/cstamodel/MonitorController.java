package com.siemens.cti.cstamodel;

import com.siemens.cti.cstaxml.CSTABean;
import com.siemens.cti.cstaxml.CSTAConnectionLostEvent;
import com.siemens.cti.cstaxml.CSTAConnectionLostException;
import com.siemens.cti.cstaxml.CSTAEvent;
import com.siemens.cti.cstaxml.CSTAEventListener;
import com.siemens.cti.cstaxml.CSTAMessageEvent;
import com.siemens.cti.cstaxml.CSTATelephonyService;
import com.siemens.cti.cstaxml.CSTAXMLMessage;

import java.lang.reflect.Method;
import java.util.Collection;
import java.util.Hashtable;

import org.apache.log4j.Logger;

/**
 * CSTA object controller component class. This class manages all
 * {@link com.siemens.cti.cstamodel.MonitoredDevice MonitoredDevice}
 * instances for a single CSTA connection.
 *
 */
public class MonitorController
    implements CSTAEventListener,CSTASwitchingSubDomain
{
    protected static Logger fLog = Logger.getLogger(MonitorController.class);

    /**
     * CSTA XML protocol management instance.
     */
    private CSTABean fCSTABean;

    /**
     * CSTA services XML message renderer.
     */
    private CSTATelephonyService fTelephonyService;

    /**
     * Maps dialing numbers to the monitored device instances.
     */
    private Hashtable fDialingNumber2MonitoredObjects;

    /**
     * Maps the monitor cross-ref ID values to the monitored device instances.
     */
    private Hashtable fCrossRefID2MonitoredObjects;

    private MonitorEventListener    fEventListener;
    private String                  fConnectionString;

    /**
     * Hidden so that no controller exists without an open CSTA connection.
     */
    private MonitorController()
    {
        // Do nothing - hide the default contructor.
    }

    /**
     * Creates a new controller instance using the connection data provided.<BR>
     * Calling this causes the controller to open the CSTA connection to the switch.
     * To close, call
     * {@link com.siemens.cti.cstamodel.MonitorController#shutdown() shutdown()}.
     *
     *
     * @param aConnectString the connect data.
     * @throws Exception in case of a connect failure.
     */
    public MonitorController(String aConnectString) throws Exception
    {
        fDialingNumber2MonitoredObjects = new Hashtable();
        fCrossRefID2MonitoredObjects = new Hashtable();
        fCSTABean = new CSTABean(aConnectString);
        // The listener is registered before the connection starts, so events arriving from the
        // start of the connection reach eventOccurred, and the maps above already exist for them.
        fCSTABean.addCSTAEventListener(this);
        fCSTABean.startConnection();

        fTelephonyService           = new CSTATelephonyService(fCSTABean);

        fConnectionString = aConnectString;
    }

    public boolean isMonitoredNumber(String aDialingNumber)
    {
        // The null check is needed because Hashtable.containsKey throws NullPointerException for a
        // null key.
        return aDialingNumber==null ? false : fDialingNumber2MonitoredObjects.containsKey(aDialingNumber);
    }

    public String getConnectionString()
    {
        return fConnectionString;
    }

    public void setMonitorEventListener(MonitorEventListener aListener)
    {
        fEventListener = aListener;
    }

    /**
     * Receives the incoming CSTA Events. These are then orchestrated
     * to the appropriate <code>MonitoredDevice</code> instances.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice
     */
    public void eventOccurred(CSTAEvent anEvent)
    {
        // A lost connection clears every monitor and returns at once, so the MonitorEventListener
        // is not notified for this event. Any other non-message event skips dispatch but still
        // notifies the listener.
        if (anEvent instanceof CSTAConnectionLostEvent)
        {
            connectionLost();
            return;
        }

        if (anEvent instanceof CSTAMessageEvent)
        {
            CSTAXMLMessage msg = ((CSTAMessageEvent) anEvent).getMessage();
            // Each message type maps by name to a handler, e.g. type "HeldEvent" dispatches to
            // handleCSTAHeldEvent(CSTAXMLMessage). A subclass adds a handler by declaring a public
            // method with that name and a single CSTAXMLMessage parameter.
            String methodName = "handleCSTA" + msg.getMessageType();

            // Introspection for the appropriate message dispatch
            // method. If the direct event implementation does not exist,
            // the inherited event dispatch method is invoked.
            try
            {
                Class[] paramTypes = new Class[] { CSTAXMLMessage.class };

                fLog.debug(
                    "Trying to dispatch CSTA message to " + methodName + "() method.");

                // getMethod finds only public methods, including those declared in a subclass. A
                // handler that is not public is treated as missing.
                Method m = this.getClass().getMethod(
                               methodName,
                               paramTypes);

                // An exception thrown inside a handler reaches the generic catch below as a
                // wrapped reflection exception. It is logged as a warning and never propagates to
                // the CSTABean.
                m.invoke(
                    this,
                    new Object[]
                    {
                        msg
                    });

                fLog.debug(
                    "Dispatch to " + methodName + "() completed.");
            }
            catch (NoSuchMethodException ex)
            {
                // Message types without a handler, such as responses, are expected, so this is
                // logged only at debug level.
                fLog.debug(
                    "Dispatching to " + methodName + "() failed.");

            }
            catch (Exception ex)
            {
                fLog.warn("Cannot dispatch request - reflection call failed.", ex);
            }
        }

        // The listener is called after every message event, whether or not a handler was found or
        // succeeded. Its exceptions are logged and swallowed.
        if (fEventListener != null)
        {
            try
            {
                fEventListener.monitorEventOccurred();
            }
            catch (Exception ex)
            {
                fLog.warn("Listener notification failed.", ex);
            }
        }
    }

    /**
     * Returns the telephony service rendering instance.
     */
    public CSTATelephonyService getTelephonyService()
    {
        return fTelephonyService;
    }

    /**
     * Closes the CSTA connection and clears all devices and monitors.
     */
    public void shutdown()
    {
        // The connection is stopped first, and then every device gets notifyMonitorLost. No
        // monitorStop requests are sent for the remaining monitors.
        fCSTABean.stopConnection();
        clearAllMonitors();
    }

    /**
     * Returns the existing device if the number is already monitored, otherwise starts a new
     * monitor. anAddress must not be null, because Hashtable.get rejects null keys outside the try
     * block. Returns null when an unexpected exception occurs during setup, such as a snapshot that
     * times out; a device already registered is then removed again with its monitor.
     */
    public CSTADevice getMonitor(String anAddress) throws CSTAErrorCodeException
    {
        // Find out if there is a CSTA device model object in the clients database.
        MonitoredDevice dev = (MonitoredDevice)fDialingNumber2MonitoredObjects.get(anAddress);

        if (dev == null)
        {
            // Not yet under monitor
            try
            {
                // Monitor the device and get the cross ref ID.
                CSTAXMLMessage monitorStartResp =
                    fTelephonyService.monitorStart(anAddress);

                if (monitorStartResp.isErrorMessage())
                {
                    // This call always throws, so execution never continues past it for an error
                    // response.
                    MonitoredDevice.parseErrorMessageAndThrowException(monitorStartResp); // throws an exception
                }

                String crossRefID = monitorStartResp.getMonitorCrossRefID();

                // The device is registered in both maps before its state changes and before the
                // snapshot. From this point, events carrying the new cross-ref ID resolve to it.
                dev = createMonitoredDeviceInstance(anAddress, crossRefID);
                fDialingNumber2MonitoredObjects.put(anAddress, dev);
                fCrossRefID2MonitoredObjects.put(crossRefID, dev);

                dev.transformToCSTADeviceMonitoredState();

                //
                // Now force a snapshot to determine in/out of service state.
                // The error code sub field is read, if present, or else
                // the device is assumed to be in service.
                //
                CSTAXMLMessage msg = fTelephonyService.snapshotDevice( anAddress );
                String deviceOutOfService = msg.getNodeValueForKey("CSTAErrorCode.systemResourceAvailability");
                // Only the exact value "resourceOutOfService" marks the device out of service. A
                // missing key or any other value leaves it in service.
                if(deviceOutOfService!=null && deviceOutOfService.equals("resourceOutOfService")) {
                    dev.transformToCSTADeviceOutOfService();
                } else {
                    // by default, we assume that everything is in service
                    dev.transformToCSTADeviceBackInService();
                }

            }
            catch (CSTAErrorCodeException errCodeEx)
            {
                throw errCodeEx;
            }
            catch (CSTAConnectionLostException ex)
            {
                // A lost connection is reported to the caller as an error code (-5), not as a
                // connection exception.
                throw new CSTAErrorCodeException(-5);
            }
            catch (Exception ex)
            {
                fLog.warn("Exception occured during getMonitor() ",ex);
                if (dev != null) removeMonitor(dev);
                return null;
            }
        }
        return dev;
    }

    /**
     * Override this method to create your own device objects as a descendant of
     * <code>MonitoredDevice</code> when a monitor is requested.
     *
     * @param aLocalAddress the local address of the device
     * @param aMonitorCrossRefID the CSTA monitorCrossRefID of the device
     */
    protected MonitoredDevice createMonitoredDeviceInstance(
      String aLocalAddress,
      String aMonitorCrossRefID)
    {
        // Called before the device is put into either map. An override must not expect the device
        // to be registered yet.
        return new MonitoredDevice(aLocalAddress, aMonitorCrossRefID, this);
    }

    /**
     * Acts only if the device's cross-ref ID is still registered, so a second call for the same
     * device does nothing.
     */
    public void removeMonitor(CSTADevice aDevice)
    {
        String crossRefID = aDevice.getMonitorCrossRefID();
        if (fCrossRefID2MonitoredObjects.remove(crossRefID) != null)
        {
            // Both maps are cleared before monitorStop is sent. If monitorStop throws, the device
            // is still no longer tracked, and the not-monitored state change is skipped.
            fDialingNumber2MonitoredObjects.remove(aDevice.getDialingNumber());

            try
            {
                fTelephonyService.monitorStop(crossRefID);

                aDevice.transformToCSTADeviceNotMonitoredState();
            }
            catch (Exception ex)
            {
                fLog.warn("Exception occured during removeMonitor() ",ex);
            }
        }
    }

    public Collection getMonitoredDevices()
    {
        // This is a live view backed by the Hashtable, so it reflects later additions and
        // removals.
        return fDialingNumber2MonitoredObjects.values();
    }

    private void clearAllMonitors()
    {
        // The values are copied to an array so that the live Hashtable view is not iterated while
        // devices are notified. The maps are cleared only after every device has been notified.
        Object[] arr = fDialingNumber2MonitoredObjects.values().toArray();
        for (int i=0; i<arr.length; i++)
        {
            MonitoredDevice dev = (MonitoredDevice)arr[i];
            if (dev != null) dev.notifyMonitorLost();
        }

        fDialingNumber2MonitoredObjects.clear();
        fCrossRefID2MonitoredObjects.clear();

    }

    /**
     * All incoming events are referenced using the monitorCrossRefID.
     * This method returns the <code>MonitoredDevice</code> instance that the
     * event is referencing or null in case the ID is not known.
     */
    private MonitoredDevice getMonitoredDeviceForCrossRefIDFromMessage(CSTAXMLMessage aMsg)
    {
        // Events are matched to devices by cross-ref ID only, never by dialing number.
        String monitorCrossRefID = aMsg.getMonitorCrossRefID();
        if (monitorCrossRefID == null)
        {
            fLog.warn(
              "Received "
              + aMsg.getMessageType()
              + " with no monitorCrossRefID"
              + " - cannot resolve terminal object.");

            return null;
        }

        return (MonitoredDevice)fCrossRefID2MonitoredObjects.get(monitorCrossRefID);
    }

    //------------------------------------------------------------------
    // Here the inbound event routing is specified as handlers for
    // these queued events
    //------------------------------------------------------------------

    public void handleCSTASystemStatus(CSTAXMLMessage aMsg)
    {
        // "initializing" is handled like a lost connection and drops all monitors. Other status
        // values are ignored. A missing systemStatus field throws inside the handler, and
        // eventOccurred logs it.
        if (aMsg.getFieldValueFromMessage("systemStatus").equals("initializing"))
        {
            connectionLost();
        }
        else if (aMsg.getFieldValueFromMessage("systemStatus").equals("normal"))
        {
            connectionRestored();
        }
    }

    /**
     * Handle the event received when a monitor is reset.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#notifyMonitorLost
     */
    public void handleCSTAMonitorStop(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;

        // The switch has already ended this monitor, so the device is only unregistered and
        // notified. No monitorStop request is sent.
        fCrossRefID2MonitoredObjects.remove(device.getMonitorCrossRefID());
        fDialingNumber2MonitoredObjects.remove(device.getDialingNumber());
        device.notifyMonitorLost();
    }

    /**
     * Handles <code>OriginatedEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#originatedEvent
     */
    public void handleCSTAOriginatedEvent(CSTAXMLMessage aMsg)
    {
        // Events for cross-ref IDs that are no longer registered, for example after removeMonitor
        // or a lost connection, are dropped without notice. The other event handlers follow the
        // same pattern.
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.originatedEvent(aMsg);
    }

    /**
     * Handles <code>DeliveredEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#deliveredEvent
     */
    public void handleCSTADeliveredEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.deliveredEvent(aMsg);
    }

    /**
     * Handles <code>DivertedEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#divertedEvent
     */
    public void handleCSTADivertedEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.divertedEvent(aMsg);
    }

    /**
     * Handles <code>EstablishedEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#establishedEvent
     */
    public void handleCSTAEstablishedEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.establishedEvent(aMsg);
    }

    /**
     * Handles <code>ConnectionClearedEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#connectionClearedEvent
     */
    public void handleCSTAConnectionClearedEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.connectionClearedEvent(aMsg);
    }

    /**
     * Handles <code>FailedEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#failedEvent
     */
    public void handleCSTAFailedEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.failedEvent(aMsg);
    }

    /**
     * Handles <code>HeldEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#heldEvent
     */
    public void handleCSTAHeldEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.heldEvent(aMsg);
    }

    /**
     * Handles <code>RetrievedEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#retrievedEvent
     */
    public void handleCSTARetrievedEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.retrievedEvent(aMsg);
    }

    /**
     * Handles <code>ServiceInitiatedEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#serviceInitiatedEvent
     */
    public void handleCSTAServiceInitiatedEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.serviceInitiatedEvent(aMsg);
    }

    /**
     * Handles <code>QueuedEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#queuedEvent
     */
    public void handleCSTAQueuedEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.queuedEvent(aMsg);
    }

    /**
     * Handles <code>ConferencedEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#conferencedEvent
     */
    public void handleCSTAConferencedEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.conferencedEvent(aMsg);
    }

    /**
     * Handles <code>TransferedEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#transferedEvent
     */
    public void handleCSTATransferedEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.transferedEvent(aMsg);
    }

    /**
     * Handles <code>NetworkReachedEvent</code> messages.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#networkReachedEvent
     */
    public void handleCSTANetworkReachedEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.networkReachedEvent(aMsg);
    }

    /**
     * Handles MakeCallResponse messages.
     *
     */
    public void handleCSTAMakeCallResponse(CSTAXMLMessage aMsg)
    {
        // MakeCallResponse messages are accepted but not processed.
    }

    /**
     * Handles the AgentLoggedOnEvent message.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#agentLoggedOnEvent
     */
    public void handleCSTAAgentLoggedOnEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.agentLoggedOnEvent(aMsg);
    }

    /**
     * Handles the AgentLoggedOffEvent message.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#agentLoggedOffEvent
     */
    public void handleCSTAAgentLoggedOffEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.agentLoggedOffEvent(aMsg);
    }

    /**
     * Handles the AgentReady message.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#agentReadyEvent
     */
    public void handleCSTAAgentReadyEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.agentReadyEvent(aMsg);
    }

    /**
     * Handles the AgentNotReady message.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#agentNotReadyEvent
     */
    public void handleCSTAAgentNotReadyEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.agentNotReadyEvent(aMsg);
    }

    public void handleCSTAAgentBusyEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.agentBusyEvent(aMsg);
    }

    /**
     * Handles the AgentWorkingAfterCall message.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#agentWorkingAfterCallEvent
     */
    public void handleCSTAAgentWorkingAfterCallEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.agentWorkingAfterCallEvent(aMsg);
    }

    /**
     * Handles the BackInServiceEvent message.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#backInServiceEvent
     */
    public void handleCSTABackInServiceEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.backInServiceEvent(aMsg);
    }

    /**
     * Handles the OutOfServiceEvent message.
     *
     * @see com.siemens.cti.cstamodel.MonitoredDevice#outOfServiceEvent
     */
    public void handleCSTAOutOfServiceEvent(CSTAXMLMessage aMsg)
    {
        MonitoredDevice device = getMonitoredDeviceForCrossRefIDFromMessage(aMsg);
        if (device == null) return;
        device.outOfServiceEvent(aMsg);
    }

    public void connectionLost()
    {
        // clears all monitors
        clearAllMonitors();
    }

    /**
     * Monitors cleared on a lost connection are not restarted here. Callers must call getMonitor
     * again to monitor those numbers.
     */
    public void connectionRestored()
    {
        // no restored() support in this implementation
    }
}
