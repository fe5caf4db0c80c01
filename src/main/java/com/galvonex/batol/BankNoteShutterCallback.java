package com.galvonex.batol;

import android.hardware.Camera;

/**
 * The shutter needs no action of its own; the camera plays its sound.
 */
class BankNoteShutterCallback implements Camera.ShutterCallback {
	final BankNoteRcgActivity activity;

	BankNoteShutterCallback(BankNoteRcgActivity activity) {
		this.activity = activity;
	}

	public void onShutter() {
	}
}
