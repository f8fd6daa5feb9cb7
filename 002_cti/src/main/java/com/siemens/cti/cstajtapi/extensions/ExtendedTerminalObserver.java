package com.siemens.cti.cstajtapi.extensions;

import javax.telephony.TerminalObserver;

/**
 * Only observers implementing this interface receive ExtendedTerminalEvents.
 */
public interface ExtendedTerminalObserver extends TerminalObserver {

}
