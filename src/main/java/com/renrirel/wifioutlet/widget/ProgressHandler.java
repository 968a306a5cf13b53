/*
 * Drives RoundProgressBar's stepped progress animation: each message posted by ProgressTimerTask
 * advances the bar by step until it passes max.
 */
package com.renrirel.wifioutlet.widget;

import android.os.Handler;
import android.os.Message;

final class ProgressHandler extends Handler {
	final RoundProgressBar progressBar;

	ProgressHandler(RoundProgressBar progressBar) {
		this.progressBar = progressBar;
	}

	@Override
	public final void handleMessage(Message msg) {
		// Messages arrive ignored once running is false; past the end, max returns to defaultMax
		// and the timer task is cancelled.
		if (msg.what == 256 && progressBar.running) {
			progressBar.animatedProgress += progressBar.step;
			progressBar.setProgress((int)progressBar.animatedProgress);
			
			if (progressBar.animatedProgress > progressBar.max) {
				progressBar.running = false;
				progressBar.max = progressBar.defaultMax;
				if (progressBar.task != null) {
					progressBar.task.cancel();
					progressBar.task = null;
				}
			}
		}
    }
}
