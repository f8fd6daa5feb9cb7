package com.siemens.cti.cstamodel;

import com.siemens.cti.cstaxml.CSTAException;

/**
 * A request refused by the switch. The codes are -1 any other error, -2 invalid object state, -3
 * invalid called device, destination or device ID, -4 invalid requested agent state, -5 resource
 * out of service or connection lost, -6 resource not subscribed (not licensed).
 */
public class CSTAErrorCodeException extends CSTAException {

    private int fErrorCode;

    public CSTAErrorCodeException(int anErrorCode) {
        super("CSTA error code "+anErrorCode);
        fErrorCode=anErrorCode;
    }

    public int getErrorCode() {
        return fErrorCode;
    }

}
