/*
 * Implements a JTAPI call-control connection over a JTCSTAConnection proxy and serves as its own
 * capabilities object. The transformTo methods are called with a cause and an event queue. Each
 * one first calls sendCreationEvent, which once per connection makes the call active and creates a
 * creation event, then moves fCallControlState between numeric states and creates the matching
 * core and call-control events. getState folds those call-control states into core connection
 * states. disconnect and redirect check that the provider is in service and check the current
 * state before sending the request through the proxy, and they turn CSTA errors into JTAPI
 * exceptions.
 */
package com.siemens.cti.cstajtapi;

import com.siemens.cti.cstajtapi.events.JTAPIEventQueue;
import com.siemens.cti.cstajtapi.events.connection.CallControlConnectionAlertingEvent;
import com.siemens.cti.cstajtapi.events.connection.CallControlConnectionDisconnectedEvent;
import com.siemens.cti.cstajtapi.events.connection.CallControlConnectionEstablishedEvent;
import com.siemens.cti.cstajtapi.events.connection.CallControlConnectionFailedEvent;
import com.siemens.cti.cstajtapi.events.connection.CallControlConnectionInitiatedEvent;
import com.siemens.cti.cstajtapi.events.connection.CallControlConnectionNetworkAlertingEvent;
import com.siemens.cti.cstajtapi.events.connection.CallControlConnectionNetworkReachedEvent;
import com.siemens.cti.cstajtapi.events.connection.CallControlConnectionQueuedEvent;
import com.siemens.cti.cstajtapi.events.connection.ConnectionAlertingEvent;
import com.siemens.cti.cstajtapi.events.connection.ConnectionConnectedEvent;
import com.siemens.cti.cstajtapi.events.connection.ConnectionCreatedEvent;
import com.siemens.cti.cstajtapi.events.connection.ConnectionDisconnectedEvent;
import com.siemens.cti.cstajtapi.events.connection.ConnectionFailedEvent;
import com.siemens.cti.cstajtapi.events.connection.ConnectionInProgressEvent;
import com.siemens.cti.cstajtapi.extensions.events.ExtendedCallControlCallPickedUpEvent;
import com.siemens.cti.cstajtapi.interfaces.JTCSTAConnection;
import com.siemens.cti.cstamodel.CSTAErrorCodeException;
import com.siemens.cti.cstaxml.CSTAException;

import javax.telephony.Address;
import javax.telephony.Call;
import javax.telephony.Connection;
import javax.telephony.InvalidArgumentException;
import javax.telephony.InvalidPartyException;
import javax.telephony.InvalidStateException;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.PlatformException;
import javax.telephony.PrivilegeViolationException;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.Terminal;
import javax.telephony.TerminalConnection;
import javax.telephony.callcontrol.CallControlConnection;
import javax.telephony.callcontrol.capabilities.CallControlConnectionCapabilities;
import javax.telephony.capabilities.ConnectionCapabilities;

