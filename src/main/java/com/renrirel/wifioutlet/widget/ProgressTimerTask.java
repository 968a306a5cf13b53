/*
 * Posts message 256 from the timer thread to the bar's handler, which advances the progress.
 */
package com.renrirel.wifioutlet.widget;

import android.os.Message;

import java.util.TimerTask;

/**
 * Each run only posts a message, so the bar's fields are changed on the handler's thread.
 */
final class ProgressTimerTask extends TimerTask {
    RoundProgressBar progressBar;

	@Override
	public final void run() {
		Message message = progressBar.handler.obtainMessage(256);
        message.sendToTarget();
    }
}
