package com.siemens.cti.cstaxml;

import com.siemens.cti.cstaxml.spi.CSTAXMLTransportAdaptor;

import java.io.IOException;
import java.net.UnknownHostException;
import java.text.MessageFormat;
import java.util.ResourceBundle;


/**
 *  This class provides a set of high-level methods that implement the most frequently
 *  used TAPI functions.
 */
public class CSTATelephonyService {


    // The resource bundle that contains templates for standard CSTA XML requests
    private static final String TEMPLATE_BUNDLE_NAME = "com.siemens.cti.cstaxml.CSTAXMLMessageTemplates";


    // The CSTA Namespace
    public static final String CSTA_NAMESPACE_URL = "http://www.ecma.ch/standards/ecma-323/csta";

    // Message keys
    public static final String MSG_XML_HEADER = "XMLHeader";
    /**
     * Each key must exist in the template bundle, or createRequestTemplate fails when it looks up
     * the name.
     */
    public static final String MSG_REQUEST_SYSTEM_STATUS = "RequestSystemStatus";
    public static final String MSG_MONITOR_START = "MonitorStart";
    public static final String MSG_MONITOR_STOP = "MonitorStop";
    public static final String MSG_ANSWER_CALL = "AnswerCall";
    public static final String MSG_DIAL_DIGITS = "DialDigits";
    public static final String MSG_MAKE_CALL = "MakeCall";
    public static final String MSG_HOLD_CALL = "HoldCall";
    public static final String MSG_RETRIEVE_CALL = "RetrieveCall";
    public static final String MSG_CONSULTATION_CALL = "ConsultationCall";
    public static final String MSG_CONFERENCE_CALL = "ConferenceCall";
    public static final String MSG_TRANSFER_CALL = "TransferCall";
    public static final String MSG_RECONNECT_CALL = "ReconnectCall";
    public static final String MSG_ALTERNATE_CALL = "AlternateCall";
    public static final String MSG_SNAPSHOT_DEVICE = "SnapshotDevice";
    public static final String MSG_SNAPSHOT_CALL = "SnapshotCall";
    public static final String MSG_CLEAR_CONNECTION = "ClearConnection";
    public static final String MSG_DEFLECT_CALL = "DeflectCall";
    public static final String MSG_SINGLE_STEP_TRANSFER_CALL = "SingleStepTransferCall";
    public static final String MSG_SET_DISPLAY = "SetDisplay";
    public static final String MSG_ASSOCIATE_DATA = "AssociateData";
    public static final String MSG_GET_AGENT_STATE = "GetAgentState";
    public static final String MSG_SET_AGENT_STATE = "SetAgentState";
    public static final String MSG_SET_AGENT_STATE_WITH_GROUP = "SetAgentStateWithGroup";
    public static final String MSG_SET_FORWARDING = "SetForwarding";
    public static final String MSG_GET_FORWARDING = "GetForwarding";
    public static final String MSG_SET_LAMP_MODE = "SetLampMode";
    public static final String MSG_GET_PHYSICAL_DEVICE_INFORMATION = "GetPhysicalDeviceInformation";

    // System status
    public static final String SYSTEM_STATUS_NORMAL = "normal";

    // typeOfNumber
    public static final String DEVICE_ID_TYPE_OF_NUMBER = "typeOfNumber";
    /**
     * Used in place of a null device ID type by most request methods.
     */
    public static final String DEFAULT_DEVICE_ID_TYPE = "dialingNumber";

    // Responses to requests
    public static final String ANSWER_CALL_RESPONSE = "AnswerCallResponse";
    public static final String CONSULTATION_CALL_RESPONSE = "ConsultationCallResponse";
    public static final String CONFERENCE_CALL_RESPONSE = "ConferenceCallResponse";
    public static final String CLEAR_CONNECTION_RESPONSE = "ClearConnectionResponse";
    public static final String MAKE_CALL_RESPONSE = "MakeCallResponse";
    public static final String REQUEST_SYSTEM_STATUS_RESPONSE = "RequestSystemStatusResponse";
    public static final String MONITOR_START_RESPONSE = "MonitorStartResponse";
    public static final String MONITOR_STOP_RESPONSE = "MonitorStopResponse";
    public static final String HOLD_CALL_RESPONSE = "HoldCallResponse";
    public static final String RETRIEVE_CALL_RESPONSE = "RetrieveCallResponse";
    public static final String ALTERNATE_CALL_RESPONSE = "AlternateCallResponse";
    public static final String DEFLECT_CALL_RESPONSE = "DeflectCallResponse";
    public static final String TRANSFER_CALL_RESPONSE = "TransferCallResponse";
    public static final String SINGLE_STEP_TRANSFER_CALL_RESPONSE = "SingleStepTransferCallResponse";
    public static final String SNAPSHOT_DEVICE_RESPONSE = "SnapshotDeviceResponse";
    public static final String SNAPSHOT_CALL_RESPONSE = "SnapshotCallResponse";
    public static final String SET_AGENT_STATE_RESPONSE = "SetAgentStateResponse";
    public static final String SET_DISPLAY_RESPONSE = "SetDisplayResponse";
    public static final String ASSOCIATE_DATA_RESPONSE = "AssociateDataResponse";
    public static final String GET_AGENT_STATE_RESPONSE = "GetAgentStateResponse";
    public static final String GET_PHYSICAL_DEVICE_INFORMATION_RESPONSE = "GetPhysicalDeviceInformationResponse";




