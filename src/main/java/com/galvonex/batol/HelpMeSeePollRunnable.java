package com.galvonex.batol;

/**
 * Asks for the volunteer's answer at the address the upload replied with, every pollDelay, until
 * an answer comes or maxPolls are used up.
 */
class HelpMeSeePollRunnable implements Runnable {
	static final int maxPolls = 60;

	final HelpMeSeeActivity activity;

	HelpMeSeePollRunnable(HelpMeSeeActivity activity) {
		this.activity = activity;
	}

	public void run() {
		final Runnable poll = this;
		new Thread(new Runnable() {
			public void run() {
				activity.pollCount++;
				activity.readFromInternet(activity.lastResponse.trim());
				if (activity.recognizedText.length() > 0) {
					activity.uiHandler.sendEmptyMessage(0);
				} else if (activity.pollCount < maxPolls) {
					activity.handler.postDelayed(poll, activity.pollDelay);
				} else {
					activity.uiHandler.sendEmptyMessage(1);
				}
			}
		}).start();
	}
}
