package com.siemens.cti.cstaxml;

import com.siemens.cti.util.XMLPropertyParser;

import java.text.MessageFormat;
import java.util.Hashtable;
import java.util.Properties;

import org.w3c.dom.Element;

/**
 * A CSTA message read through XMLPropertyParser. It also pairs each response or error code message
 * with the request it answers, using a static table keyed first by connection ID and then by
 * invoke ID.
 */
public class CSTAXMLMessage extends XMLPropertyParser
{
    /**
     * Maps a message type to the element that holds its single connection. The getters build keys
     * from it: "EstablishedEvent" gives "EstablishedEvent.establishedConnection.callID". For a
     * type not listed, the field is null and the key holds the text "null" in its place.
     */
    static Properties CONNECTION_FIELDS = new Properties();
    /**
     * Message types whose connections come as a list, with each entry under "connectionListItem".
     */
    static Properties CONNECTION_LIST_FIELDS;
    static {
        CONNECTION_FIELDS.setProperty("MakeCallResponse", "callingDevice");
        CONNECTION_FIELDS.setProperty("ConsultationCallResponse", "initiatedCall");
        CONNECTION_FIELDS.setProperty("ConferenceCallResponse", "conferenceCall");

        CONNECTION_FIELDS.setProperty("ConnectionClearedEvent", "droppedConnection");
        CONNECTION_FIELDS.setProperty("DeliveredEvent", "connection");
        CONNECTION_FIELDS.setProperty("DivertedEvent", "connection");
        CONNECTION_FIELDS.setProperty("EstablishedEvent", "establishedConnection");
        CONNECTION_FIELDS.setProperty("FailedEvent", "failedConnection");
        CONNECTION_FIELDS.setProperty("HeldEvent", "heldConnection");
        CONNECTION_FIELDS.setProperty("OfferedEvent", "offeredConnection");
        CONNECTION_FIELDS.setProperty("OriginatedEvent", "originatedConnection");
        CONNECTION_FIELDS.setProperty("QueuedEvent", "queuedConnection");
        CONNECTION_FIELDS.setProperty("RetrievedEvent", "retrievedConnection");
        CONNECTION_FIELDS.setProperty("ServiceInitiatedEvent", "initiatedConnection");
        CONNECTION_FIELDS.setProperty("NetworkReachedEvent", "outboundConnection");

        CONNECTION_LIST_FIELDS = new Properties();
        CONNECTION_LIST_FIELDS.setProperty("ConferencedEvent", "conferenceConnections");
        CONNECTION_LIST_FIELDS.setProperty("TransferedEvent", "transferredConnections");

        // The pending table is created here, and its declaration has no initializer that would run
        // after this block and replace it. getPendingRequestsForConnectionID depends on it not
        // being null.
        fPendingRequests = new Hashtable();
    }
    /**
     * {0} is the callID, {1} is typeOfNumber and {2} is the deviceID. Values {"12","A","300"} give
     * <callID>12</callID><deviceID typeOfNumber="A">300</deviceID>.
     */
    private static final String CONNECTION_INFO_XML_WITH_TON = "<callID>{0}</callID><deviceID typeOfNumber=\"{1}\">{2}</deviceID>";
    /**
     * Skips index {1}, so the same three-element array can be passed to either pattern.
     */
    private static final String CONNECTION_INFO_XML_NO_TON   = "<callID>{0}</callID><deviceID>{2}</deviceID>";

    private String   fInvokeID;
    private String   fConnectionID;
    /**
     * MessageFormat is not synchronized, so each message keeps its own formatters and none are
     * shared between instances.
     */
    private MessageFormat fConnInfoWithTonMsgFormat = new MessageFormat(CONNECTION_INFO_XML_WITH_TON);
    private MessageFormat fConnInfoNoTonMsgFormat   = new MessageFormat(CONNECTION_INFO_XML_NO_TON);

