package com.siemens.cti.cstamodel;

import com.siemens.cti.cstaxml.CSTATelephonyService;

/**
 * The switch side a device belongs to; requests for its devices and calls go through its
 * telephony service.
 */
public interface CSTASwitchingSubDomain {

    public CSTATelephonyService getTelephonyService();

}
