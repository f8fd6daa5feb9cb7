package com.siemens.cti.cstajtapi.extensions.events;

import com.siemens.cti.cstajtapi.AddressImpl;

/**
 * The device of the address is out of service. The constructor dispatches the event itself.
 */
public class ExtendedAddressOutOfServiceEvent
  extends AbstractExtendedAddressEvent
{

  public static final int ID = 1001;

  public ExtendedAddressOutOfServiceEvent( AddressImpl anAddr )
  {
    super( anAddr, ID );
  }

}