    // Event types
    public static final String ORIGINATED_EVENT = "OriginatedEvent";
    public static final String DELIVERED_EVENT = "DeliveredEvent";
    public static final String DIVERTED_EVENT = "DivertedEvent";
    public static final String ESTABLISHED_EVENT = "EstablishedEvent";
    public static final String CONNECTION_CLEARED_EVENT = "ConnectionClearedEvent";
    public static final String FAILED_EVENT = "FailedEvent";
    public static final String HELD_EVENT = "HeldEvent";
    public static final String NETWORK_REACHED_EVENT = "NetworkReachedEvent";
    public static final String SERVICE_INITIATED_EVENT = "ServiceInitiatedEvent";

    public static final String QUEUED_EVENT = "QueuedEvent";
    public static final String RETRIEVED_EVENT = "RetrievedEvent";
    public static final String CONFERENCED_EVENT = "ConferencedEvent";
    public static final String TRANSFERED_EVENT = "TransferedEvent";

    public static final String CSTA_ERROR_CODE = "CSTAErrorCode";

    public static final String AGENT_LOGGED_ON_EVENT = "AgentLoggedOnEvent";
    public static final String AGENT_LOGGED_OFF_EVENT = "AgentLoggedOffEvent";
    public static final String AGENT_READY_EVENT = "AgentReadyEvent";
    public static final String AGENT_NOT_READY_EVENT = "AgentNotReadyEvent";
    public static final String AGENT_BUSY_EVENT = "AgentBusyEvent";
    public static final String AGENT_WORKING_AFTER_CALL_EVENT = "AgentWorkingAfterCallEvent";

    public static final String OFFERED_EVENT = "OfferedEvent";



    // Property keys
    public static final String MONITOR_CROSS_REF_ID = "monitorCrossRefID";
    /**
     * The dotted keys name a child element below a parent element, in the same form as the key
     * built in getSystemStatus.
     */
    public static final String DEVICE_ID = "deviceID";
    public static final String CAUSE = "cause";
    public static final String LOCAL_CONNECTION_INFO = "localConnectionInfo";
    public static final String CALLING_DEVICE_ID = "callingDevice.deviceIdentifier";
    public static final String CALLED_DEVICE_ID = "calledDevice.deviceIdentifier";
    public static final String ALERTING_DEVICE_ID = "alertingDevice.deviceIdentifier";
    public static final String ANSWERING_DEVICE_ID = "answeringDevice.deviceIdentifier";
    public static final String LAST_REDIRECT_DEVICE_ID = "lastRedirectionDevice.numberDialed";
    public static final String ORIGINATING_NID_CONNECTION_DEVICE_ID = "originatingNIDConnection.deviceID";
    public static final String TRANSFERRING_DEVICE_ID = "transferringDevice.deviceIdentifier";
    public static final String RELEASING_DEVICE_ID = "releasingDevice.deviceIdentifier";
    public static final String QUEUE_DEVICE_ID = "queue.deviceIdentifier";
    public static final String AGENT_DEVICE_ID = "agentDevice.deviceIdentifier";

    public static final String ACD_GROUP = "acdGroup";
    public static final String AGENT_ID = "agentID";


    // Lamp modes
    public static final int LAMP_MODE_FLUTTER = 1;
    /**
     * Values accepted by setLampMode; the number is sent to the switch as decimal text.
     */
    public static final int LAMP_MODE_OFF = 2;
    public static final int LAMP_MODE_STEADY = 3;
    public static final int LAMP_MODE_WINK = 4;

    // Local connection info
    public static final String LOCAL_CONNECTION_INFO_NULL = "null";
    public static final String LOCAL_CONNECTION_INFO_QUEUED = "queued";
    public static final String LOCAL_CONNECTION_INFO_HOLD = "hold";
    public static final String LOCAL_CONNECTION_INFO_CONNECTED = "connected";
    public static final String LOCAL_CONNECTION_INFO_ALERTING = "alerting";

    // Agent states
    public static final String AGENT_STATE_NOT_READY = "agentNotReady";
    public static final String AGENT_STATE_NULL = "agentNull";
    public static final String AGENT_STATE_READY = "agentReady";
    public static final String AGENT_STATE_BUSY = "agentBusy";
    public static final String AGENT_STATE_WORKING_AFTER_CALL = "agentWorkingAfterCall";


    // Error codes
    public static final String CSTA_ERROR_OP_REQ_INCOMP = "requestIncompatibleWithObject";
    public static final String CSTA_ERROR_OP_RESOURCE_OUT_OF_SERVICE = "resourceOutOfService";


    /**
     * This cache is static and shared by every instance; it is filled on first use by
     * getTemplateBundle.
     */
    private static ResourceBundle fTemplateBundle;

    private CSTABean fCSTABean;


    /**
     *  Creates a new instance of CSTATelephonyService
     */
    public CSTATelephonyService(final String aConnectString) throws IOException, CSTAException, UnknownHostException {
        // This constructor opens the connection right away, so a failure there surfaces as one of
        // the declared exceptions before the object exists.
        fCSTABean = new CSTABean(aConnectString);
        fCSTABean.startConnection();
    }


