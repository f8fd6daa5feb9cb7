package com.siemens.cti.cstajtapi.extensions;

import javax.telephony.Call;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.callcontrol.CallControlCall;

/**
 * Call control call with a transfer that does not require this call to be talking.
 */
public interface ExtendedCallControlCall extends CallControlCall {

    /**
     * Transfers this call to the held call aCall, whatever the state of this call's terminal
     * connection.
     */
    public void blindTransfer(Call aCall) throws InvalidStateException, InvalidArgumentException, InvalidPartyException, MethodNotSupportedException, PrivilegeViolationException, ResourceUnavailableException;

}
