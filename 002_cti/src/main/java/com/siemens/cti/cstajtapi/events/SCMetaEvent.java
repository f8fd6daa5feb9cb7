/*
 * Single-call meta event: it holds one call, an ID and a cause code parsed with the core
 * call-event table. dispatchEvent sends it to that call's dispatching call listener through the
 * callback chosen by the ID.
 */
package com.siemens.cti.cstajtapi.events;

import com.siemens.cti.cstajtapi.CallImpl;

import javax.telephony.Call;
import javax.telephony.MetaEvent;
import javax.telephony.SingleCallMetaEvent;

public class SCMetaEvent
  implements SingleCallMetaEvent, DispatchableMetaEvent
{
  
  private CallImpl fCall;
  private int fCause;
  private int fID;
    
  public SCMetaEvent( CallImpl aCall, String aCause, int anID )
  {
    fCall = aCall;
    fID = anID;
    fCause = AbstractCallEventBase.parseCause( aCause );
  }
  
  public Call getCall()
  {
    return fCall;
  }
  
  public int getCause()
  {
    return fCause;
  }
  
  public int getID()
  {
    return fID;
  }
  
  public MetaEvent getMetaEvent()
  {
    return this;
  }
  
  public Object getSource()
  {
    return fCall;
  }
  
  public void dispatchEvent()
  {
    // 210 and 211 map to progress started and ended, and 212 and 213 to snapshot started and
    // ended; other IDs are dropped without notice. JTAPIEventQueue creates only 210 and 211.
    switch( fID )
    {
      case 210:
        fCall.getDispatchingCallListener().singleCallMetaProgressStarted( this );
        break;
        
      case 211:
        fCall.getDispatchingCallListener().singleCallMetaProgressEnded( this );
        break;
        
      case 212:
        fCall.getDispatchingCallListener().singleCallMetaSnapshotStarted( this );
        break;
        
      case 213:
        fCall.getDispatchingCallListener().singleCallMetaSnapshotEnded( this );
        break;
    }
  }
  
}
