package com.siemens.cti.cstajtapi.extensions;

import javax.telephony.Address;

/**
 * Address that also reports whether its device is in service.
 */
public interface ExtendedAddress extends Address {

    /**
     * @return 0 unknown (not yet reported), 1 in service, 2 out of service
     */
    public int getDeviceState();

}