    /**
     *  Creates a new instance of CSTATelephonyService
     */
    public CSTATelephonyService(final CSTABean aBean) {
        // The bean is used as given and is not started here, so it must already be connected
        // before any request is sent.
        fCSTABean = aBean;
    }


    /**
     *  Creates a new request template.
     */
    public static CSTAXMLMessage createRequestTemplate(final String aName) throws CSTAException {
        // With no parameters the template is used verbatim, so any {n} text in it stays as it is.
        // An unknown key makes getString throw MissingResourceException.
        final String header = getTemplateBundle().getString(MSG_XML_HEADER);
        final String tpl = getTemplateBundle().getString(aName);

        return CSTAXMLMessage.createMessageFromXMLString(header + tpl);
    }


    /**
     *  Creates a new request template.
     */
    public static CSTAXMLMessage createRequestTemplate(final String aName, final Object[] aParamSet) throws CSTAException {
        final String header = getTemplateBundle().getString(MSG_XML_HEADER);
        // Only the named template is run through MessageFormat; the XML header is prepended
        // afterwards and is used verbatim. Values are inserted at {0}, {1} and so on in array
        // order, so the order of each params array must match the placeholders of its template.
        // Inside the template, MessageFormat treats single quotes as quoting characters.
        final String tpl = MessageFormat.format(getTemplateBundle().getString(aName), aParamSet);

        return CSTAXMLMessage.createMessageFromXMLString(header + tpl);
    }


