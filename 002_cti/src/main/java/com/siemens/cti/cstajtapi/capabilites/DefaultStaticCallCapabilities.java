/*
 * Every capability query gets a fixed answer from one shared instance, whatever call, terminal
 * connection or destination is passed. The private constructor means getInstance is the only way
 * to reach it.
 */
package com.siemens.cti.cstajtapi.capabilites;

import javax.telephony.Call;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.capabilities.CallControlCallCapabilities;

/**
 * Shared, stateless capability set of calls in general. An operation is reported as possible when
 * a call supports it in some state; the rest report false.
 */
public class DefaultStaticCallCapabilities
    implements CallControlCallCapabilities
{

  /**
   * Built when the class loads, so getInstance never returns null and needs no locking.
   */
  private static DefaultStaticCallCapabilities fInst = new DefaultStaticCallCapabilities();
  public static DefaultStaticCallCapabilities getInstance()
  {
    return fInst;
  }

  private DefaultStaticCallCapabilities()
  {

  }

  public boolean isObservable() {
    return true;
  }

  public boolean canConnect() {
    return true;
  }

  public boolean canDrop() {
    return true;
  }

  public boolean canOffHook() {
    return false;
  }

  public boolean canSetConferenceController() {
    return false;
  }

  public boolean canSetTransferController() {
    return false;
  }

  public boolean canSetTransferEnable() {
    return false;
  }

  public boolean canSetConferenceEnable() {
    return false;
  }

  public boolean canTransfer() {
    return true;
  }

  /**
   * The argument is not checked, so any call, including null, gets true; the String overload below
   * does the same.
   */
  public boolean canTransfer(Call aCall) {
    return true;
  }

  public boolean canTransfer(String aDestination) {
    return true;
  }

  public boolean canConference() {
    return true;
  }

  public boolean canAddParty() {
    return false;
  }

  public boolean canConsult() {
    return true;
  }

  public boolean canConsult(TerminalConnection aTerminalConnection, String aDestination) {
    return true;
  }

  /**
   * Consulting without a destination reports false, while the overload taking a destination
   * reports true.
   */
  public boolean canConsult(TerminalConnection aTerminalConnection) {
    return false;
  }
}
