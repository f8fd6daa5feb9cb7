package com.siemens.cti.cstajtapi.extensions;

import javax.telephony.Terminal;

/**
 * Terminal that also reports whether its device is in service.
 */
public interface ExtendedTerminal extends Terminal {

    /**
     * @return 0 unknown (not yet reported), 1 in service, 2 out of service
     */
    public int getDeviceState();

}
