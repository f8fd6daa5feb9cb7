/*
 * Address event that tells an address's dispatching observer that listening has ended. It carries
 * only the address, with fixed ID 100, cause 100 and meta code 136, no meta event, and it never
 * reports a new meta event.
 */
package com.siemens.cti.cstajtapi.events;

import com.siemens.cti.cstajtapi.AddressImpl;

import javax.telephony.Address;
import javax.telephony.AddressEvent;
import javax.telephony.MetaEvent;
import javax.telephony.events.AddrEv;

public class AddressEventTransmissionEndedEvent
  implements AddrEv, AddressEvent
{
  
  private AddressImpl fAddr;
  private int fCause = 100;
  private int fMetaCode = 136;
  
  
    public AddressEventTransmissionEndedEvent( AddressImpl anAddr )
    {
      fAddr = anAddr;
    }
  
  public Address getAddress()
  {
    return fAddr;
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
  	return false;
  }
  
  public int getID()
  {
    return 100;
  }
  
  public Object getObserved()
  {
    return fAddr;
  }
  
  public Object getSource()
  {
    return fAddr;
  }
  
  public MetaEvent getMetaEvent()
  {
    return null;
  }
  
  
  
  /**
   * Calls addressListenerEnded first and then addressChangedEvent with a one-element array, so the
   * same dispatching observer receives this event twice, through both callbacks, in that order.
   */
  public void dispatchEvent()
  {
    AddrEv[] arr = { this };
    fAddr.getDispatchingAddressObserver().addressListenerEnded( this );
    fAddr.getDispatchingAddressObserver().addressChangedEvent( arr );
  }
  
}
