package com.siemens.cti.cstaxml;

/**
 * A timeout occurred. This exception is typically thrown from synchronuous
 * computation methods like CSTABean#sendSynchronousRequest(CSTAXMLMessage).
 * The duration of the timeout can be set using CSTABean#setResponseTimeout(long).
 * @see com.siemens.cti.cstaxml.CSTABean#setResponseTimeout(long)
 */
public class CSTATimeoutException extends CSTAException {

}
