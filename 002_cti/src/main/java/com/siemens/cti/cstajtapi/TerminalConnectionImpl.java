/*
 * Models the terminal-connection side of a CSTA connection as a JTAPI call-control state machine,
 * and also answers its own capability queries. Callers that handle telephony events drive it
 * through the transform methods, passing a cause and the event queue. Each transform first calls
 * sendCreationEvent, so a created event comes before any state event, then changes
 * fCallControlState and creates the matching JTAPI event objects on that queue. The client actions
 * answer, hold and unhold check the provider, the current state and the device monitor state, then
 * hand the request to the CSTA device or connection and turn CSTA errors into JTAPI exceptions.
 */
package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;
import com.siemens.cti.cstajtapi.interfaces.JTCSTAConnection;
import com.siemens.cti.cstamodel.CSTAErrorCodeException;

/**
 * This class implements the javax.telephony.callcontrol.CallControlTerminalConnection interface, the
 * javax.telephony.callcontrol.capabilities.CallControlTerminalConnectionCapabilities interface and the
 * javax.telephony.capabilities.TerminalConnectionCapabilities interface.
 * It reflects the TerminalConnection role of the CSTAConnection by a state transition diagram.
 * The state transitions are inserted in the following methods:
 * <ul>
 * <li> sendCreationEvent:
 * <li> transformToDroppedState:
 * <li> transformToHeldState:
 * <li> transformToRingingState:
 * <li> transformToTalkingState:
 * </ul>
 */
