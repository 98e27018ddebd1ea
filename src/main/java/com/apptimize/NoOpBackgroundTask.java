package com.apptimize;

/**
 * NoOpBackgroundTask
 *
 * Background task that will not perform any action.
 */
public class NoOpBackgroundTask extends BackgroundTask {
	@Override
	public void run() {
	}

	@Override
	public void stop() {
	}
}
