/*
 * Pairs call events with JTAPI meta events for one or two calls. initQueue starts a cycle: from
 * the CSTA event name and cause it builds an opening and a closing meta event and picks the meta
 * code that events built afterwards copy. addEventToQueue dispatches the opening meta event before
 * the first event and then the event itself. closeEventQueue dispatches the closing meta event.
 * The new-meta flag is cleared by its first read.
 */
package com.siemens.cti.cstajtapi.events;

import com.siemens.cti.cstajtapi.CallImpl;
import com.siemens.cti.cstamodel.CSTACallEventQueue;

import javax.telephony.MetaEvent;

public class JTAPIEventQueue
    implements CSTACallEventQueue
{
    
    private CallImpl fCall;
    private CallImpl fSecCall;
    
    private DispatchableMetaEvent fCurrMetaEvent;
    private DispatchableMetaEvent fCloseMetaEvent;
    
    /**
     * Stays at this default until initQueue picks another code.
     */
    private int fCurrMetaCode = 136;
    private boolean fNewMeta = false;
    /**
     * Never reset, so a queue dispatches at most one opening meta event in its lifetime, even if
     * initQueue runs again.
     */
    private boolean fMetaEventFired = false;
    
    public JTAPIEventQueue(CallImpl aCall) 
    {
        fCall = aCall;
    }

    public JTAPIEventQueue(CallImpl aCall, CallImpl aSecondCall) 
    {
        fCall = aCall;
        fSecCall = aSecondCall;
    }
    
    
    /**
     * Sends the closing meta event only once the new-meta flag has been consumed by
     * isNewMetaEvent, as every AbstractCallEventBase constructor does. If no event was built after
     * initQueue, the close is skipped.
     */
    public void closeEventQueue()
    {
        if( !fNewMeta && fCloseMetaEvent != null )
          fCloseMetaEvent.dispatchEvent();
    }
    
    
    public void initQueue(String aCSTAEventName, String aCause)
    {
        fNewMeta = true;
        
        // Conference and transfer use the two-call MCMetaEvent with IDs 200/201 and 202/203. Every
        // other name uses the single-call SCMetaEvent with 210/211.
        if( aCSTAEventName.equals( "ConferencedEvent" ) )
        {
            fCurrMetaEvent = new MCMetaEvent( fCall, fSecCall, aCause, 200 );
            fCloseMetaEvent = new MCMetaEvent( fCall, fSecCall, aCause, 201 );
            fCurrMetaCode = 133;
        }      
        else if( aCSTAEventName.equals( "TransferedEvent" ) )
        {
            fCurrMetaEvent = new MCMetaEvent( fCall, fSecCall, aCause, 202 );
            fCloseMetaEvent = new MCMetaEvent( fCall, fSecCall, aCause, 203 );
            fCurrMetaCode = 134;
        }
        else
        {
          fCurrMetaEvent = new SCMetaEvent( fCall, aCause, 210 );
          fCloseMetaEvent = new SCMetaEvent( fCall, aCause, 211 );
    
          // DeliveredEvent gives 128 only for cause "newCall", and EstablishedEvent only for
          // "callPickup"; otherwise each gives 129. Any name not tested here also gets 129.
          if( aCSTAEventName.equals( "ConnectionClearedEvent" ) )
          {
              // Clearing on a call with more than two connections gives 131, otherwise 132. Null
              // connections count as two or fewer. Read once: another thread may end the call
              // between two reads.
              javax.telephony.Connection[] conns = fCall.getConnections();
              if( conns != null && conns.length > 2 )
                  fCurrMetaCode = 131;
              else
                  fCurrMetaCode = 132;
          }
          else if( aCSTAEventName.equals( "DivertedEvent" ) )
              fCurrMetaCode = 132;
          else if( aCSTAEventName.equals( "OriginatedEvent" ) || aCSTAEventName.equals( "ServiceInitiatedEvent" ) )
              fCurrMetaCode = 128;
          else if( aCSTAEventName.equals( "DeliveredEvent" ) )
              fCurrMetaCode = (aCause.equals( "newCall"))?128:129;
          else if (aCSTAEventName.equals("EstablishedEvent"))
              fCurrMetaCode = (aCause.equals("callPickup"))?128:129;
        	else
        	    fCurrMetaCode = 129;
        }
    }
    
    public MetaEvent getCurrentMetaEvent()
    {
        return fCurrMetaEvent;
    }
    
    public int getCurrentMetaCode()
    {
        return fCurrMetaCode;
    }
    
    /**
     * Read-and-clear: returns true at most once after each initQueue.
     */
    public boolean isNewMetaEvent()
    {
        boolean ret = fNewMeta;
        fNewMeta = false;
        return ret;
    }

    /**
     * Dispatches synchronously on the caller's thread. An event queued while no meta event exists
     * is dispatched on its own and does not use up the one-time meta firing.
     */
    public void addEventToQueue(AbstractCallEventBase anEvent)
    {
        if( !fMetaEventFired && fCurrMetaEvent != null )
        {
            fMetaEventFired = true;
            // The meta event is dispatched only once, right before the first call event.
            fCurrMetaEvent.dispatchEvent();
        }
        
        anEvent.dispatchEvent();
        
    }

    
}