public class TerminalConnectionImpl implements javax.telephony.callcontrol.CallControlTerminalConnection,
        javax.telephony.callcontrol.capabilities.CallControlTerminalConnectionCapabilities {

    /**
     * The wrapped CSTA connection; the terminal, the JTAPI connection, the device and the provider
     * are all reached through it.
     */
    private JTCSTAConnection fConnection;

    /**
     * Set once a TerminalConnectionCreatedEvent has been issued and never cleared; dropped events
     * are issued only when it is set.
     */
    private boolean fHasSendCreationEvent = false;

    /**
     * Constructor
     * @param aConnection CSTAConnection
     */
    TerminalConnectionImpl(JTCSTAConnection aConnection) {
        super();
        fConnection = aConnection;
        // Each instance takes the next number from the static counter, so the first one built gets
        // 1; the number is used only by toString.
        fInstanceID = newInstanceID();
    }

    /**
     * @see javax.telephony.TerminalConnection#getTerminal
     */
    public javax.telephony.Terminal getTerminal() {
        // The terminal belongs to the device of the connection, so connections on the same device
        // report the same terminal.
        return fConnection.getDevice().getTerminal();
    }

    /**
     * @see javax.telephony.TerminalConnection#getConnection
     */
    public javax.telephony.Connection getConnection() {
        return fConnection.getConnection();
    }

    /**
     * Returns the underlying JTCSTAConnection
     * 
     * @return the fConnection
     */
    protected JTCSTAConnection getJTCSTAConnection() {
        return fConnection;
    }

    /**
     * @see javax.telephony.callcontrol.CallControlTerminalConnection#answer
     */
    public void answer() throws javax.telephony.PrivilegeViolationException,
            javax.telephony.ResourceUnavailableException, javax.telephony.MethodNotSupportedException,
            javax.telephony.InvalidStateException {
        // The checks run in this order: provider in service, then state RINGING, then capability.
        // Because canAnswer also needs monitor state 1, a RINGING connection on a device with any
        // other monitor state ends in ResourceUnavailableException(1).
        getProvider().checkProviderInService();
        if (fCallControlState != javax.telephony.callcontrol.CallControlTerminalConnection.RINGING) {
            throw new javax.telephony.InvalidStateException(this,
                    javax.telephony.InvalidStateException.TERMINAL_CONNECTION_OBJECT, fCallControlState);
        }
        if (!getCapabilities().canAnswer()) {
            throw new javax.telephony.ResourceUnavailableException(1);
        }
        try {
            // Any CSTAException from the device is reported as MethodNotSupportedException, with
            // no detail from the CSTA error.
            fConnection.getDevice().answerCall(fConnection);
        } catch (com.siemens.cti.cstaxml.CSTAException ex) {
            throw new javax.telephony.MethodNotSupportedException();
        }
    }

    /**
     * @see javax.telephony.callcontrol.CallControlTerminalConnection#getCapabilities
     */
    public javax.telephony.capabilities.TerminalConnectionCapabilities getCapabilities() {
        // This object is its own capabilities object, so each can... answer reflects the state and
        // monitor state at the moment it is called.
        return this;
    }

    /**
     * @see javax.telephony.callcontrol.CallControlTerminalConnection#getTerminalConnectionCapabilities
     */
    public javax.telephony.capabilities.TerminalConnectionCapabilities getTerminalConnectionCapabilities(
            javax.telephony.Terminal aTerminal, javax.telephony.Address anAddress) throws javax.telephony.InvalidArgumentException,
            javax.telephony.PlatformException {
        // The terminal and address arguments are ignored; the answer is the same as
        // getCapabilities.
        return getCapabilities();
    }

    /**
     * @see javax.telephony.callcontrol.CallControlTerminalConnection#hold
     */
    public void hold() throws javax.telephony.InvalidStateException, javax.telephony.MethodNotSupportedException,
            javax.telephony.PrivilegeViolationException, javax.telephony.ResourceUnavailableException {
        getProvider().checkProviderInService();
        // Only a TALKING connection can be held. The state is not changed here; it moves to HELD
        // only when transformToHeldState is called later.
        if (fCallControlState != javax.telephony.callcontrol.CallControlTerminalConnection.TALKING) {
            throw new javax.telephony.InvalidStateException(this,
                    javax.telephony.InvalidStateException.TERMINAL_CONNECTION_OBJECT, fCallControlState);
        }
        // Only monitor state 0 is turned away here, while canHold asks for monitor state exactly
        // 1.
        if (fConnection.getDevice().getCSTAMonitorState() == 0) {
            throw new javax.telephony.ResourceUnavailableException(1);
        }
        try {
            fConnection.hold();
        } catch (CSTAErrorCodeException errCodeEx) {
            // Error code -5 is reported as an InvalidStateException on the terminal, -2 as one on
            // this terminal connection, and any other code as MethodNotSupportedException. Both
            // state exceptions carry the core state from getState, so TALKING gives ACTIVE.
            switch (errCodeEx.getErrorCode()) {
            case -5:
                throw new javax.telephony.InvalidStateException(fConnection.getDevice().getTerminal(),
                        javax.telephony.InvalidStateException.TERMINAL_OBJECT, getState());
            case -2:
                throw new javax.telephony.InvalidStateException(this,
                        javax.telephony.InvalidStateException.TERMINAL_CONNECTION_OBJECT, getState());
            default:
                throw new javax.telephony.MethodNotSupportedException("Unknown error reported from the telephony system");
            }
        } catch (com.siemens.cti.cstaxml.CSTAException ex) {
            // A CSTAException that is not a CSTAErrorCodeException is printed to standard error
            // before it becomes MethodNotSupportedException.
            ex.printStackTrace();
            throw new javax.telephony.MethodNotSupportedException("Unknown error reported from the telephony system");
        }
    }

    /**
     * @see javax.telephony.callcontrol.CallControlTerminalConnection#join
     */
    public void join() throws javax.telephony.InvalidStateException, javax.telephony.MethodNotSupportedException,
            javax.telephony.PrivilegeViolationException, javax.telephony.ResourceUnavailableException {
        // Join and leave are always refused, which matches canJoin and canLeave returning false.
        throw new javax.telephony.MethodNotSupportedException();
    }

    /**
     * @see javax.telephony.callcontrol.CallControlTerminalConnection#leave
     */
    public void leave() throws javax.telephony.InvalidStateException, javax.telephony.MethodNotSupportedException,
            javax.telephony.PrivilegeViolationException, javax.telephony.ResourceUnavailableException {
        throw new javax.telephony.MethodNotSupportedException();
    }

    /**
     * @see javax.telephony.callcontrol.CallControlTerminalConnection#unhold
     */
    public void unhold() throws javax.telephony.InvalidStateException, javax.telephony.MethodNotSupportedException,
            javax.telephony.PrivilegeViolationException, javax.telephony.ResourceUnavailableException {
        getProvider().checkProviderInService();
        // Only a HELD connection can be unheld. As with hold, the state changes only when a later
        // transform call arrives.
        if (fCallControlState != javax.telephony.callcontrol.CallControlTerminalConnection.HELD) {
            throw new javax.telephony.InvalidStateException(this,
                    javax.telephony.InvalidStateException.TERMINAL_CONNECTION_OBJECT, fCallControlState);
        }
        if (fConnection.getDevice().getCSTAMonitorState() == 0) {
            throw new javax.telephony.ResourceUnavailableException(1);
        }
        try {
            fConnection.unhold();
        } catch (CSTAErrorCodeException errCodeEx) {
            // Error codes are mapped as in hold: -5 on the terminal, -2 on this terminal
            // connection, anything else MethodNotSupportedException.
            switch (errCodeEx.getErrorCode()) {
            case -5:
                throw new javax.telephony.InvalidStateException(fConnection.getDevice().getTerminal(),
                        javax.telephony.InvalidStateException.TERMINAL_OBJECT, 51);
            case -2:
                throw new javax.telephony.InvalidStateException(this,
                        javax.telephony.InvalidStateException.TERMINAL_CONNECTION_OBJECT, getState());
            default:
                throw new javax.telephony.MethodNotSupportedException("Unknown error reported from the telephony system");
            }
        } catch (com.siemens.cti.cstaxml.CSTAException ex) {
            ex.printStackTrace();
            throw new javax.telephony.MethodNotSupportedException("Unknown error reported from the telephony system");
        }
    }

    /**
     * Starts as IDLE. Only the transform methods assign it; answer, hold and unhold only read it.
     */
    private int fCallControlState = javax.telephony.callcontrol.CallControlTerminalConnection.IDLE;

    /**
     * @see javax.telephony.callcontrol.CallControlTerminalConnection#getCallControlState
     */
    public int getCallControlState() {
        return fCallControlState;
    }

    /**
     * @see javax.telephony.callcontrol.CallControlTerminalConnection#getState
     */
    public int getState() {
        // Folds the call-control state into the core TerminalConnection state. TALKING and HELD
        // both give ACTIVE, so a held connection shows as ACTIVE to core listeners; BRIDGED and
        // INUSE give PASSIVE; any value not listed gives UNKNOWN.
        switch (getCallControlState()) {
        case javax.telephony.callcontrol.CallControlTerminalConnection.IDLE: {
            return javax.telephony.TerminalConnection.IDLE;
        }
        case javax.telephony.callcontrol.CallControlTerminalConnection.RINGING: {
            return javax.telephony.TerminalConnection.RINGING;
        }
        case javax.telephony.callcontrol.CallControlTerminalConnection.TALKING:
        case javax.telephony.callcontrol.CallControlTerminalConnection.HELD: {
            return javax.telephony.TerminalConnection.ACTIVE;
        }
        case javax.telephony.callcontrol.CallControlTerminalConnection.BRIDGED:
        case javax.telephony.callcontrol.CallControlTerminalConnection.INUSE: {
            return javax.telephony.TerminalConnection.PASSIVE;
        }
        case javax.telephony.callcontrol.CallControlTerminalConnection.DROPPED: {
            return javax.telephony.TerminalConnection.DROPPED;
        }
        case javax.telephony.callcontrol.CallControlTerminalConnection.UNKNOWN:
        default: {
            return javax.telephony.TerminalConnection.UNKNOWN;
        }
        }
    }

    /**
     * Makes TerminalConnectionActiveEvent a once-per-instance event: the first move into TALKING
     * or HELD sends it, and later moves between them send only the call-control event.
     */
    private boolean fHasSendTCActiveEvent = false;

    /**
     * Sends a TerminalConnectionActiveEvent, if none has been sent yet.
     * 
     * @param aCause
     * @param anEventQueue
     *            The eventqueue to enque the TCActiveEvent to send
     */
    private void sendTCActiveEventIfNotSent(String aCause, JTAPIEventQueue anEventQueue) {
        // The creation event is tried first so that, where it is sent, it comes before the active
        // event.
        sendCreationEvent(aCause, anEventQueue);
        if (!fHasSendTCActiveEvent) {
            fHasSendTCActiveEvent = true;
            new com.siemens.cti.cstajtapi.events.terminalconnection.TerminalConnectionActiveEvent(this, aCause,
                    anEventQueue);
        }
    }

    /**
     * Transform the state of the TerminalConnection to DROPPED
     * 
     * @param aCause
     *            Cause of the state transition
     * @param anEventQueue
     *            EventQueue to add the events that are caused by the state transition
     * @see javax.telephony.callcontrol.CallControlTerminalConnection
     */
    public void transformToDroppedState(String aCause, JTAPIEventQueue anEventQueue) {
        // Entering DROPPED again is a no-op. This creation call can set fHasSendCreationEvent just
        // before the check below, so a connection first seen as dropped still gets a created event
        // and then dropped events.
        sendCreationEvent(aCause, anEventQueue);
        if (fCallControlState != javax.telephony.callcontrol.CallControlTerminalConnection.DROPPED) {
            fCallControlState = javax.telephony.callcontrol.CallControlTerminalConnection.DROPPED;
            // When the creation event has been held back, for example because every call so far
            // saw meta code 132, the state still becomes DROPPED but no dropped events are issued.
            if (fHasSendCreationEvent) {
                new com.siemens.cti.cstajtapi.events.terminalconnection.TerminalConnectionDroppedEvent(this, aCause,
                        anEventQueue);
                new com.siemens.cti.cstajtapi.events.terminalconnection.CallControlTerminalConnectionDroppedEvent(this,
                        aCause, anEventQueue);
            }
        }
    }

    /**
     * Transform the state of the TerminalConnection to HELD
     * 
     * @param aCause
     *            Cause of the state transition
     * @param anEventQueue
     *            EventQueue to add the events that are caused by the state transition
     * @see javax.telephony.callcontrol.CallControlTerminalConnection
     */
    public void transformToHeldState(String aCause, JTAPIEventQueue anEventQueue) {
        sendCreationEvent(aCause, anEventQueue);
        int oldState = getCallControlState();
        // A repeated HELD is ignored. From TALKING the state becomes HELD, the active event goes
        // out only if this is the first active state, and a call-control held event follows.
        if (oldState != javax.telephony.callcontrol.CallControlTerminalConnection.HELD) {
            fCallControlState = javax.telephony.callcontrol.CallControlTerminalConnection.HELD;
            sendTCActiveEventIfNotSent(aCause, anEventQueue);
            new com.siemens.cti.cstajtapi.events.terminalconnection.CallControlTerminalConnectionHeldEvent(this,
                    aCause, anEventQueue);
        }
    }

    /**
     * Transform the state of the TerminalConnection to RINGING
     * 
     * @param aCause
     *            Cause of the state transition
     * @param anEventQueue
     *            EventQueue to add the events that are caused by the state transition
     * @see javax.telephony.callcontrol.CallControlTerminalConnection
     */
    public void transformToRingingState(String aCause, JTAPIEventQueue anEventQueue) {
        sendCreationEvent(aCause, anEventQueue);
        // RINGING is entered only from IDLE or HELD; from TALKING, DROPPED or any other state the
        // call is ignored apart from the creation check. Both the core and the call-control
        // ringing events are issued, and no active event is.
        if ((fCallControlState == javax.telephony.callcontrol.CallControlTerminalConnection.IDLE)
                || (fCallControlState == javax.telephony.callcontrol.CallControlTerminalConnection.HELD)) {
            fCallControlState = javax.telephony.callcontrol.CallControlTerminalConnection.RINGING;
            new com.siemens.cti.cstajtapi.events.terminalconnection.TerminalConnectionRingingEvent(this, aCause,
                    anEventQueue);
            new com.siemens.cti.cstajtapi.events.terminalconnection.CallControlTerminalConnectionRingingEvent(this,
                    aCause, anEventQueue);
        }
    }

    /**
     * Transform the state of the TerminalConnection to TALKING
     * 
     * @param aCause
     *            Cause of the state transition
     * @param anEventQueue
     *            EventQueue to add the events that are caused by the state transition
     * @see javax.telephony.callcontrol.CallControlTerminalConnection
     */
    public void transformToTalkingState(String aCause, JTAPIEventQueue anEventQueue) {
        sendCreationEvent(aCause, anEventQueue);
        int oldState = getCallControlState();
        // TALKING is entered from any state except TALKING, INUSE and DROPPED, so a dropped
        // connection never goes back to talking. For example, going from RINGING to TALKING sends
        // the active event if none was sent before, then the call-control talking event.
        if (oldState != javax.telephony.callcontrol.CallControlTerminalConnection.TALKING
            && oldState != javax.telephony.callcontrol.CallControlTerminalConnection.INUSE
            && oldState != javax.telephony.callcontrol.CallControlTerminalConnection.DROPPED) {
            fCallControlState = javax.telephony.callcontrol.CallControlTerminalConnection.TALKING;
            sendTCActiveEventIfNotSent(aCause, anEventQueue);
            new com.siemens.cti.cstajtapi.events.terminalconnection.CallControlTerminalConnectionTalkingEvent(this,
                    aCause, anEventQueue);
        }
    }

    /**
     * Sends the TerminalConnectionCreatedEvent once, unless the current meta code of the event queue is 132.
     * 
     * @param aCause
     *            Cause of event creation
     * @param anEventQueue
     *            Event queue into that the creation event is inserted
     */
    protected void sendCreationEvent(String aCause, JTAPIEventQueue anEventQueue) {
        // While the queue's current meta code is 132, no created event is sent and the flag stays
        // false, so a later call with another meta code sends it then. The transform events
        // themselves are still issued in the meantime, except the dropped ones.
        if (!fHasSendCreationEvent && anEventQueue.getCurrentMetaCode() != 132) {
            new com.siemens.cti.cstajtapi.events.terminalconnection.TerminalConnectionCreatedEvent(this, aCause,
                    anEventQueue);
            // The flag is set only after the event has been built, so if building it throws, the
            // next transition tries again.
            fHasSendCreationEvent = true;
        }
    }

    /**
     * @see javax.telephony.callcontrol.capabilities.CallControlTerminalConnectionCapabilities#canHold
     */
    public boolean canHold() {
        // Like canUnhold and canAnswer, this needs both the right state and a device monitor state
        // of exactly 1.
        return ((fCallControlState == javax.telephony.callcontrol.CallControlTerminalConnection.TALKING) && (fConnection
                .getDevice().getCSTAMonitorState() == 1));
    }

    /**
     * @see javax.telephony.callcontrol.capabilities.CallControlTerminalConnectionCapabilities#canJoin
     */
    public boolean canJoin() {
        // Join is not offered, in line with join always throwing.
        return false;
    }

    /**
     * @see javax.telephony.callcontrol.capabilities.CallControlTerminalConnectionCapabilities#canLeave
     */
    public boolean canLeave() {
        return false;
    }

    /**
     * @see javax.telephony.callcontrol.capabilities.CallControlTerminalConnectionCapabilities#canUnhold
     */
    public boolean canUnhold() {
        return ((fCallControlState == javax.telephony.callcontrol.CallControlTerminalConnection.HELD) && (fConnection
                .getDevice().getCSTAMonitorState() == 1));
    }

    /**
     * @see javax.telephony.capabilities.TerminalConnectionCapabilities#canAnswer
     */
    public boolean canAnswer() {
        return ((fCallControlState == javax.telephony.callcontrol.CallControlTerminalConnection.RINGING) && (fConnection
                .getDevice().getCSTAMonitorState() == 1));
    }

    private ProviderImpl getProvider() {
        // The provider is reached through the device, and the cast expects it to be a
        // ProviderImpl.
        return (ProviderImpl) fConnection.getDevice().getProvider();
    }

    /**
     * Counter shared by all instances; it is only ever increased, so each instance built gets a
     * higher number than the one before.
     */
    private static int fGlobalInstanceID = 0;

    private int fInstanceID;

    private static int newInstanceID() {
        fGlobalInstanceID++;
        return fGlobalInstanceID;
    }

    public String toString() {
        // Identifies the instance by its number, for example TerminalConnection(3) for the third
        // instance built.
        return "TerminalConnection(" + fInstanceID + ")";
    }
}
