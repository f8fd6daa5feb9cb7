package com.siemens.cti.cstaxml;

/**
 * General exception indicating the CSTAXMLTransportAdaptor
 * could not be found for the connect string (url).
 * @see com.siemens.cti.cstaxml.spi.CSTAXMLTransportAdaptorFactory#getInstance(String,CSTAXMLTransportAdaptorCallbackInterface,long)
 */
public class CSTAUnknownTransportAdaptorException extends CSTAException {

}
