/*
 * Marks the end of events for one terminal with a single object that serves as both a
 * listener-style TerminalEvent and an observer-style TermEv. Its cause, meta code and ID are fixed
 * constants, and it has no parent meta event.
 */
package com.siemens.cti.cstajtapi.events;

import com.siemens.cti.cstajtapi.TerminalImpl;

import javax.telephony.MetaEvent;
import javax.telephony.Terminal;
import javax.telephony.TerminalEvent;
import javax.telephony.events.TermEv;

public class TerminalEventTransmissionEndedEvent implements TermEv, TerminalEvent {
  private TerminalImpl fTerm;
  private int fCause = 100;
  private int fMetaCode = 136;
  
  public TerminalEventTransmissionEndedEvent(TerminalImpl aTerm) {
    fTerm = aTerm;
  }
  
  public Terminal getTerminal() {
    return fTerm;
  }
  
  public int getCause() { return fCause; }
  
  public int getMetaCode() { return fMetaCode; }
  
  public boolean isNewMetaEvent() { return false; }
  
  public int getID() { return 121; }
  
  public Object getObserved() { return fTerm; }
  
  public Object getSource() { return fTerm; }
  
  public MetaEvent getMetaEvent() { return null; }
  
  /**
   * Delivers the listener form first, then the same object wrapped in a one-element batch, to the
   * terminal's dispatching observer.
   */
  public void dispatchEvent() {
    TermEv[] arr = new TermEv[1];
    arr[0] = this;
    fTerm.getDispatchingTerminalObserver().
      terminalListenerEnded(this);
    fTerm.getDispatchingTerminalObserver().
      terminalChangedEvent(arr);
  }
}