    /**
     *  Retrieves the physical device information.
     */
    public CSTAXMLMessage getPhysicalDeviceInformation(final String aDevice, final String aTypeOfNumber) throws CSTAException {
        // A null type of number is replaced by DEFAULT_DEVICE_ID_TYPE; the same default is applied
        // in most methods below.
        final Object params[] = { aDevice, (aTypeOfNumber == null ? DEFAULT_DEVICE_ID_TYPE : aTypeOfNumber) };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_GET_PHYSICAL_DEVICE_INFORMATION, escapeParams(params)));
    }


    /**
     *  Retrieves the status of the switch.
     */
    public String getSystemStatus() throws CSTAException {
        final CSTAXMLMessage response = fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_REQUEST_SYSTEM_STATUS));
        // The key is the response element name followed by the child element name. The value can
        // be compared with SYSTEM_STATUS_NORMAL.
        return response.getNodeValueForKey(REQUEST_SYSTEM_STATUS_RESPONSE + ".systemStatus");
    }


    /**
     *  Starts a monitor.
     *
     *@param  aDevice          the device to monitor in the format
     *      <ul><li><i>number</i>&lt;:ServerID&gt;</li><li><i>number</i>&lt;%ServerID&gt;</li><li><i>number</i>&lt;:numberType&gt;&lt;:ServerID&gt;</li><li><i>number</i>&lt;%numberType&gt;&lt;%ServerID&gt;</li></ul>
     *@return                  the raw XML response.
     */
    public CSTAXMLMessage monitorStart(final String aDevice) throws CSTAException {
        return monitorStart(aDevice, DEFAULT_DEVICE_ID_TYPE);
    }


    /**
     *  Starts a monitor.
     *
     *@param  aDevice          the device to monitor in the format
     *      <ul><li><i>number</i>&lt;:ServerID&gt;</li><li><i>number</i>&lt;%ServerID&gt;</li><li><i>number</i>&lt;:numberType&gt;&lt;:ServerID&gt;</li><li><i>number</i>&lt;%numberType&gt;&lt;%ServerID&gt;</li></ul>
     *@return                  the raw XML response.
     */
    public CSTAXMLMessage monitorStart(final String aDevice, final String aTypeOfNumber) throws CSTAException {
        // Unlike most methods here, a null type of number is not replaced by the default and goes
        // to the template as it is.
        final Object params[] = { aDevice, aTypeOfNumber };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_MONITOR_START, escapeParams(params)));
    }



    /**
     *  Starts a monitor asynchronously.
     *
     *@param  aDevice          the device to monitor in the format
     *      <ul><li><i>number</i>&lt;:ServerID&gt;</li><li><i>number</i>&lt;%ServerID&gt;</li><li><i>number</i>&lt;:numberType&gt;&lt;:ServerID&gt;</li><li><i>number</i>&lt;%numberType&gt;&lt;%ServerID&gt;</li></ul>
     */
    public void monitorStartAsync(final String aDevice) throws CSTAException {
        monitorStartAsync(aDevice, DEFAULT_DEVICE_ID_TYPE);
    }





    /**
     *  Starts a monitor asynchronously.
     *
     *@param  aDevice          the device to monitor in the format
     *      <ul><li><i>number</i>&lt;:ServerID&gt;</li><li><i>number</i>&lt;%ServerID&gt;</li><li><i>number</i>&lt;:numberType&gt;&lt;:ServerID&gt;</li><li><i>number</i>&lt;%numberType&gt;&lt;%ServerID&gt;</li></ul>
     */
    public void monitorStartAsync(final String aDevice, final String aTypeOfNumber) throws CSTAException {
        final Object params[] = { aDevice, aTypeOfNumber };
        // Returns once the request is sent; any response or error arrives later through the bean
        // and not as a return value.
        fCSTABean.sendRequest(createRequestTemplate(MSG_MONITOR_START, escapeParams(params)));
    }


    /**
     *  Stops a monitor.
     *
     *@param  aCrossRefID The previously obtained MonitorCrossRefID.
     *@return   Indicates whether the request was successful.
     */
    public boolean monitorStop(final String aCrossRefID) throws CSTAException {
        final Object params[] = { aCrossRefID };
        final CSTAXMLMessage response = fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_MONITOR_STOP, escapeParams(params)));
        // Success here only means the reply is not an error message; the reply type is not
        // checked.
        return (!response.isErrorMessage());
    }


    /**
     *  Stops a monitor asynchronously.
     *
     *@param  aCrossRefID The previously obtained MonitorCrossRefID.
     */
    public void monitorStopAsync(final String aCrossRefID) throws CSTAException {
        final Object params[] = { aCrossRefID };
        fCSTABean.sendRequest(createRequestTemplate(MSG_MONITOR_STOP, escapeParams(params)));
    }


    /**
     *  Requests a snapshot of the specified device..
     *
     *@param  aDeviceID        the device for which a snaphot shall be generated.
     *@return                  The XML response.
     */
    public CSTAXMLMessage snapshotDevice(final String aDeviceID) throws CSTAException {
        return snapshotDevice(aDeviceID, DEFAULT_DEVICE_ID_TYPE);
    }


    /**
     *  Requests a snapshot of the specified device..
     *
     *@param  aDeviceID        the device for which a snaphot shall be generated.
     *@return                  The XML response.
     */
    public CSTAXMLMessage snapshotDevice(final String aDeviceID, final String aTypeOfNumber) throws CSTAException {
        // Like monitorStart, this passes a null type of number through without substituting the
        // default.
        final Object params[] = { aDeviceID, aTypeOfNumber };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_SNAPSHOT_DEVICE, escapeParams(params)));
    }


    /**
     *  Requests a snapshot of the specified call..
     *
     *@param  aCallID          the callID
     *@param  aDeviceID        the device for which a snapshot shall be generated.
     *@return                  the raw xml response.
     */
    public CSTAXMLMessage snapshotCall(final String aCallID, final String aDeviceID, final String aDeviceIDType) throws CSTAException {
        final Object params[] = { aCallID, aDeviceID, (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType) };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_SNAPSHOT_CALL, escapeParams(params)));
    }



    /**
     *  Answers the call.
     *
     *@param  aCallID          the callID
     *@param  aDeviceID        the device that answers the call.
     *@return                  <code>true</code> if an AnswerCallResponse was received.
     */
    public boolean answerCall(final String aCallID, final String aDeviceID, final String aDeviceIDType) throws CSTAException {
        final Object params[] = { aCallID, aDeviceID, (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType) };
        final CSTAXMLMessage response = fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_ANSWER_CALL, escapeParams(params)));
        // True only for this exact message type; any other reply, such as an error message, gives
        // false.
        return response.getMessageType().equals(ANSWER_CALL_RESPONSE);
    }


    /**
     *  Clears a connection.
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aCallID          the callID
     *@param  aDeviceID        the device whose connection shall be cleared.
     *@return                  <code>true</code> if a ClearConnectionResponse was received.
     */
    public boolean clearConnection(final String aCallID, final String aDeviceID, final String aDeviceIDType) throws CSTAException {
        final Object params[] = { aCallID, aDeviceID, (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType) };
        final CSTAXMLMessage response = fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_CLEAR_CONNECTION, escapeParams(params)));
        // True only when the reply type is exactly ClearConnectionResponse.
        return response.getMessageType().equals(CLEAR_CONNECTION_RESPONSE);
    }


    /**
     *  Makes a new call
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aCallingDeviceID the originating device.
     *@param  aCalledDeviceID  the called device.
     *@return                  the raw xml response.
     */
    public CSTAXMLMessage makeCall(final String aCallingDeviceID,
            final String aCallingDeviceIDType,
            final String aCalledDeviceID,
            final String aCalledDeviceIDType)
            throws CSTAException {

        // Defaults to doNotPrompt.
        return makeCall(aCallingDeviceID, aCallingDeviceIDType, aCalledDeviceID, aCalledDeviceIDType, true);
    }


    /**
     *  Makes a new call
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aCallingDeviceID the originating device.
     *@param  aCalledDeviceID  the called device.
     *@param  aDoNotPrompt if <code>true</code>, "doNotPrompt" is requested, otherwise "prompt".
     *@return                  the raw xml response.
     */
    public CSTAXMLMessage makeCall(final String aCallingDeviceID,
            final String aCallingDeviceIDType,
            final String aCalledDeviceID,
            final String aCalledDeviceIDType,
            final boolean aDoNotPrompt)
            throws CSTAException {
        // The fifth value picks doNotPrompt or prompt for the template.
        final Object params[] = { aCallingDeviceID,
                (aCallingDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aCallingDeviceIDType),
                aCalledDeviceID,
                (aCalledDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aCalledDeviceIDType),
                (aDoNotPrompt ? "doNotPrompt" : "prompt") };

        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_MAKE_CALL, escapeParams(params)));
    }



    /**
     *  Makes a new call asynchronously.
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aCallingDeviceID the originating device.
     *@param  aCalledDeviceID  the called device.
     */
    public void makeCallAsync(final String aCallingDeviceID,
            final String aCallingDeviceIDType,
            final String aCalledDeviceID,
            final String aCalledDeviceIDType)
            throws CSTAException {

        // Builds the same MakeCall request as makeCall, with its default doNotPrompt as the fifth
        // value. It sends without waiting for a response.
        final Object params[] = { aCallingDeviceID,
                (aCallingDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aCallingDeviceIDType),
                aCalledDeviceID,
                (aCalledDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aCalledDeviceIDType),
                "doNotPrompt" };

        fCSTABean.sendRequest(createRequestTemplate(MSG_MAKE_CALL, escapeParams(params)));
    }


    /**
     *  Dials the specified digits.
     *
     *@param  aCallId          the call to dial the digits in.
     *@param  aDeviceID        the device that places the digits.
     *@param  aDeviceIDType    the device id type.
     *@param  aDialSequence    the sequence of digits to dial.
     *@return                  the raw XML response.
     */
    public CSTAXMLMessage dialDigits(final String aCallId,
            final String aDeviceID,
            final String aDeviceIDType,
            final String aDialSequence)
            throws CSTAException {

        // None of these values is defaulted; a null device ID type goes to the template as it is.
        final Object[] param = new Object[] { aCallId, aDeviceID, aDeviceIDType, aDialSequence };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_DIAL_DIGITS, escapeParams(param)));
    }


    /**
     *  Places the specified call on hold.
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aCallId          CallID
     *@param  aDeviceID        DeviceID
     *@param aDeviceIDType        DeviceIDType
     *@return                  The XML response.
     */
    public CSTAXMLMessage holdCall(final String aCallId, final String aDeviceID, final String aDeviceIDType) throws CSTAException {
        final Object params[] = { aCallId, aDeviceID, (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType) };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_HOLD_CALL, escapeParams(params)));
    }


    /**
     *  Retrieves a call.
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aCallId          CallID
     *@param  aDeviceID        DeviceID
     *@param aDeviceIDType        DeviceIDType
     *@return                  The XML response.
     */
    public CSTAXMLMessage retrieveCall(final String aCallId, final String aDeviceID, final String aDeviceIDType) throws CSTAException {
        final Object params[] = { aCallId, aDeviceID, (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType) };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_RETRIEVE_CALL, escapeParams(params)));
    }


    /**
     *  Deflects the specified call to the target number..
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aCallId          CallID
     *@param  aDeviceID        DeviceID
     *@param aDeviceIDType        DeviceIDType
     *@param aTargetNumber     The target number to deflect to.
     *@return                  The XML response.
     */
    public CSTAXMLMessage deflectCall(final String aCallId, final String aDeviceID, final String aDeviceIDType, final String aTargetNumber) throws CSTAException {
        final Object params[] = { aCallId, aDeviceID, (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType), aTargetNumber };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_DEFLECT_CALL, escapeParams(params)));
    }


    /**
     *  Performs a single step transfer of the specified call to the target number..
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aCallId          CallID
     *@param  aDeviceID        DeviceID
     *@param  aDeviceIDType    DeviceIDType
     *@param aTargetNumber     The target number to transfer to.
     *@return                  The XML response.
     */
    public CSTAXMLMessage singleStepTransferCall(final String aCallId, final String aDeviceID, final String aDeviceIDType, final String aTargetNumber) throws CSTAException {
        final Object params[] = { aCallId, aDeviceID, (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType), aTargetNumber };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_SINGLE_STEP_TRANSFER_CALL, escapeParams(params)));
    }


    /**
     *  Creates a consultation call.
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  anExistingCallCallId          callID
     *@param  anExistingCallDeviceId        deviceID
     *@param  anExistingDeviceIdType        deviceIDType
     *@param  aConsultedDevice              Consulted device
     *@return                  Raw XML response
     */
    public CSTAXMLMessage consultationCall(final String anExistingCallCallId,
            final String anExistingCallDeviceId,
            final String anExistingDeviceIdType,
            final String aConsultedDevice) throws CSTAException {
        final Object params[] = { anExistingCallCallId,
                anExistingCallDeviceId,
                (anExistingDeviceIdType == null ? DEFAULT_DEVICE_ID_TYPE : anExistingDeviceIdType),
                aConsultedDevice };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_CONSULTATION_CALL, escapeParams(params)));
    }


    /**
     *  Conferences the specified calls.
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aHeldCallCallID                 callID of the held call.
     *@param  aHeldCallDeviceId               device ID of the held call.
     *@param  aHeldCallDeviceIdType           device ID type of the held call.
     *@param  anActiveCallCallID              callID of the active call
     *@param  anActiveCallDeviceID            device ID of the active call.
     *@param  anActiveCallDeviceIDType        device ID type of the active call.
     *@return                  Raw XML response
     */
    public CSTAXMLMessage conferenceCall(final String aHeldCallCallID,
            final String aHeldCallDeviceId,
            final String aHeldCallDeviceIdType,
            final String anActiveCallCallID,
            final String anActiveCallDeviceID,
            final String anActiveCallDeviceIDType) throws CSTAException {
        final Object params[] = { aHeldCallCallID,
                aHeldCallDeviceId,
                (aHeldCallDeviceIdType == null ? DEFAULT_DEVICE_ID_TYPE : aHeldCallDeviceIdType),
                anActiveCallCallID,
                anActiveCallDeviceID,
                (anActiveCallDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : anActiveCallDeviceIDType) };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_CONFERENCE_CALL, escapeParams(params)));
    }


    /**
     *  Transfers the specified calls.
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aHeldCallCallID                 callID of the held call.
     *@param  aHeldCallDeviceId               device ID of the held call.
     *@param  aHeldCallDeviceIdType           device ID type of the held call.
     *@param  anActiveCallCallID              callID of the active call
     *@param  anActiveCallDeviceID            device ID of the active call.
     *@param  anActiveCallDeviceIDType        device ID type of the active call.
     *@return                  Raw XML response
     */
    public CSTAXMLMessage transferCall(final String aHeldCallCallID,
            final String aHeldCallDeviceId,
            final String aHeldCallDeviceIdType,
            final String anActiveCallCallID,
            final String anActiveCallDeviceID,
            final String anActiveCallDeviceIDType) throws CSTAException {
        final Object params[] = { aHeldCallCallID,
                aHeldCallDeviceId,
                (aHeldCallDeviceIdType == null ? DEFAULT_DEVICE_ID_TYPE : aHeldCallDeviceIdType),
                anActiveCallCallID,
                anActiveCallDeviceID,
                (anActiveCallDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : anActiveCallDeviceIDType) };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_TRANSFER_CALL, escapeParams(params)));
    }


    /**
     *  Reconnects the specified calls.
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aHeldCallCallID                 callID of the held call.
     *@param  aHeldCallDeviceId               device ID of the held call.
     *@param  aHeldCallDeviceIdType           device ID type of the held call.
     *@param  anActiveCallCallID              callID of the active call
     *@param  anActiveCallDeviceID            device ID of the active call.
     *@param  anActiveCallDeviceIDType        device ID type of the active call.
     *@return                  Raw XML response
     */
    public CSTAXMLMessage reconnectCall(final String aHeldCallCallID,
            final String aHeldCallDeviceId,
            final String aHeldCallDeviceIdType,
            final String anActiveCallCallID,
            final String anActiveCallDeviceID,
            final String anActiveCallDeviceIDType) throws CSTAException {
        final Object params[] = { aHeldCallCallID,
                aHeldCallDeviceId,
                (aHeldCallDeviceIdType == null ? DEFAULT_DEVICE_ID_TYPE : aHeldCallDeviceIdType),
                anActiveCallCallID,
                anActiveCallDeviceID,
                (anActiveCallDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : anActiveCallDeviceIDType) };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_RECONNECT_CALL, escapeParams(params)));
    }


    /**
     *  Alternates the specified calls.
     *  <p>
     *  For documentation please refer to the official TAPI documentation.
     *
     *@param  aHeldCallCallID                 callID of the held call.
     *@param  aHeldCallDeviceId               device ID of the held call.
     *@param  aHeldCallDeviceIdType           device ID type of the held call.
     *@param  anActiveCallCallID              callID of the active call
     *@param  anActiveCallDeviceID            device ID of the active call.
     *@param  anActiveCallDeviceIDType        device ID type of the active call.
     *@return                  Raw XML response
     */
    public CSTAXMLMessage alternateCall(final String aHeldCallCallID,
            final String aHeldCallDeviceId,
            final String aHeldCallDeviceIdType,
            final String anActiveCallCallID,
            final String anActiveCallDeviceID,
            final String anActiveCallDeviceIDType) throws CSTAException {
        final Object params[] = { aHeldCallCallID,
                aHeldCallDeviceId,
                (aHeldCallDeviceIdType == null ? DEFAULT_DEVICE_ID_TYPE : aHeldCallDeviceIdType),
                anActiveCallCallID,
                anActiveCallDeviceID,
                (anActiveCallDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : anActiveCallDeviceIDType) };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_ALTERNATE_CALL, escapeParams(params)));
    }


    /**
     *  Sets the display of an associated deskset.
     *
     *@param  aDeviceId                       the device for which the display shall be set.
     *@param  aDeviceIdType                   specifies the type of device Id
     *@param  aMessage                        the message to put to the LCD
     *@return                                 The XML response
     */
    public CSTAXMLMessage setDisplay(final String aDeviceId, final String aDeviceIdType, final String aMessage) throws CSTAException {
        // The three trailing nulls fill template slots 3 to 5, which this method never sets.
        final Object params[] = { aDeviceId,
                (aDeviceIdType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIdType),
                aMessage, null, null, null };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_SET_DISPLAY, escapeParams(params)));
    }


    /**
     *  Associates a data tag with a call..
     *
     *@param  aCallID                         the affected callID
     *@param  aDeviceID                       the affected device
     *@param  aDeviceIDType                   the type of device ID
     *@param aData                            the data tag
     *@return                                 The XML response
     */
    public CSTAXMLMessage associateData(final String aCallID, final String aDeviceID, final String aDeviceIDType, final String aData) throws CSTAException {
        final Object params[] = { aCallID,
                aDeviceID,
                (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType),
                aData };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_ASSOCIATE_DATA, escapeParams(params)));
    }


    /**
     *  Requests the agent state of a device.
     *
     *@param  aDeviceID                       the affected device
     *@param  aDeviceIDType                   the type of device ID
     *@return                                 The XML response
     */
    public CSTAXMLMessage getAgentState(final String aDeviceID, final String aDeviceIDType) throws CSTAException {
        final Object params[] = { aDeviceID,
                (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType) };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_GET_AGENT_STATE, escapeParams(params)));
    }


    /**
     *  Requests an agent state change.
     *
     *@param  aDeviceID     The ID of the ACD line that shall be affected.
     *@param  aDeviceIDType The type of device ID that is used to identifiy the ACD line.
     *@param  anAgentID the agent id that is to be set.
     *@param  aRequestedAgentState The agent state to be reported by the agent. Must be one of the <code>AGENT_STATE...</code> constants defined here.
     *@return                 The XML response
     */
    public CSTAXMLMessage setAgentState(final String aDeviceID, final String aDeviceIDType, final String anAgentID, final String aRequestedAgentState) throws CSTAException {
        final Object params[] = { aDeviceID,
                (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType),
                anAgentID,
                aRequestedAgentState };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_SET_AGENT_STATE, escapeParams(params)));
    }


    /**
     *  Requests an agent state change with password and group ID.
     *
     *@param  aDeviceID     The ID of the ACD line that shall be affected.
     *@param  aDeviceIDType The type of device ID that is used to identifiy the ACD line.
     *@param  anAgentID the agent id that is to be set.
     *@param  aRequestedAgentState The agent state to be reported by the agent. Must be one of the <code>AGENT_STATE...</code> constants defined here.
     *@param  aPassword the agent password, sent hex encoded; may be <code>null</code>
     *@param  aGroupID the ACD group ID
     *@return                 The XML response
     */
    public CSTAXMLMessage setAgentState(final String aDeviceID, final String aDeviceIDType, final String anAgentID, final String aRequestedAgentState, final String aPassword, final String aGroupID) throws CSTAException {
        // This overload escapes each value itself instead of calling escapeParams, because the
        // password slot may hold the markup <notPresent/>, which must reach the template
        // unescaped. The hex form of a password holds only hex digits, so it needs no escaping
        // either. Example: password "Ab1" goes out as 416231, and a null password sends the empty
        // element.
        final Object params[] = { escapeXml(aDeviceID),
                escapeXml(aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType),
                escapeXml(anAgentID),
                escapeXml(aRequestedAgentState),
                (aPassword != null ? hexStringFromAscii(aPassword) : "<notPresent/>"),
                escapeXml(aGroupID) };
        // The params are passed as they are, since every string in them was already escaped above
        // or is deliberate markup; running escapeParams here would turn <notPresent/> into
        // &lt;notPresent/&gt;.
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_SET_AGENT_STATE_WITH_GROUP, params));
    }


    /**
     *  Sets the forwarding for a given device.
     *
     *@param  aDeviceID The device for which forwarding is to be set.
     *@param  aForwardingType The forwarding type to set <code>forwardImmediate</code> or <code>forwardBusyInt</code>or <code>forwardNoAns</code> are obvious values
     * @param activateForward whether the forwarding is activated or deactivated
     * @param aForwardDeviceID the forwarding target, used only when activating
     *@return The raw response
     */
    public CSTAXMLMessage setForwarding(final String aDeviceID,
            final String aForwardingType,
            final boolean activateForward,
            final String aForwardDeviceID) throws CSTAException {
        // The forwardDN element is built here as markup with only the device ID escaped, so the
        // array must not go through escapeParams. The Boolean is formatted by MessageFormat as
        // true or false. When forwarding is deactivated the slot becomes the empty string and
        // aForwardDeviceID is ignored.
        final Object params[] = { escapeXml(aDeviceID), escapeXml(aForwardingType), new Boolean(activateForward), (activateForward
                ? ("<forwardDN>" + escapeXml(aForwardDeviceID) + "</forwardDN>")
                : "") };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_SET_FORWARDING, params));
    }


    /**
     *  Changes the mode of a lamp in an associated deskset.
     *
     *@param  aDeviceID     The ID of the Deskset.
     *@param  aDeviceIDType The type of device ID that is used to identifiy the Deskset.
     *@param  aLamp the desired lamp.
     *@param  aLampMode desired lamp mode..
     *@return                 The XML response
     */
    public CSTAXMLMessage setLampMode(final String aDeviceID, final String aDeviceIDType, final String aLamp, final int aLampMode) throws CSTAException {
        // The lamp mode is turned into a String here, so it goes through escapeParams and
        // MessageFormat inserts it without number formatting. The value is not checked against the
        // LAMP_MODE constants.
        final Object params[] = { aDeviceID, (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType), aLamp, Integer.toString(aLampMode) };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_SET_LAMP_MODE, escapeParams(params)));
    }


    /**
     *  Gets the forwarding for a given device.
     *
     *@param  aDeviceID     The ID of the Deskset.
     *@param  aDeviceIDType The type of device ID that is used to identifiy the Deskset.
     *@return                 The XML response
     */
    public CSTAXMLMessage getForwarding(final String aDeviceID, final String aDeviceIDType) throws CSTAException {
        final Object params[] = { aDeviceID, (aDeviceIDType == null ? DEFAULT_DEVICE_ID_TYPE : aDeviceIDType) };
        return fCSTABean.sendSynchronousRequest(createRequestTemplate(MSG_GET_FORWARDING, escapeParams(params)));
    }


    /**
     *  Clears all active Connections for a given device.
     *
     *@param  aDialingNumber            The dialing number / device ID of the device for which all connections shall be cleared.
     *@exception  CSTAException if the device snapshot fails
     */
    public void clearAllConnectionsForDevice(final String aDialingNumber) throws CSTAException {
        // Takes the snapshot with the default device ID type, so aDialingNumber must be a dialing
        // number.
        final CSTAXMLMessage msg = snapshotDevice(aDialingNumber);
        // Any reply other than a SnapshotDeviceResponse, including an error reply, ends in the
        // exception below, and no connection is cleared.
        if (msg.getMessageType().equals(SNAPSHOT_DEVICE_RESPONSE)) {
            final int size = msg.getSnapshotDeviceSnapshotDataListSize();
            String callID;
            // Each entry is cleared with its own synchronous request, one after the other in
            // snapshot order.
            for (int i = 0; i < size; i++) {
                try {
                    callID = msg.getSnapshotDeviceSnapshotDataListCallID(i);
                    // Entries without a call ID are skipped, because clearConnection needs one.
                    if (callID != null) {
                        clearConnection(callID, msg.getSnapshotDeviceSnapshotDataListDeviceID(i), msg.getSnapshotDeviceSnapshotDataListDeviceIDTypeOfNumber(i));
                    }

                } catch (CSTAException ex) {
                    // A failure on one entry is printed and the loop goes on with the next, so the
                    // method can return normally after clearing only some connections.
                    ex.printStackTrace();
                }
            }
        } else {
            throw new CSTAException("Unable to snapshot device " + aDialingNumber);
        }

    }


    /**
     *  Adds the specified CSTAEventListener to the list of receivers
     *
     *@param  aListener        A CSTAEventListener
     */
    public void addCSTAEventListener(final com.siemens.cti.cstaxml.CSTAEventListener aListener) {
        // Listeners are held by the bean, so they also receive events from requests made through
        // any other user of that bean.
        fCSTABean.addCSTAEventListener(aListener);
    }


    /**
     *  Removes the specified CSTAEventListener from the list of receivers.
     *
     *@param  aListener        A CSTAEventListener
     */
    public void removeCSTAEventListener(final com.siemens.cti.cstaxml.CSTAEventListener aListener) {
        fCSTABean.removeCSTAEventListener(aListener);
    }


    /**
     * Loads the bundle once and caches it in the static field for all instances. If loading fails,
     * the warning is logged and null is returned; the field stays null, so the next call tries to
     * load it again.
     */
    private static ResourceBundle getTemplateBundle() {
        if (fTemplateBundle == null) {
            try {
                // The bundle is looked up by its base name for the default locale.
                fTemplateBundle = ResourceBundle.getBundle(TEMPLATE_BUNDLE_NAME);
            } catch (final Exception ex) {
                CSTAXMLTransportAdaptor.fLog.warn("Unable to load template resource bundle", ex);
            }
        }

        return fTemplateBundle;
    }


    /**
     *  Stops the underlying CSTABean.
     */
    public void stopConnection() {
        // Stops the bean even if it was passed in from outside, which ends the connection for
        // every other user of that bean as well.
        fCSTABean.stopConnection();
    }


    /**
     *  Returns the CSTABean's String representation
     */
    public String toString() {
        return "CSTATelephonyService [" + fCSTABean.toString() + "]";
    }


    /**
     * Returns a new array so the caller's array is left unchanged. Only String elements are
     * escaped; other objects such as Boolean pass through as they are. A null element stays null,
     * and MessageFormat writes it as the text null wherever the template uses that index.
     */
    private static Object[] escapeParams(final Object[] aParamSet) {
        // The result has the same length and order as the input, so template indexes still line
        // up.
        final Object[] result = new Object[aParamSet.length];
        for (int i = 0; i < aParamSet.length; i++) {
            result[i] = (aParamSet[i] instanceof String) ? escapeXml((String) aParamSet[i]) : aParamSet[i];
        }
        return result;
    }


    /**
     * Replaces the five characters that are special in XML text and attributes with their entity
     * references, and keeps every other character. Example: a<b&'c' becomes
     * a&lt;b&amp;&apos;c&apos;. A null input returns null rather than an empty string.
     */
    private static String escapeXml(final String aString) {
        if (aString == null) {
            return null;
        }
        // The buffer starts at the input length and grows as entities are added; for example, a
        // single & grows one character into five.
        final StringBuffer buff = new StringBuffer(aString.length());
        for (int i = 0; i < aString.length(); i++) {
            final char c = aString.charAt(i);
            switch (c) {
                case '&': buff.append("&amp;"); break;
                case '<': buff.append("&lt;"); break;
                case '>': buff.append("&gt;"); break;
                case '"': buff.append("&quot;"); break;
                case '\'': buff.append("&apos;"); break;
                default: buff.append(c);
            }
        }
        return buff.toString();
    }


    /**
     * Writes each char as lowercase hex with no separators. A char below 0x10 gets a leading zero
     * so it still takes two digits. Example: "A" is 0x41 and gives 41, a tab is 0x09 and gives 09.
     * The argument must not be null; the caller checks for null before calling.
     */
    private static String hexStringFromAscii(final String aString) {
        final StringBuffer buff = new StringBuffer();
        final char[] arr = aString.toCharArray();
        for (int i = 0; i < arr.length; i++) {
            // Integer.toHexString drops leading zeros, so without this pad a value such as 0x09
            // would give one digit and shift every later pair.
            if (arr[i] < 0x10) {
                buff.append("0");
            }
            buff.append(Integer.toHexString(arr[i]));
        }
        return buff.toString();
    }

}// CSTATelephonyService