    /**
     * For a request this is its response or error message, and for those it is the request. Both
     * links are set together in mapOriginatingRequest.
     */
    private CSTAXMLMessage fPeer;
    private boolean fRequestCancelled = false;
    private static Hashtable fPendingRequests;

    protected CSTAXMLMessage(String aMsg) throws Exception
    {
        super(aMsg);
    }

    protected CSTAXMLMessage(Hashtable aHash) throws Exception
    {
        super(aHash);
    }

    protected CSTAXMLMessage(String aMessageType, Hashtable aHash) throws Exception
    {
        super(aMessageType, aHash);
    }

    protected CSTAXMLMessage(Hashtable aHash, String aGlobalNamespace) throws Exception
    {
        super(aHash, aGlobalNamespace);
    }

    protected CSTAXMLMessage(String aMessageType, Hashtable aHash, String aGlobalNamespace) throws Exception
    {
        super(aMessageType, aHash, aGlobalNamespace);
    }

    protected CSTAXMLMessage(Element aDOMTreeRoot) throws Exception
    {
        super(aDOMTreeRoot);
    }

    /**
     * <p>
     * Parses a message and maps a response or error message to its
     * pending originating request.
     *</p>
     *
     * @param aXMLText       message XML
     * @param aConnectionID  connection id
     * @param anInvokeID     invoke id
     *
     * @return CSTAXMLMessage
     */
    public static CSTAXMLMessage parseMsg(String aXMLText, String aConnectionID, String anInvokeID) throws Exception
    {
        CSTAXMLMessage msg = new CSTAXMLMessage(aXMLText);
        // Both IDs must be set before mapOriginatingRequest, which looks up the pending request
        // with them.
        msg.fInvokeID     = anInvokeID;
        msg.fConnectionID = aConnectionID;

        // Only responses and error messages are paired; events and requests come back with no
        // peer.
        msg.mapOriginatingRequest();

        return msg;
    }

    /**
     * <p>
     * Call this to stop the waiting for the response message in a broken connection
     * situation to avoid a lock on the wait operation inside waitForPeer.
     * Will cause a notify event.
     * <br>
     *
     * @see #waitForPeer
     */
    public void cancelRequest()
    {
        // The flag is set before notifyAll, so a waiter that wakes re-checks the loop condition
        // and leaves.
        fRequestCancelled = true;
        synchronized(this)
        {
            this.notifyAll();
        }
    }

    /**
     * <p>
     * Helper method that waits for the peer message, until it arrives, the request
     * is cancelled or the waiting time has passed.
     *
     * <br>
     * Depending on the parameter aMaxWaitingTime, the method can be a blocking call. So, try
     * to avoid calls for this operation from the event thread !
     *
     * <br>
     * Attention : the method uses a wait/notify mechanism, to avoid using an expensive
     * polling technique.
     *
     * @param aMaxWaitingTime max amount of the milliseconds you want to wait.
     *
     * @return CSTAXMLMessage peer message or null
     */
    public CSTAXMLMessage waitForPeer(long aMaxWaitingTime)
    {
        // A zero or negative wait puts the deadline at or before now, so the loop is skipped and
        // the current peer is returned at once. A value near Long.MAX_VALUE overflows the sum to a
        // negative number, with the same result.
        long maxEndTime = System.currentTimeMillis() + aMaxWaitingTime;

        // Re-checked after every wake-up, because wait can return on a timeout, on a notify or
        // without cause.
        while(
                (System.currentTimeMillis() < maxEndTime) &&
                (fPeer == null) &&
                (fRequestCancelled == false)        )
        {
            // An interrupt ends the wait early and its status is set again for the caller.
            try
            {
                // Object.wait must be called while holding this monitor. Both fields are checked
                // again under it, so a notify after the loop check is not missed.
                synchronized(this)
                {
                    if ((fPeer == null) && (fRequestCancelled == false)) this.wait(aMaxWaitingTime);
                }
            }
            catch (InterruptedException ex)
            {
                Thread.currentThread().interrupt();
                break;
            }
        }

        // Null when the deadline passed, the request was cancelled or the thread was interrupted
        // before any response was paired.
        return fPeer;
    }

