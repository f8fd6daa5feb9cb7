package com.siemens.cti.cstajtapi.extensions.events;

import com.siemens.cti.cstajtapi.TerminalImpl;

/**
 * The device of the terminal is back in service. The constructor dispatches the event itself.
 */
public class ExtendedTerminalBackInServiceEvent extends AbstractExtendedTerminalEvent {
  public static final int ID = 1002;

  public ExtendedTerminalBackInServiceEvent(TerminalImpl aTerm) {
    super(aTerm, ID);
  }
}
