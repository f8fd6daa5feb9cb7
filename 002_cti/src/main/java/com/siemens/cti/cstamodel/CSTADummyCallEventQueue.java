package com.siemens.cti.cstamodel;

/**
 * Queue of the plain CSTA model, which reports no events: both methods do nothing.
 */
public class CSTADummyCallEventQueue implements CSTACallEventQueue {

    public CSTADummyCallEventQueue() {
    }

    public void initQueue(String aCSTAEventName,String aCause) {
    }

    public void closeEventQueue() {
    }

}