    /**
     * Helper method to create a message from XML String
     */
    public static CSTAXMLMessage createMessageFromXMLString(String aMsg) throws CSTAException
    {
        try
        {
            return new CSTAXMLMessage(aMsg);
        }
        catch (Exception ex)
        {
            // Any failure from the parser is wrapped, so this method declares only CSTAException.
            throw new CSTAForwardException(ex);
        }
    }

    /**
     * Helper method to create a message from Hashtable
     */
    public static CSTAXMLMessage createMessageFromHashtable(Hashtable aHash) throws Exception
    {
        return new CSTAXMLMessage(aHash);
    }

    /**
     * Helper method to create a message from a Hashtable, so the message structure is explicitly given
     */
    public static CSTAXMLMessage createMessageFromHashtableWithMessageType(String aMessageType, Hashtable aHash) throws Exception
    {
        return new CSTAXMLMessage(aMessageType, aHash);
    }

    /**
     * Helper method to create a message from Hashtable with the namespace
     */
    public static CSTAXMLMessage createMessageFromHashtableNS(Hashtable aHash, String aNamespace) throws Exception
    {
        return new CSTAXMLMessage(aHash, aNamespace);
    }

    /**
     * Helper method to create a message from Hashtable with the namespace, so the message
     * structure is explicitly given
     */
    public static CSTAXMLMessage createMessageFromHashtableNSWithMessageType(String aMessageType, Hashtable aHash, String aNamespace) throws Exception
    {
        return new CSTAXMLMessage(aMessageType, aHash, aNamespace);
    }

    /**
     * Helper method to create a message from the root element of a DOM tree
     */
    public static CSTAXMLMessage createMessageFromDOMTreeRoot(Element aDOMTreeRoot) throws Exception
    {
        return new CSTAXMLMessage(aDOMTreeRoot);
    }

    /**
     * Gets the invokeID property (String) value.
     */
    public String getInvokeID()
    {
        return fInvokeID;
    }

    /**
     * <p>
     * Assign a new invoke ID and register this message as pending request
     * of the connection.
     *</p>
     *
     *
     * @param aConnectionID 	the connection ID
     * @param invokeID 			the invoke ID
     *
     */
    public void setInvokeIDForRequest(String aConnectionID, String invokeID)
    {
        // Both IDs are stored even for "9999", which is not registered below.
        fConnectionID = aConnectionID;
        fInvokeID     = invokeID;

        // Requests with the invokeID "9999" are not kept as pending requests.
        if (invokeID.equals("9999") == false)
        {
            // Hashtable.put replaces an earlier request with the same invoke ID on this
            // connection. A later response then pairs with the newer request only.
            CSTAXMLMessage.getPendingRequestsForConnectionID(fConnectionID).put(invokeID, this);
        }
    }

    /**
     * <p>
     * Test if this message is an event.
     * </p>
     *
     * @return boolean true iff message is a event
     */
    public boolean isEventMessage()
    {
        // Classification relies only on the suffix of the message type name.
        return this.getMessageType().endsWith("Event");
    }

    /**
     * <p>
     * Test if this message is a response.
     * </p>
     *
     * @return boolean true iff message is a response
     */
    public boolean isResponseMessage()
    {
        return this.getMessageType().endsWith("Response");
    }

    /**
     * <p>
     * Test if this message is a error code message.
     * </p>
     *
     * @return boolean true iff message is a error code message.
     */
    public boolean isErrorMessage()
    {
        return this.getMessageType().equals("CSTAErrorCode");
    }

    /**
     * <p>
     * Test if this message is a request.
     * </p>
     *
     * @return boolean true iff message is a request message.
     */
    public boolean isRequest()
    {
        // Any type that is not an error code, event or response counts as a request.
        return (isErrorMessage() == false) &&
        (isEventMessage() == false) &&
        (isResponseMessage() == false);
    }

