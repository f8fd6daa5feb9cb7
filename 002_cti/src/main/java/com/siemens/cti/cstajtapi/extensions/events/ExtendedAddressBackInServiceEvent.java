package com.siemens.cti.cstajtapi.extensions.events;

import com.siemens.cti.cstajtapi.AddressImpl;

/**
 * The device of the address is back in service. The constructor dispatches the event itself.
 */
public class ExtendedAddressBackInServiceEvent
  extends AbstractExtendedAddressEvent
{

  public static final int ID = 1000;

  public ExtendedAddressBackInServiceEvent( AddressImpl anAddr )
  {
    super( anAddr, ID );
  }

}
