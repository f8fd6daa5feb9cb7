/*
 * Reports a fixed set of connection capabilities through one shared instance: redirect and
 * disconnect are reported as possible, while add-to-address, accept, reject and park are not.
 */
package com.siemens.cti.cstajtapi.capabilites;

import javax.telephony.callcontrol.capabilities.CallControlConnectionCapabilities;

public class DefaultStaticConnectionCapabilities
    implements CallControlConnectionCapabilities
{

    
  /**
   * Built once at class load; with the constructor private, getInstance is the only way to reach
   * an instance.
   */
  private static DefaultStaticConnectionCapabilities fInst = new DefaultStaticConnectionCapabilities(); 
  public static DefaultStaticConnectionCapabilities getInstance()
  {
    return fInst; 
  }
  
  private DefaultStaticConnectionCapabilities()
  {
    
  }
  
  public boolean canRedirect() { 
    return true; 
  }
  
  public boolean canAddToAddress() { 
    return false; 	
  }
  
  public boolean canAccept() { 
    return false; 
  }
  
  public boolean canReject() { 
    return false; 
  }
  
  public boolean canPark() { 
    return false; 
  }
  
  public boolean canDisconnect() { 
    return true; 
  }
}
