package com.siemens.cti.cstaxml;

/**
 * Indicates that the connection (CSTABean ) was lost.
 */
public class CSTAConnectionLostException extends CSTAException {

}