    /**
     * <p>
     * Returns associated response or request.
     * </p>
     *
     * @return CSTAXMLMessage associated response or request message, or null if no message exists.
     */
    public CSTAXMLMessage getPeer()
    {
        return fPeer;
    }

    /**
     * The entry is removed, so each invoke ID pairs once; a second response with the same ID gets
     * a null peer. Hashtable rejects null keys, so a response or error needs a non-null connection
     * ID and invoke ID here.
     */
    private void mapOriginatingRequest()
    {
        if (isResponseMessage() || isErrorMessage())
        {
            fPeer = (CSTAXMLMessage) getPendingRequestsForConnectionID(fConnectionID).remove(fInvokeID);

            if (fPeer != null)
                fPeer.fPeer = this;
        }
    }

    /*
     * Returns the pending requests of a connection, keyed by invoke ID.
     * The table is created if it does not exist yet.
     */
    public static synchronized Hashtable getPendingRequestsForConnectionID(String aConnectionID)
    {
        // aConnectionID must not be null, because Hashtable rejects null keys. A plain lookup also
        // leaves an empty table behind for that connection.
        Hashtable tab = (Hashtable) fPendingRequests.get(aConnectionID);

        if (tab == null)
        {
            tab = new Hashtable();
            fPendingRequests.put(aConnectionID, tab);
        }

        return tab;
    }

    public static void resetPendingInvokeIDsWithPrefix(String aPrefix)
    {
        // Removes only the entry whose key equals aPrefix exactly; no prefix matching takes place.
        // Requests in the removed table can no longer be paired with later responses.
        fPendingRequests.remove(aPrefix);
    }

    /**
     * Gets the current message callID value. One maps the function to the right member,
     * based on the current Message name.
     *
     * @return String callID value
     */
    public String getConnectionCallID()
    {
        String messageType     = this.getMessageType();
        String connectionField = CONNECTION_FIELDS.getProperty(messageType);

        // "HeldEvent" gives the key "HeldEvent.heldConnection.callID".
        return getNodeValueForKey(messageType + "." + connectionField + ".callID");
    }

    /**
     * Gets the current message deviceID value. One maps the function to the right member,
     * based on the current Message name.
     *
     * @return String DeviceID value
     */
    public String getConnectionDeviceID()
    {
        String messageType     = this.getMessageType();
        String connectionField = CONNECTION_FIELDS.getProperty(messageType);

        return getNodeValueForKey(messageType + "." + connectionField + "." + "deviceID");
    }

    /**
     * Gets the deviceIDTypeOfNumber of the current message. One maps the function to the right member,
     * based on the current Message name.
     */
    public String getConnectionDeviceIDTypeOfNumber()
    {
        String messageType     = this.getMessageType();
        String connectionField = CONNECTION_FIELDS.getProperty(messageType);

        return getNodeAttributeValueForKey(messageType + "." + connectionField + "." + "deviceID", "typeOfNumber");
    }

    /**
     * Gets the connectionInfo as XML subtree String of the current message.
     */
    public String getConnectionInfoAsXMLSubtreeString()
    {
        Object[] arr = new Object[3];
        arr[0] = getConnectionCallID();
        arr[1] = getConnectionDeviceIDTypeOfNumber();
        arr[2] = getConnectionDeviceID();

        // A null type of number selects the pattern without the typeOfNumber attribute.
        return (arr[1] == null) ? fConnInfoNoTonMsgFormat.format(arr) : fConnInfoWithTonMsgFormat.format(arr);
    }

    /**
     * Gets the value of a field of the current message based on an
     * XPATH like expression string
     */
    public String getFieldValueFromMessage(String aPath)
    {
        // aPath is relative to the message root. "cause" on a "HeldEvent" reads "HeldEvent.cause".
        String path = getMessageType() + "." + aPath;
        return getNodeValueForKey(path);
    }

    /**
     * Get cause from Event
     */
    public String getCause()
    {
        return getFieldValueFromMessage("cause");
    }

