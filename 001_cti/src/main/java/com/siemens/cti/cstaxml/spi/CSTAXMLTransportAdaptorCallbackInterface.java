package com.siemens.cti.cstaxml.spi;

import com.siemens.cti.cstaxml.CSTAXMLMessage;

/**
* This interface is implemented by the callback hander. Instances of this interface
* shall be passed during construction or initialization of class implementing the
* interface {@link CSTAXMLTransportAdaptor}.
*/
public interface CSTAXMLTransportAdaptorCallbackInterface
{
	/**
	* Notifies the callback class that a new CSTAXMLMessage has arrived from the telephony server.
	* @param aMsg a CSTA XML message message sent by the telephony server
	*/
	void handleCSTAXMLMessage(CSTAXMLMessage aMsg);
	
    /**
    * Notifies the callback class that the connection has been lost to the telephony server.
    */
    void notifyConnectionLost();

    /**
    * Notifies the callback class that the authentication has been successfpull.
    */
    void notifyAuthenticationSuccessfull();
}
