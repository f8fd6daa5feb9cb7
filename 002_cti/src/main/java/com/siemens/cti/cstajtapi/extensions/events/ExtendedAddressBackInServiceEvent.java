package com.siemens.cti.cstajtapi.extensions.events;

import com.siemens.cti.cstajtapi.AddressImpl;

import javax.telephony.Address;
import javax.telephony.MetaEvent;
import javax.telephony.events.AddrEv;

/**
 * The device of the address is back in service. The constructor dispatches the event itself, to the
 * address observers only. Cause and meta code are fixed, and the event belongs to no meta event.
 */
public class ExtendedAddressBackInServiceEvent
  implements ExtendedAddressEvent
{

  public static final int ID = 1000;

  private AddressImpl fAddr;
  private int fCause = 100;
  private int fMetaCode = 136;

  public ExtendedAddressBackInServiceEvent( AddressImpl anAddr )
  {
    fAddr = anAddr;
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
    return ID;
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
