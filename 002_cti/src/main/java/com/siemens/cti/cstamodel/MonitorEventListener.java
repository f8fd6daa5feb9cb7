package com.siemens.cti.cstamodel;

/**
 * Implement this interface to be notified of state changes of the
 * {@link com.siemens.cti.cstamodel.MonitorController MonitorController} instances.<BR>
 *
 * Your implementation will get called after a CSTA event has been dispatched by
 * the {@link com.siemens.cti.cstamodel.MonitorController MonitorController}
 * to the device mirrors (instances of
 * {@link com.siemens.cti.cstamodel.MonitoredDevice MonitoredDevice}).<BR><BR>
 *
 * The collection of
 * {@link com.siemens.cti.cstamodel.MonitoredDevice MonitoredDevice}
 * instances can be obtained via a
 * {@link com.siemens.cti.cstamodel.MonitorController MonitorController}
 * instance:
 * {@link com.siemens.cti.cstamodel.MonitorController#getMonitoredDevices()
 * getMonitoredDevices()}.
 *
 *
 * @see com.siemens.cti.cstamodel.MonitorController
 * @see com.siemens.cti.cstamodel.MonitoredDevice
 */
public interface MonitorEventListener {

    /**
     * When this method is called, a CSTA event has been received by the
     * {@link MonitorController} instance and all model updates for it are done.
     * <P>NOTE: When this method is called, it is possible that more than one
     * model entity has been changed.
     */
    public void monitorEventOccurred();
}