    /**
     * Get localConnectionInfo from Event
     */
    public String getLocalConnectionInfo()
    {
        return getFieldValueFromMessage("localConnectionInfo");
    }

    /**
     * Get callingNumber from Event
     */
    public String getCallingNumber()
    {
        return getFieldValueFromMessage("callingDevice." + "deviceIdentifier");
    }

    /**
     * Get calledDevice from the Event
     */
    public String getCalledNumber()
    {
        return getFieldValueFromMessage("calledDevice." + "deviceIdentifier");
    }

    /**
     * Get alertingDeviceID from Event
     */
    public String getAlertingDeviceID()
    {
        return getFieldValueFromMessage("alertingDevice." + "deviceIdentifier");
    }

    /**
     * Get releasingDeviceID from Event
     */
    public String getReleasingDeviceID()
    {
        return getFieldValueFromMessage("releasingDevice." + "deviceIdentifier");
    }

    /**
     * Get answeringDeviceID from Event
     */
    public String getAnsweringDeviceID()
    {
        return getFieldValueFromMessage("answeringDevice." + "deviceIdentifier");
    }

    /**
     * Get queueDeviceID from Event
     */
    public String getQueueDeviceID()
    {
        return getFieldValueFromMessage("queue." + "deviceIdentifier");
    }

    /**
     * Get lastRedirectionDevice from Event
     */
    public String getLastRedirectionNumber()
    {
        return getFieldValueFromMessage("lastRedirectionDevice.numberDialed");
    }

    /**
     * Get originatingNIDConnection from Event
     */
    public String getOriginatingNIDConnectionDeviceID()
    {
        return getFieldValueFromMessage("originatingNIDConnection.deviceID");
    }

    /**
     * Get transferringDevice from Event
     */
    public String getTransferringDeviceID()
    {
        return getFieldValueFromMessage("transferringDevice." + "deviceIdentifier");
    }

    /**
     * Get primaryOldCall from Event
     */
    public String getPrimaryOldCallCallID()
    {
        return getFieldValueFromMessage("primaryOldCall.callID");
    }

    /**
     * Get secondaryOldCall from Event
     */
    public String getSecondaryOldCallCallID()
    {
        return getFieldValueFromMessage("secondaryOldCall.callID");
    }

    /**
     * Gets the size of the ConnectionList. One maps the function to the right member,
     * based on the current Message name.
     *
     * @return int ConnectionList size
     */
    public int getConnectionListSize()
    {
        String messageType     = getMessageType();
        String connectionField = CONNECTION_LIST_FIELDS.getProperty(messageType);

        // "ConferencedEvent" counts the "connectionListItem" children of
        // "ConferencedEvent.conferenceConnections".
        return getArraySizeForNode(messageType + "." + connectionField, "connectionListItem");
    }

    /**
     * Gets the DeviceID value from ConnectionList. One maps the function to the right member,
     * based on the current Message name.
     *
     * @return String DeviceID value
     */
    public String getConnectionListDeviceID(int anIndex)
    {
        String messageType       = getMessageType();
        String connectionField   = CONNECTION_LIST_FIELDS.getProperty(messageType);

        // The index goes inside brackets: index 0 reads
        // "...connectionListItem[0].newConnection.deviceID".
        return getNodeValueForKey(messageType + "." + connectionField + ".connectionListItem[" + anIndex + "].newConnection." + "deviceID");
    }

    /**
     * Gets the DeviceIDTypeOfNumber value from ConnectionList. One maps the function to the right member,
     * based on the current Message name.
     *
     * @return String DeviceID typeOfNumber value
     */
    public String getConnectionListDeviceIDTypeOfNumber(int anIndex)
    {
        String messageType       = getMessageType();
        String connectionField   = CONNECTION_LIST_FIELDS.getProperty(messageType);

        return getNodeAttributeValueForKey(messageType + "." + connectionField + ".connectionListItem[" + anIndex + "].newConnection." + "deviceID", "typeOfNumber");
    }