class ConnectionImpl implements CallControlConnection,
CallControlConnectionCapabilities  {
    public Call getCall() {
        return fConnection.getJTCSTACall().getCall();
    }

    public Address getAddress() {
        return fConnection.getDevice().getAddress();
    }

    public TerminalConnection[] getTerminalConnections() {
        TerminalConnection[] arr = new TerminalConnection[1];
        // Always exactly one entry, holding whatever terminal connection the proxy returns.
        arr[0] = fConnection.getTerminalConnection();
        return arr;

    }

    protected ConnectionImpl(JTCSTAConnection aConnProxy) {
        fConnection = aConnProxy;
        // The instance ID is used only by toString.
        fInstanceID = newInstanceID();
    }
    public void disconnect()
        throws
            PrivilegeViolationException,
            ResourceUnavailableException,
            MethodNotSupportedException,
            InvalidStateException {
        
        // Runs before any state check, so an out-of-service provider fails here first.
        getProvider().checkProviderInService();

        // canDisconnect refuses states 89 and 80; the 2 goes into the exception's object-type
        // argument.
        if (!getCapabilities().canDisconnect())
            throw new InvalidStateException(this, 
            		2, getState());
        
        try {
            // A false return from clearConnection is reported as an invalid state; a CSTAException
            // is reported as not supported.
            if (!fConnection.clearConnection())
                throw new InvalidStateException(this, 
                		2, getState());
        } catch (CSTAException ex) {
            throw new MethodNotSupportedException();
        }
    }


    public ConnectionCapabilities getCapabilities() {
        return this;
    }

    public ConnectionCapabilities getConnectionCapabilities(
        Terminal aTerminal,
        Address anAddress)
        throws InvalidArgumentException, PlatformException {
        return getCapabilities();
    }

    public void accept()
        throws
            InvalidStateException,
            MethodNotSupportedException,
            PrivilegeViolationException,
            ResourceUnavailableException {
        throw new MethodNotSupportedException();
    }

    public void addToAddress(String aDialableNumber)
        throws
            InvalidStateException,
            MethodNotSupportedException,
            PrivilegeViolationException,
            ResourceUnavailableException {
        throw new MethodNotSupportedException();
    }

    public Connection park(String aTargetDialableNumber)
        throws
            InvalidStateException,
            MethodNotSupportedException,
            PrivilegeViolationException,
            InvalidPartyException,
            ResourceUnavailableException {

        throw new MethodNotSupportedException();
    }

    public Connection redirect(String aTargetDialableNumber)
        throws
            InvalidStateException,
            InvalidPartyException,
            MethodNotSupportedException,
            PrivilegeViolationException,
            ResourceUnavailableException {

        getProvider().checkProviderInService();

        // only an alerting connection can be redirected
        if (fCallControlState != CallControlConnection.ALERTING)
            throw new InvalidStateException(this, 
            		2, fCallControlState);
        
        // The null check comes after the state check, so a null target on a connection that is not
        // alerting gets InvalidStateException.
        if (aTargetDialableNumber == null)
            throw new InvalidPartyException(1, "Destination address not null");

        // the device must be monitored
        if (fConnection.getCSTADevice().getCSTAMonitorState()
            == 0) {
            // Only monitor state 0 is refused here, while canRedirect requires exactly 1, so other
            // nonzero states pass this check even though canRedirect reports false.
            throw new ResourceUnavailableException(1);
        }
        try {
            fConnection.redirectCall(aTargetDialableNumber);
        } catch (CSTAErrorCodeException errCodeEx) {
            // Code -5 is reported against the device's terminal, -3 as an invalid target, -2 as an
            // invalid state of this connection, and any other code as not supported.
            switch (errCodeEx.getErrorCode()) {
                case -5 :
                    throw new InvalidStateException(
                        fConnection.getDevice().getTerminal(),
                        InvalidStateException.TERMINAL_OBJECT,
                            51);

                case -3 :
                    throw new InvalidPartyException(
                        1,
                        aTargetDialableNumber);
                case -2 :
                    throw new InvalidStateException(this, 2, getState());
                default :
                    throw new MethodNotSupportedException(
                        "Unknown error reported from the telephony system");
            }
        } catch (CSTAException ex) {
            // A CSTAException without an error code is printed to standard error and reported as
            // not supported.
            ex.printStackTrace();
            throw new MethodNotSupportedException(
                "Unknown error reported from the telephony system");
        }

        // Returns null even on success, so the caller receives no connection for the redirect
        // target.
        return null;
    }

    public void reject()
        throws
            InvalidStateException,
            MethodNotSupportedException,
            PrivilegeViolationException,
            ResourceUnavailableException {

        throw new MethodNotSupportedException();
    }

    /**
     * Starts at 80, which getState maps to 48 and for which canDisconnect is false until a
     * transition happens.
     */
    private int fCallControlState = 80;

    public int getCallControlState() {
        return fCallControlState;
    }

    // maps the call control state to the core connection state
    public int getState() {
        // Several call-control states share a core state. For example, 84 through 88 all give 51,
        // and any unlisted value gives 54, the same as 91.
        switch (fCallControlState) {
            case 80 :
                return 48;

            case 81 :
                return 49;
            case 82 :
                return 49;

            case 83 :
                return 50;

            case 84 :
                return 51;
            case 85 :
                return 51;
            case 86 :
                return 51;
            case 87 :
                return 51;
            case 88 :
                return 51;
            case 89 :
                return 52;
            case 90 :
                return 53;
            case 91 :
                return 54;
            default :
                return 54;
        }
    }

    public void transformToAlertingState(
        String aCause,
        JTAPIEventQueue anEventQueue) {
        // The creation step runs before any state check, so the call-active and creation events
        // are created ahead of the alerting events.
        sendCreationEvent(aCause, anEventQueue);
        // Only 91, 81 and 80 move to 83. From 86 the network alerting events are sent and the
        // state moves to 87. Every other state gets only the creation step.
        if (fCallControlState == 91
            || fCallControlState == 81
            || fCallControlState == 80) {
            fCallControlState = 83;
            new ConnectionAlertingEvent(this, aCause, anEventQueue);
            new CallControlConnectionAlertingEvent(this, aCause, anEventQueue);
        }
        else if (fCallControlState == 86) {
            fCallControlState = 87;
            new ConnectionAlertingEvent(this, aCause, anEventQueue);
            new CallControlConnectionNetworkAlertingEvent(this, aCause, anEventQueue);
        }
    }

    public void transformToConnectedState(String aCause, JTAPIEventQueue anEventQueue) {
        sendCreationEvent(aCause, anEventQueue);
        // At 90, 89 or 88 nothing changes and no events are created, so repeated reports give one
        // pair of events. Any other state, including 83 and 87, moves to 88.
        if (fCallControlState == 90
            || fCallControlState == 89
            || fCallControlState == 88)
            return ;

        fCallControlState = 88;

        new ConnectionConnectedEvent(this, aCause, anEventQueue);
        new CallControlConnectionEstablishedEvent(
            this,
            aCause,
            anEventQueue);

    }

    /**
     * Reports that the call was picked up at another destination.
     */
    public void notifyCallPicked(String aCause, JTAPIEventQueue anEventQueue, String aNewDestination) {
        sendCreationEvent(aCause, anEventQueue);
        // The pick-up event is created only once a creation event has gone out. During a transfer
        // report with no earlier creation, nothing is sent.
        if (fHasSendCreationEvent)
            new ExtendedCallControlCallPickedUpEvent(this, aCause, anEventQueue,
               aNewDestination);
    }

    public void transformToDisconnectedState(
        String aCause,
        JTAPIEventQueue anEventQueue) {

        sendCreationEvent(aCause, anEventQueue);
        // States 89, 91 and 80 stop here with no events, so a connection still at 80 is never
        // disconnected by this call.
        if (fCallControlState == 89
            || fCallControlState == 91
            || fCallControlState == 80)
            return ;

        TerminalConnection[] terminalConnections = getTerminalConnections();
        if (terminalConnections != null) {
        	
            // Every terminal connection is dropped before this connection changes state, so their
            // dropped events are created ahead of the disconnect events.
            for (int i = 0; i < terminalConnections.length; i++) {
                ((TerminalConnectionImpl) terminalConnections[i]).transformToDroppedState(aCause, anEventQueue);
            }
        }
        fCallControlState = 89;
        
        // The state becomes 89 in any case, but the disconnect events appear only if a creation
        // event was sent earlier.
        if (fHasSendCreationEvent) {
	        new ConnectionDisconnectedEvent(this, aCause, anEventQueue);
	        new CallControlConnectionDisconnectedEvent(this, aCause, anEventQueue);
        }
        

     }

    public void transformToFailedState(
        String aCause,
        JTAPIEventQueue anEventQueue) {
            
        sendCreationEvent(aCause, anEventQueue);

        // 90, 89 and 91 all end the method with no change, so a failure report after disconnect or
        // failure is ignored.
        if (fCallControlState == 90)
            return ;
        if (fCallControlState == 89)
            return ;
        if (fCallControlState == 91)
            return ;
            
        // Unlike disconnect, the state stays as it was as well when no creation event has been
        // sent.
        if (fHasSendCreationEvent) {
	        fCallControlState = 90;
	        
	            new ConnectionFailedEvent(this, aCause, anEventQueue);
	
	            new CallControlConnectionFailedEvent(this, aCause, anEventQueue);
        }
    }

    public void transformToNetworkReachedState(
        String aCause,
        JTAPIEventQueue anEventQueue) {

        sendCreationEvent(aCause, anEventQueue);

         // Only 80 and 91 move to 86; from 86 a later transformToAlertingState goes to 87 with
         // network alerting events.
         if (fCallControlState == 80
             || fCallControlState == 91) {
             fCallControlState = 86;
             new CallControlConnectionNetworkReachedEvent(this, aCause, anEventQueue);
         } 
    }
    public void transformToQueuedState(
        String aCause,
        JTAPIEventQueue anEventQueue) {

        sendCreationEvent(aCause, anEventQueue);

         // Queuing is accepted only from 80; the resulting 82 maps to core state 49.
         if (fCallControlState == 80) {
             fCallControlState = 82;
             new ConnectionInProgressEvent(this, aCause, anEventQueue);
             new CallControlConnectionQueuedEvent(this, aCause, anEventQueue);
         } 
    }

    public void transformToInitiatedState(
        String aCause,
        JTAPIEventQueue anEventQueue) {

        sendCreationEvent(aCause, anEventQueue);

        // Only 80 moves to 84. An alerting report that follows at 84 does nothing beyond the
        // creation step.
        if (fCallControlState == 80) {
            fCallControlState = 84;
            new CallControlConnectionInitiatedEvent(this, aCause, anEventQueue);
        }
    }

    /**
     *
     * sendCreationEvent sends the corresponding Connection Creation Event
     * This methods ignores all connection creation Events for the later ones
     * caused by the transferring
     */
    protected void sendCreationEvent(String aCause, JTAPIEventQueue anEventQueue) {
        // Once the flag is set, every later call returns here, so the call is made active and the
        // creation event is created at most once per connection.
        if (fHasSendCreationEvent == true)
            return ;

        // no creation event while a call transfer is being reported
        if (anEventQueue.getCurrentMetaCode() != 132) {
            // The call is made active before the creation event is created. The flag is set only
            // inside this branch, so a call during a transfer leaves it false and a later call
            // with another meta code can still send the event.
            CallImpl call = (CallImpl) getCall();
            call.transformToActiveState(aCause, anEventQueue);
            new ConnectionCreatedEvent(this, aCause, anEventQueue);
            fHasSendCreationEvent = true;
        }
    }
    private boolean fHasSendCreationEvent = false;

    public boolean  canAccept() {
        return false;
    }
    public boolean canAddToAddress() {
        return false;
    }
    public boolean  canPark() {
        return false;
    }
    public boolean  canRedirect() {
        // Needs ALERTING and monitor state exactly 1, which is stricter than redirect's own check.
        return (fCallControlState == CallControlConnection.ALERTING) && (fConnection.getCSTADevice().getCSTAMonitorState() == 1);
    }
    public boolean canReject() {
        return false;
    }
    public boolean canDisconnect() {
        // The same test disconnect uses before contacting the switch.
        return fCallControlState !=  89 && fCallControlState != 80;
    }
 
    private ProviderImpl getProvider() {
    	
        // The cast to ProviderImpl is needed because checkProviderInService is called on that
        // class.
        return
            (ProviderImpl) fConnection.getDevice().getProvider();
    }
    private JTCSTAConnection fConnection;
    // Debugging support
    private static int fGlobalInstanceID = 0;
    private static int newInstanceID() {
        // The counter is static and shared by all connections: the first one created gets 1, the
        // next 2, and so on.
        fGlobalInstanceID++;
        return fGlobalInstanceID;
    }
    private int fInstanceID;

    public String toString() {
        return "Connection(" + fInstanceID + ")";
    }


}
