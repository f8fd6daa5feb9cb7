/*
 * Base for provider events: each one holds its provider and an ID, reports cause 100 and meta code
 * 136, has no meta event and is never a new meta event. dispatchEvent passes the event, alone in a
 * one-element array, to the provider's dispatching provider observer. The provider serves as both
 * the observed object and the source.
 */
package com.siemens.cti.cstajtapi.events;

import com.siemens.cti.cstajtapi.ProviderImpl;

import javax.telephony.MetaEvent;
import javax.telephony.Provider;
import javax.telephony.ProviderEvent;
import javax.telephony.events.ProvEv;

public abstract class AbstractProviderEvent implements ProvEv, ProviderEvent
{

    private ProviderImpl fProv;
    /**
     * These fields are private and nothing assigns them after initialisation, so every provider
     * event reports these two values.
     */
    private int fCause = 100;
    private int fMetaCode = 136;
    private int fID;
        
    public  AbstractProviderEvent(ProviderImpl aProvider, int anID)
    {
        fProv = aProvider;
        fID = anID;
    }
  
   
    
    public Provider getProvider()
    {
        return fProv;
    }

    public int getCause()
    {
        return fCause;
    }

    public int getMetaCode()
    {
        return fMetaCode;
    }

    public boolean isNewMetaEvent()
    {
        return false; 
    }

    public int getID()
    {
        return fID;
    }

    public Object getObserved()
    {
        return fProv;
    }

    public Object getSource()
    {
      return fProv;
    }
    
    public MetaEvent getMetaEvent()
    {
        return null;
    }    

    public void dispatchEvent()
    {
    	ProvEv[] arr = { this }; 
      fProv.getDispatchingProviderObserver().providerChangedEvent( arr );
    }
};