    /**
     * Gets the callID value from ConnectionList. One maps the function to the right member,
     * based on the current Message name.
     *
     * @return String callID value
     */
    public String getConnectionListCallID(int anIndex)
    {
        String messageType     = getMessageType();
        String connectionField = CONNECTION_LIST_FIELDS.getProperty(messageType);

        return getNodeValueForKey(messageType + "." + connectionField + ".connectionListItem[" + anIndex + "].newConnection." + "callID");
    }

    public String getConnectionListEndpointDialingNumber(int anIndex)
    {
        String messageType     = getMessageType();
        String connectionField = CONNECTION_LIST_FIELDS.getProperty(messageType);

        return getNodeValueForKey(
                messageType + "." + connectionField + ".connectionListItem[" + anIndex + "].endpoint." + "deviceID"
        );
    }

    public String getOperationErrorMessage()
    {
        return getNodeValueForKey(getMessageType() + ".operation");
    }

    public int getSnapshotDeviceSnapshotDataListSize()
    {
        // The path is fixed to SnapshotDeviceResponse and does not depend on the current message
        // type.
        return getArraySizeForNode("SnapshotDeviceResponse.crossRefIDorSnapshotData.snapshotData", "snapshotDeviceResponseInfo");
    }

    public String getSnapshotDeviceSnapshotDataListCallID(int anIndex)
    {
        return getNodeValueForKey("SnapshotDeviceResponse.crossRefIDorSnapshotData.snapshotData.snapshotDeviceResponseInfo[" + anIndex + "].connectionIdentifier." + "callID");
    }

    public String getSnapshotDeviceSnapshotDataListDeviceID(int anIndex)
    {
        return getNodeValueForKey("SnapshotDeviceResponse.crossRefIDorSnapshotData.snapshotData.snapshotDeviceResponseInfo[" + anIndex + "].connectionIdentifier." + "deviceID");
    }

    public String getSnapshotDeviceSnapshotDataListDeviceIDTypeOfNumber(int anIndex)
    {
        return getNodeAttributeValueForKey("SnapshotDeviceResponse.crossRefIDorSnapshotData.snapshotData.snapshotDeviceResponseInfo[" + anIndex + "].connectionIdentifier." + "deviceID", "typeOfNumber");
    }

    public String getSnapshotDeviceSnapshotDataListLocalConnectionState(int anIndex)
    {
        return getNodeValueForKey("SnapshotDeviceResponse.crossRefIDorSnapshotData.snapshotData.snapshotDeviceResponseInfo[" + anIndex + "].localCallState.compoundCallState.localConnectionState");
    }

    public int getSnapshotCallSnapshotDataListSize()
    {
        return getArraySizeForNode("SnapshotCallResponse.crossRefIDorSnapshotData.snapshotData", "snapshotCallResponseInfo");
    }

    public String getSnapshotCallDeviceOnCall(int anIndex)
    {
        return getNodeValueForKey("SnapshotCallResponse.crossRefIDorSnapshotData.snapshotData.snapshotCallResponseInfo[" + anIndex + "].deviceOnCall." + "deviceIdentifier");
    }

    public String getSnapshotCallDeviceOnCallTypeOfNumber(int anIndex)
    {
        return getNodeAttributeValueForKey("SnapshotCallResponse.crossRefIDorSnapshotData.snapshotData.snapshotCallResponseInfo[" + anIndex + "].deviceOnCall." +  "deviceIdentifier", "typeOfNumber");
    }

    public String getSnapshotCallCallIdentifierCallID(int anIndex)
    {
        return getNodeValueForKey("SnapshotCallResponse.crossRefIDorSnapshotData.snapshotData.snapshotCallResponseInfo[" + anIndex + "].callIdentifier." + "callID");
    }

    public String getSnapshotCallCallIdentifierDeviceID(int anIndex)
    {
        return getNodeValueForKey("SnapshotCallResponse.crossRefIDorSnapshotData.snapshotData.snapshotCallResponseInfo[" + anIndex + "].callIdentifier." + "deviceID");
    }

