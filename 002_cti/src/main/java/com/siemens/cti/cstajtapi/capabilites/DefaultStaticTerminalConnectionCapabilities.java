package com.siemens.cti.cstajtapi.capabilites;

import javax.telephony.callcontrol.capabilities.CallControlTerminalConnectionCapabilities;

/**
 * Shared, stateless capability set of terminal connections in general. Answer, hold and unhold
 * are reported as possible; join and leave report false.
 */
public class DefaultStaticTerminalConnectionCapabilities
    implements CallControlTerminalConnectionCapabilities
{

  private static DefaultStaticTerminalConnectionCapabilities fInst = new DefaultStaticTerminalConnectionCapabilities();
  /**
   * Always returns the one instance created when the class loads.
   */
  public static DefaultStaticTerminalConnectionCapabilities getInstance()
  {
    return fInst;
  }

  private DefaultStaticTerminalConnectionCapabilities()
  {

  }

  public boolean canAnswer() {
    return true;
  }

  public boolean canHold() {
    return true;
  }

  public boolean canUnhold() {
    return true;
  }

  public boolean canJoin() {
    return false;
  }

  public boolean canLeave() {
    return false;
  }
}
