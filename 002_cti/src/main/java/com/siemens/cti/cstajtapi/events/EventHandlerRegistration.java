/*
 * Keeps an ordered list of event handlers of any type, free of duplicates by equals, and hands out
 * copies of it as typed arrays for calls, terminals, addresses and providers. Handlers are added
 * with registerEventHandler or merged from another registration with addAll, and removed one at a
 * time or all at once. Each getter copies the whole list, so a caller can iterate the result while
 * handlers are added or removed. The getter used must match the type of the handlers that the
 * registration holds.
 */
package com.siemens.cti.cstajtapi.events;

import java.util.Iterator;
import java.util.Vector;

import javax.telephony.AddressListener;
import javax.telephony.AddressObserver;
import javax.telephony.CallListener;
import javax.telephony.CallObserver;
import javax.telephony.MethodNotSupportedException;
import javax.telephony.ProviderListener;
import javax.telephony.ProviderObserver;
import javax.telephony.ResourceUnavailableException;
import javax.telephony.TerminalListener;
import javax.telephony.TerminalObserver;

public class EventHandlerRegistration
{
  
  /**
   * The Vector keeps insertion order. Duplicates are kept out by the contains checks made under
   * this list's monitor, not by the collection.
   */
  private Vector fEventHandlers = new Vector();
  
  
  /**
   * Returns true if the handler was added and false if an equal one is already registered.
   * contains and add run under one lock, so two threads registering the same handler cannot both
   * add it. Neither declared exception is thrown by this body.
   */
  public boolean registerEventHandler( java.lang.Object anEventHandler )
    throws 
      ResourceUnavailableException,
      MethodNotSupportedException
  {
    synchronized( fEventHandlers )
    {
      if( !fEventHandlers.contains( anEventHandler ) )
      {
        fEventHandlers.add( anEventHandler );
        return true;
      }
      else
        return false;
    }
  }
  
  public void clearAll()
  {
    fEventHandlers.clear();
  }
  
  /**
   * Returns whether an equal handler was found and removed. Vector.remove drops only the first
   * match, which is the only one because every add path checks contains first.
   */
  public boolean unregisterEventHandler( java.lang.Object anEventHandler )
  {
     return fEventHandlers.remove( anEventHandler ); 
  }
  
  /**
   * Appends the other registration's handlers in their order, skipping ones already present. The
   * other registration is not changed; a copy of it is read, and each handler is checked and added
   * under this list's lock, as in registerEventHandler.
   */
  public void addAll( EventHandlerRegistration aRegistration )
  {
    Iterator regIt = ((Vector) aRegistration.fEventHandlers.clone()).iterator();
    while( regIt.hasNext() )
    {
      Object eventHandler = regIt.next();
      // The lock is taken per handler, not around the whole loop, so other threads may register
      // between iterations; the contains check still keeps each handler in the list once.
      synchronized( fEventHandlers )
      {
        if( !fEventHandlers.contains( eventHandler ) )      
          fEventHandlers.add( eventHandler );
      }
    }
  }
  

  /**
   * The array is sized and filled inside one lock, so its length and contents match. An empty
   * registration yields an empty array, not null. Every typed getter below follows the same
   * pattern.
   */
  public CallObserver[] getCallObservers()
  {
    CallObserver[] arr = null;
    synchronized( fEventHandlers )
    {
      arr = new CallObserver[fEventHandlers.size()];
      // toArray returns an Object[], and System.arraycopy checks each element against the
      // CallObserver component type as it copies.
      System.arraycopy( fEventHandlers.toArray(), 0, arr, 0, arr.length );
    }
    return arr;
  }
  
  public CallListener[] getCallListeners()
  {
    CallListener[] arr = null;
    synchronized( fEventHandlers )
    {
      arr = new CallListener[fEventHandlers.size()];
      System.arraycopy( fEventHandlers.toArray(), 0, arr, 0, arr.length );
    }
    return arr;
  }
  
  public TerminalObserver[] getTerminalObservers()
  {
    TerminalObserver[] arr = null;
    synchronized( fEventHandlers )
    {
      arr = new TerminalObserver[fEventHandlers.size()];
      System.arraycopy( fEventHandlers.toArray(), 0, arr, 0, arr.length );
    }
    return arr;
  }
  
  public TerminalListener[] getTerminalListeners()
  {
    TerminalListener[] arr = null;
    synchronized( fEventHandlers )
    {
      arr = new TerminalListener[fEventHandlers.size()];
      System.arraycopy( fEventHandlers.toArray(), 0, arr, 0, arr.length );
    }
    return arr;
  }
  
  public AddressObserver[] getAddressObservers()
  {
    AddressObserver[] arr = null;
    synchronized( fEventHandlers )
    {
      arr = new AddressObserver[fEventHandlers.size()];
      System.arraycopy( fEventHandlers.toArray(), 0, arr, 0, arr.length );
    }
    return arr;
  }
  
  public AddressListener[] getAddressListeners()
  {
    AddressListener[] arr = null;
    synchronized( fEventHandlers )
    {
      arr = new AddressListener[fEventHandlers.size()];
      System.arraycopy( fEventHandlers.toArray(), 0, arr, 0, arr.length );
    }
    return arr;
  }
  
  
  public ProviderListener[] getProviderListeners()
  {
    ProviderListener[] arr = null;
    synchronized( fEventHandlers )
    {
      arr = new ProviderListener[fEventHandlers.size()];
      System.arraycopy( fEventHandlers.toArray(), 0, arr, 0, arr.length );
    }
    return arr;
  }
  
  public ProviderObserver[] getProviderObservers()
  {
    ProviderObserver[] arr = null;
    synchronized( fEventHandlers )
    {
      arr = new ProviderObserver[fEventHandlers.size()];
      System.arraycopy( fEventHandlers.toArray(), 0, arr, 0, arr.length );
    }
    return arr;
  }
  
  
}
