package com.siemens.cti.cstajtapi.extensions.events;

import javax.telephony.TerminalEvent;
import javax.telephony.events.TermEv;

/**
 * Terminal event of the extensions; delivered only to ExtendedTerminalObservers.
 */
public interface ExtendedTerminalEvent extends TermEv, TerminalEvent {

}
