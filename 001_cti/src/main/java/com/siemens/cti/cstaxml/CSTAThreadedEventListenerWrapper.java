/*
 * Moves listener work off the publishing thread: each event starts a fresh thread that calls the
 * wrapped listener, so eventOccurred returns at once. Handlers may therefore block, for example in
 * sendSynchronousRequest, but events can run concurrently and out of order.
 */
package com.siemens.cti.cstaxml;

//creates reentrant event handler threads
public class CSTAThreadedEventListenerWrapper implements CSTAEventListener {
	
	private CSTAEventListener fEvtHdl;
	
	public CSTAThreadedEventListenerWrapper(CSTAEventListener aHandler) {
		this.fEvtHdl = aHandler;
	}
	
	public void eventOccurred(CSTAEvent anEvent) {
		_EventHandlerThread handler = new _EventHandlerThread(this, this.fEvtHdl, anEvent);
		handler.start();
	}
	
	static class _EventHandlerThread extends Thread {
		
		private CSTAEventListener fEvtHdl;
		private CSTAEvent fEvent;
		private final CSTAThreadedEventListenerWrapper fWrapper;
		
		public _EventHandlerThread(CSTAThreadedEventListenerWrapper aWrapper, CSTAEventListener aHandler, CSTAEvent anEvent) {
			this.fWrapper = aWrapper;
			this.fEvtHdl = aHandler;
			this.fEvent = anEvent;
		}
		
		public void run() {
			this.fEvtHdl.eventOccurred(this.fEvent);
		}
		
	}
	
}
