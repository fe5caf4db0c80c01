/*
 * Polls every 100 ms, rescheduling itself each time. Whenever the service's engine is idle or an
 * utterance has finished, it reads the next item and clears the finished flag.
 */
package com.galvonex.batol;

class SpeechMonitor implements Runnable {

	final MyService service;
	
	SpeechMonitor (MyService service) {
		this.service = service;
	}
	
	@Override
	public void run() {
		if (!service.tts.isSpeaking () || service.utteranceDone) {
			service.readNext();
			service.utteranceDone = false;
		}
		
		service.handler.postDelayed (this, 100);
	}
}
