package com.siemens.cti.cstajtapi.extensions.events;

import com.siemens.cti.cstajtapi.TerminalImpl;

import javax.telephony.MetaEvent;
import javax.telephony.Terminal;
import javax.telephony.events.TermEv;

/**
 * The device of the terminal is out of service. The constructor dispatches the event itself, to the
 * terminal observers only. Cause and meta code are fixed, and the event belongs to no meta event.
 */
public class ExtendedTerminalOutOfServiceEvent implements ExtendedTerminalEvent {
  public static final int ID = 1003;

  private TerminalImpl fTerm;
  private int fCause = 100;
  private int fMetaCode = 136;

  public ExtendedTerminalOutOfServiceEvent(TerminalImpl aTerm) {
    fTerm = aTerm;
    dispatchEvent();
  }

  public Terminal getTerminal() {
    return fTerm;
  }

  public int getCause() { return fCause; }

  public int getMetaCode() { return fMetaCode; }

  public boolean isNewMetaEvent() { return false; }

  public int getID() { return ID; }

  public Object getObserved() { return fTerm; }

  public Object getSource() { return fTerm; }

  public MetaEvent getMetaEvent() { return null; }

  private void dispatchEvent() {
    TermEv[] arr = { this };
    fTerm.getDispatchingTerminalObserver().terminalChangedEvent(arr);
  }
}
