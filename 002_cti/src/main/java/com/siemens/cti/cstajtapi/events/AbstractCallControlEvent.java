/*
 * Base for call-control call events: on construction it turns a CSTA cause name into a
 * call-control cause code and copies the call's calling address, called address, calling terminal
 * and last redirected address. The base class maps the same name through its own table into the
 * core cause code, so one event carries two codes taken from one string. Because the four values
 * are copied when the event is built, later reassignment of them on the call does not change an
 * event that already exists. Delivery is the base class's, unchanged.
 */
package com.siemens.cti.cstajtapi.events;

import com.siemens.cti.cstajtapi.CallImpl;

import java.util.Hashtable;

import javax.telephony.Address;
import javax.telephony.Terminal;
import javax.telephony.callcontrol.events.CallCtlCallEv;

public abstract class AbstractCallControlEvent
  extends AbstractCallEventBase
  implements CallCtlCallEv
{
    
    // CSTA cause names mapped to call control cause codes
    private static final Hashtable fCallControlCauseMapping;    
    
    static
    {
        fCallControlCauseMapping = new Hashtable<Object, Object>();
        fCallControlCauseMapping.put( "normal", new Integer( 100 ) );
        fCallControlCauseMapping.put( "normalClearing", new Integer( 100 ) );
        fCallControlCauseMapping.put( "newCall", new Integer( 100 ) );
        fCallControlCauseMapping.put( "makeCall", new Integer( 100 ) );
        fCallControlCauseMapping.put( "consultation", new Integer( 100 ) );
        fCallControlCauseMapping.put( "transfer", new Integer( 212 ) );
        fCallControlCauseMapping.put( "alternate", new Integer( 202 ) );
        fCallControlCauseMapping.put( "busy", new Integer( 203 ) );
        fCallControlCauseMapping.put( "callBack", new Integer( 204 ) );
        fCallControlCauseMapping.put( "callCancelled", new Integer( 100 ) );
        fCallControlCauseMapping.put( "callForward", new Integer( 210 ) );
        fCallControlCauseMapping.put( "callForwardImmediate", new Integer( 210 ) );
        fCallControlCauseMapping.put( "callForwardBusy", new Integer( 210 ) );
        fCallControlCauseMapping.put( "callForwardNoAnswer", new Integer( 210 ) );
        fCallControlCauseMapping.put( "callNotAnswered", new Integer( 205 ) );
        fCallControlCauseMapping.put( "callPickup", new Integer( 206 ) );
        fCallControlCauseMapping.put( "conference", new Integer( 207 ) );
        fCallControlCauseMapping.put( "doNotDisturb", new Integer( 208 ) );
        fCallControlCauseMapping.put( "park", new Integer( 209 ) );
        fCallControlCauseMapping.put( "recall", new Integer( 202 ) );
        fCallControlCauseMapping.put( "redirected", new Integer( 210 ) );
        fCallControlCauseMapping.put( "singleStepTransfer", new Integer( 212 ) );
        fCallControlCauseMapping.put( "monitorLost", new Integer( 100 ) );
    }
      
  
  
    /**
     * Holds 101 until parseCallControlCause runs, and keeps that value for a null or unmapped
     * cause.
     */
    private int fCallCtlCause = 101;
    private Address fCallingAddress;
    private Address fCalledAddress;
    private Terminal fCallingTerminal;    
    private Address fLastRedirectedAddress;
    
    public AbstractCallControlEvent( CallImpl aCall, int anID, String aCause, JTAPIEventQueue anEventQueue )
    {
      super( aCall, anID, aCause, anEventQueue );
      parseCallControlCause( aCause );
      
      // getCall returns the CallImpl that the base constructor stored, so the cast holds; reading
      // it here fixes the values as they stand when the event is created.
      fCallingAddress = ((CallImpl)getCall()).getCallingAddress();
      fCalledAddress = ((CallImpl)getCall()).getCalledAddress();
      fCallingTerminal = ((CallImpl)getCall()).getCallingTerminal();
      fLastRedirectedAddress = ((CallImpl)getCall()).getLastRedirectedAddress();
    }
    
    public Address getCallingAddress()
    {
        return fCallingAddress;
    }

    public Terminal getCallingTerminal()
    {
      return fCallingTerminal;
    }
    
    public Address getCalledAddress()
    {
      return fCalledAddress;
    }
    
    public Address getLastRedirectedAddress()
    {
      return fLastRedirectedAddress;
    }
    
    public int getCallControlCause()
    {
        return fCallCtlCause;
    }
    
    /**
     * Declared final, so subclasses cannot override delivery; it stays the base's one-element
     * callChangedEvent call.
     */
    protected final void dispatchEvent()
    {
      super.dispatchEvent();
    }
    
    /**
     * Example: "transfer" gives 212 here, while the base table gives 100 for it; "timeout" has no
     * entry in this table, so it gives 101 here, and 101 in the base as well.
     */
    private void parseCallControlCause( String aCause )
    {
      if( aCause == null )
      {
        fCallCtlCause = 101; 
        return;
      }       
        
      
      Integer cause = (Integer)fCallControlCauseMapping.get( aCause );
      fCallCtlCause = ( cause != null ? cause.intValue() : 101 );
    }
    
}