    public String getSnapshotCallCallIdentifierDeviceIDTypeOfNumber(int anIndex)
    {
        return getNodeAttributeValueForKey(
                "SnapshotCallResponse.crossRefIDorSnapshotData.snapshotData.snapshotCallResponseInfo[" + anIndex + "].callIdentifier." +  "deviceID", "typeOfNumber"
        );
    }

    public String getSnapshotCallLocalCallState(int anIndex)
    {
        return getNodeValueForKey("SnapshotCallResponse.crossRefIDorSnapshotData.snapshotData.snapshotCallResponseInfo[" + anIndex + "].localCallState");
    }

    public String getSnapshotCallCallingDevice()
    {
        // The current message type is prefixed here, while the TypeOfNumber getters below always
        // use SnapshotCallResponse. The two agree only for that message type.
        return getFieldValueFromMessage("crossRefIDorSnapshotData.callingDevice");
    }

    public String getSnapshotCallCalledDevice()
    {
        return getFieldValueFromMessage("crossRefIDorSnapshotData.calledDevice");
    }

    public String getSnapshotCallAssociatedCallingDevice()
    {
        return getFieldValueFromMessage("crossRefIDorSnapshotData.associatedCallingDevice");
    }

    public String getSnapshotCallAssociatedCalledDevice()
    {
        return getFieldValueFromMessage("crossRefIDorSnapshotData.associatedCalledDevice");
    }

    public String getSnapshotCallCallingDeviceTypeOfNumber()
    {
        return getNodeAttributeValueForKey("SnapshotCallResponse.crossRefIDorSnapshotData.callingDevice", "typeOfNumber");
    }

    public String getSnapshotCallCalledDeviceTypeOfNumber()
    {
        return getNodeAttributeValueForKey("SnapshotCallResponse.crossRefIDorSnapshotData.calledDevice", "typeOfNumber");
    }

    public String getSnapshotCallAssociatedCallingDeviceTypeOfNumber()
    {
        return getNodeAttributeValueForKey("SnapshotCallResponse.crossRefIDorSnapshotData.associatedCallingDevice", "typeOfNumber");
    }

    public String getSnapshotCallAssociatedCalledDeviceTypeOfNumber()
    {
        return getNodeAttributeValueForKey("SnapshotCallResponse.crossRefIDorSnapshotData.associatedCalledDevice", "typeOfNumber");
    }

    /**
     * Get correlatorData from Event or Error message
     */
    public String getCorrelatorData()
    {
        return getFieldValueFromMessage("correlatorData");
    }

    public String getAgentDeviceID()
    {
        return getFieldValueFromMessage("agentDevice.deviceIdentifier");
    }

    public String getAgentDeviceIDTypeOfNumber()
    {
        return getNodeAttributeValueForKey(this.getMessageType() + ".agentDevice.deviceIdentifier", "typeOfNumber");
    }

    public String getACDGroup()
    {
        // In GetAgentStateResponse the group is nested inside the agent state list. Other types
        // carry it at the top level.
        if( this.getMessageType().equals( "GetAgentStateResponse" ) )
            return getFieldValueFromMessage("agentStateList.agentStateEntry.agentInfo.agentInfoItem.acdGroup");
        else
            return getFieldValueFromMessage("acdGroup");
    }

    public String getAgentState()
    {
        return getFieldValueFromMessage("agentStateList.agentStateEntry.agentInfo.agentInfoItem.agentState");
    }

    public String getAgentID()
    {
        return getFieldValueFromMessage("agentID");
    }

    public String getMonitorCrossRefID()
    {
        return getFieldValueFromMessage("monitorCrossRefID");
    }

    public String toString()
    {
        // The invoke ID shows as "null" for messages that were neither parsed by parseMsg nor
        // given an ID by setInvokeIDForRequest.
        return "CSTAXMLMessage[" + fInvokeID + "/" + getMessageType() + "]";
    }
}
