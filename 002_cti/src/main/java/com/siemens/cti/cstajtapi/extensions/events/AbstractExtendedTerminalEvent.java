package com.siemens.cti.cstajtapi.extensions.events;

import com.siemens.cti.cstajtapi.TerminalImpl;

import javax.telephony.MetaEvent;
import javax.telephony.Terminal;
import javax.telephony.events.TermEv;

/**
 * A change of the terminal's device. The constructor dispatches the event itself, to the terminal
 * observers only. Cause and meta code are fixed, and the event belongs to no meta event.
 */
public abstract class AbstractExtendedTerminalEvent implements ExtendedTerminalEvent {
  private int fID;
  private TerminalImpl fTerm;
  private int fCause = 100;
  private int fMetaCode = 136;

  protected AbstractExtendedTerminalEvent(TerminalImpl aTerm, int anID) {
    fTerm = aTerm;
    fID = anID;
    dispatchEvent();
  }

  public Terminal getTerminal() {
    return fTerm;
  }

  public int getCause() { return fCause; }

  public int getMetaCode() { return fMetaCode; }

  public boolean isNewMetaEvent() { return false; }

  public int getID() { return fID; }

  public Object getObserved() { return fTerm; }

  public Object getSource() { return fTerm; }

  public MetaEvent getMetaEvent() { return null; }

  private void dispatchEvent() {
    TermEv[] arr = { this };
    fTerm.getDispatchingTerminalObserver().terminalChangedEvent(arr);
  }
}
