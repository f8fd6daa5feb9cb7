package com.siemens.cti.cstamodel;

/**
 * Collects the state changes one CSTA event causes on a call. The handlers open the queue with the
 * CSTA event name and cause before the first transition and close it after the last one.
 */
public interface CSTACallEventQueue {

    /**
     * @param aCSTAEventName the CSTA event name, for example "DeliveredEvent" or "TransferedEvent"
     * @param aCause the CSTA cause of the event
     */
    public void initQueue(String aCSTAEventName,String aCause);

    public void closeEventQueue();

}
