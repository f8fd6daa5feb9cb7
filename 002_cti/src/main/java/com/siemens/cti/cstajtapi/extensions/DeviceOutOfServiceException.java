package com.siemens.cti.cstajtapi.extensions;

import javax.telephony.InvalidArgumentException;

/**
 * The requested device is out of service, or the provider is.
 */
public class DeviceOutOfServiceException extends InvalidArgumentException {

    public DeviceOutOfServiceException(String aMessage) {
        super(aMessage);
    }

}
