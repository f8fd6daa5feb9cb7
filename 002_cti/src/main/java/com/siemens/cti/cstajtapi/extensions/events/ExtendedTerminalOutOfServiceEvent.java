package com.siemens.cti.cstajtapi.extensions.events;

import com.siemens.cti.cstajtapi.TerminalImpl;

/**
 * The device of the terminal is out of service. The constructor dispatches the event itself.
 */
public class ExtendedTerminalOutOfServiceEvent extends AbstractExtendedTerminalEvent {
  public static final int ID = 1003;

  public ExtendedTerminalOutOfServiceEvent(TerminalImpl aTerm) {
    super(aTerm, ID);
  }
}
