package com.siemens.cti.cstaxml;

/**
 * Indicates that an ACSE authentication done by the CSTAXMLTransportAdaptor failed.
 */
public class CSTAAuthenticationFailedException extends CSTAException {

}
