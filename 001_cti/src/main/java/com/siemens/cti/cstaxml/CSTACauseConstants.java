/*
 * Gathers CSTA cause names as String constants, so code can compare a received cause with equals
 * against a named constant instead of repeating the literal. Interface fields are implicitly
 * public static final, and with literal values they are compile-time constants that the compiler
 * copies into each class using them; changing a value therefore requires recompiling those
 * classes.
 */
package com.siemens.cti.cstaxml;

/**
 * Cause string constants for CSTA in XML.
 */
public interface CSTACauseConstants {

	/**
	 * The first four names start with invalid; the block after them lists further causes. The
	 * values are case-sensitive (callBack has an upper-case B), so equals must match them exactly.
	 */
	public static final String CSTA_CAUSE_INV_DEST = "invalidDestination";	
	public static final String CSTA_CAUSE_INV_CALLED_DEV_ID = "invalidCalledDeviceID";	
	public static final String CSTA_CAUSE_INV_OBJ_STATE = "invalidObjectState";
	public static final String CSTA_CAUSE_INV_DEV_ID = "invalidDeviceID";	
	
	public static final String CSTA_CAUSE_UNKNOWN = "unknown";
	public static final String CSTA_CAUSE_NEW_CALL = "newCall";
	public static final String CSTA_CAUSE_CONSULTATION = "consultation";
	public static final String CSTA_CAUSE_TRANSFER = "transfer";
	public static final String CSTA_CAUSE_ALTERNATE = "alternate";
	public static final String CSTA_CAUSE_BUSY = "busy";
	public static final String CSTA_CAUSE_CALLBACK = "callBack";
	public static final String CSTA_CAUSE_CALL_CANCELLED = "callCancelled";
	public static final String CSTA_CAUSE_CALL_FORWARD = "callForward";
	public static final String CSTA_CAUSE_CALL_FORWARD_IM = "callForwardImmediate";
	public static final String CSTA_CAUSE_CALL_FORWARD_BUSY = "callForwardBusy";
	public static final String CSTA_CAUSE_CALL_FORWARD_NO_ANSWER = "callForwardNoAnswer";
	public static final String CSTA_CAUSE_CALL_NOT_ANSWERED = "callNotAnswered";
	public static final String CSTA_CAUSE_CALL_PICKUP = "callPickup";	
	public static final String CSTA_CAUSE_CONFERENCE = "conference";
	public static final String CSTA_CAUSE_DO_NOT_DISTURB = "doNotDisturb";	
	public static final String CSTA_CAUSE_INCOMP_DEST = "incompatibleDestination";
	public static final String CSTA_CAUSE_MAKE_CALL = "makeCall";
	public static final String CSTA_CAUSE_NORMAL = "normal";
	public static final String CSTA_CAUSE_NORMAL_CLEARING = "normalClearing";	
	public static final String CSTA_CAUSE_PARK = "park";	
	public static final String CSTA_CAUSE_RECALL = "recall";
	public static final String CSTA_CAUSE_REDIRECTED = "redirected";
	public static final String CSTA_CAUSE_SINGLE_STEP_TRANS = "singleStepTransfer";
	public static final String CSTA_CAUSE_TIMEOUT = "timeout";
	
	/**
	 * Uses the PRIVATE_ prefix instead of CSTA_, which sets it apart from the other names.
	 */
	public static final String PRIVATE_CAUSE_MONITOR_LOST = "monitorLost";
	
}
