package com.siemens.cti.cstajtapi.extensions.events;

import com.siemens.cti.cstajtapi.AddressImpl;

import javax.telephony.Address;
import javax.telephony.MetaEvent;
import javax.telephony.events.AddrEv;

/**
 * A change of the address's device. The constructor dispatches the event itself, to the address
 * observers only. Cause and meta code are fixed, and the event belongs to no meta event.
 */
public abstract class AbstractExtendedAddressEvent
  implements ExtendedAddressEvent
{

  private int fID;
  private AddressImpl fAddr;
  private int fCause = 100;
  private int fMetaCode = 136;

  protected AbstractExtendedAddressEvent( AddressImpl anAddr, int anID )
  {
    fAddr = anAddr;
    fID = anID;
    dispatchEvent();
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
    return fID;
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

  private void dispatchEvent()
  {
    AddrEv[] arr = { this };
    fAddr.getDispatchingAddressObserver().addressChangedEvent( arr );
  }

}
