/*
 * Two-call meta event for merges and transfers: it holds a new call, an optional old call, an ID
 * and a cause code parsed with the core call-event table. dispatchEvent picks the listener
 * callback by ID and sends the event to the old call's dispatching listener first, when there is
 * an old call, and then to the new call's. getCall and getSource report the old call, so both
 * return null when no old call was given.
 */
package com.siemens.cti.cstajtapi.events;

import com.siemens.cti.cstajtapi.CallImpl;

import javax.telephony.Call;
import javax.telephony.MetaEvent;
import javax.telephony.MultiCallMetaEvent;

public class MCMetaEvent
  implements MultiCallMetaEvent, DispatchableMetaEvent
{
  private CallImpl fCallNew;
  private CallImpl fCallOld;
  private int fCause;
  private int fID;
  
  
  /**
   * aNewCall must be non-null for dispatch, because every branch of dispatchEvent calls its
   * listener without a check.
   */
  public MCMetaEvent( CallImpl aNewCall, CallImpl anOldCall, String aCause, int anID )
  {
    fCallNew = aNewCall;
    fCallOld = anOldCall;
    fID = anID;
    fCause = AbstractCallEventBase.parseCause( aCause );
  }

  public Call getCall()
  {
    return fCallOld;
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
    return fCallOld;
  }
  
  public void dispatchEvent()
  {
        
    // IDs 200 and 201 map to merge started and ended, and 202 and 203 to transfer started and
    // ended; any other ID dispatches nothing.
    switch( fID )
    {
      
      case 200:
        if( fCallOld != null )
          fCallOld.getDispatchingCallListener().multiCallMetaMergeStarted( this );
        fCallNew.getDispatchingCallListener().multiCallMetaMergeStarted( this );
        break;
        
      case 201:
        if( fCallOld != null )
          fCallOld.getDispatchingCallListener().multiCallMetaMergeEnded( this );
        fCallNew.getDispatchingCallListener().multiCallMetaMergeEnded( this );
        break;
        
      case 202:
        if( fCallOld != null )
          fCallOld.getDispatchingCallListener().multiCallMetaTransferStarted( this );
        fCallNew.getDispatchingCallListener().multiCallMetaTransferStarted( this );
        break;
        
      case 203:
        if( fCallOld != null )
          fCallOld.getDispatchingCallListener().multiCallMetaTransferEnded( this );
        fCallNew.getDispatchingCallListener().multiCallMetaTransferEnded( this );
        break;
    }
      
  }
  
  public Call getNewCall()
  {
      return fCallNew;
  }

  /**
   * Null rather than an empty array when there is no old call.
   */
  public Call[] getOldCalls()
  {
      return ( fCallOld == null ) ? null : new Call[] { fCallOld };
  }
  
}
