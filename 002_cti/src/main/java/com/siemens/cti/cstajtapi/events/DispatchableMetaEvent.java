/*
 * Meta event that JTAPIEventQueue can dispatch through dispatchEvent.
 */
package com.siemens.cti.cstajtapi.events;

import javax.telephony.MetaEvent;

public interface DispatchableMetaEvent extends MetaEvent
{
  public void dispatchEvent();
}
