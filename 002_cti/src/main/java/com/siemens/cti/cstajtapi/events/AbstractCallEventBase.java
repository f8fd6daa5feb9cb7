/*
 * Base for core call events: it holds the call, an event ID, a core cause code parsed from a CSTA
 * cause name, and the meta-event context read from a JTAPIEventQueue at construction. fireEvent
 * hands the event to that queue. The queue first dispatches its opening meta event once and then
 * calls dispatchEvent, which passes the event, alone in an array, to the call's dispatching
 * call-control observer. The static parseCause is also called by MCMetaEvent and SCMetaEvent, so
 * meta events and call events share the same cause codes.
 */
package com.siemens.cti.cstajtapi.events;

import com.siemens.cti.cstajtapi.CallImpl;

import java.util.Hashtable;

import javax.telephony.Call;
import javax.telephony.CallEvent;
import javax.telephony.MetaEvent;
import javax.telephony.events.CallEv;

public abstract class AbstractCallEventBase
  implements CallEv, CallEvent, Cloneable
{

  // CSTA cause names mapped to core call event cause codes
  private static final Hashtable fCauseMapping;

  static
  {
    fCauseMapping = new Hashtable<String, Object>();
    fCauseMapping.put( "normal", new Integer( 100 ) );
    fCauseMapping.put( "normalClearing", new Integer( 100 ) );
    fCauseMapping.put( "invalidDestination", new Integer( 104 ) );
    fCauseMapping.put( "invalidCalledDeviceID", new Integer( 104 ) );
    fCauseMapping.put( "incompatibleDestination", new Integer( 103 ) );
    fCauseMapping.put( "invalidObjectState", new Integer( 101 ) );
    fCauseMapping.put( "unknown", new Integer( 101 ) );
    fCauseMapping.put( "newCall", new Integer( 106 ) );
    fCauseMapping.put( "makeCall", new Integer( 106 ) );
    fCauseMapping.put( "consultation", new Integer( 100 ) );
    fCauseMapping.put( "transfer", new Integer( 100 ) );
    fCauseMapping.put( "alternate", new Integer( 100 ) );
    fCauseMapping.put( "busy", new Integer( 100 ) );
    fCauseMapping.put( "callBack", new Integer( 100 ) );
    fCauseMapping.put( "callCancelled", new Integer( 102 ) );
    fCauseMapping.put( "callForward", new Integer( 100 ) );
    fCauseMapping.put( "callForwardImmediate", new Integer( 100 ) );
    fCauseMapping.put( "callForwardBusy", new Integer( 100 ) );
    fCauseMapping.put( "callForwardNoAnswer", new Integer( 100 ) );
    fCauseMapping.put( "callNotAnswered", new Integer( 100 ) );
    fCauseMapping.put( "callPickup", new Integer( 100 ) );
    fCauseMapping.put( "conference", new Integer( 100 ) );
    fCauseMapping.put( "doNotDisturb", new Integer( 100 ) );
    fCauseMapping.put( "park", new Integer( 100 ) );
    fCauseMapping.put( "recall", new Integer( 100 ) );
    fCauseMapping.put( "redirected", new Integer( 100 ) );
    fCauseMapping.put( "singleStepTransfer", new Integer( 100 ) );
    fCauseMapping.put( "timeout", new Integer( 101 ) );
    fCauseMapping.put( "monitorLost", new Integer( 107 ) );      
  }

  
  private CallImpl fCall;
  private int fCause;
  private int fID;
  private int fMetaCode;
  private boolean fIsNewMetaEvent;
  private MetaEvent fMetaEvent;
  private JTAPIEventQueue fQueue;
  
  public AbstractCallEventBase( CallImpl aCall, int anID, String aCause, JTAPIEventQueue anEventQueue )
  {
    fCall = aCall;
    fCause = parseCause( aCause );
    fID = anID;
    fMetaCode = anEventQueue.getCurrentMetaCode();
    // The queue clears its new-meta flag as it reads it, so only the first event built after
    // initQueue records true; later events from the same queue record false.
    fIsNewMetaEvent = anEventQueue.isNewMetaEvent();
    fMetaEvent = anEventQueue.getCurrentMetaEvent();
    fQueue = anEventQueue;
  }
  
  public Call getCall()
  {
    return fCall;
  }

  public int getCause()
  {
    return fCause;
  }

  public int getMetaCode()
  {
    return fMetaCode;
  }

  public boolean isNewMetaEvent()
  {
    return fIsNewMetaEvent;
  }

  public int getID()
  {
    return fID;
  }

  /**
   * Call events report no observed object; getSource returns the call instead.
   */
  public Object getObserved()
  {
      return null;
  }
  
  /**
   * Shallow copy through Object.clone, so the copy shares the call, the meta event and the queue
   * with the original. On any exception it prints the trace and returns null, so callers must
   * handle a null result.
   */
  public AbstractCallEventBase getClone()
  {
    try
    {
      return (AbstractCallEventBase)clone();
    }
    catch( Exception ex )
    {
      ex.printStackTrace();
      return null;
    }
  }
  
  public MetaEvent getMetaEvent()
  {
      return fMetaEvent;
  }

  public Object getSource()
  {
      return fCall;
  }

  /**
   * The observer takes a batch, so the single event is wrapped in a one-element array. This method
   * is reached through fireEvent and the queue.
   */
  protected void dispatchEvent()
  {
    CallEv[] arr = { this }; 
    fCall.getDispatchingCallControlCallObserver().callChangedEvent( arr );
  }  
  
  protected static int parseCause( String aCause )
  {
    if( aCause == null )
      return 101;
    
    Integer cause = (Integer)fCauseMapping.get( aCause );
    return ( cause != null ? cause.intValue() : 101 );
  }
  
  /**
   * Goes through the queue instead of dispatching directly, so that the queue can dispatch its
   * current meta event before the first call event.
   */
  protected void fireEvent()
  {
  	fQueue.addEventToQueue(this);
  }
  
}
