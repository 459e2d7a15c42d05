/*
 * Runs the controller's recorder stopAndRecog on its own thread when a recorder exists, printing
 * rather than rethrowing an IllegalStateException.
 */
package com.velvalia.hcicloudui.recorder;

/**
 * 
 * 停止录音机线程
 *
 */
final class StopRecogThread extends Thread {
	private AsrRecorderController controller;
	
	StopRecogThread(AsrRecorderController controller) {
		super();
		this.controller = controller;
	}
	
	@Override
	public void run() {
		try {
			if (controller.recorder != null) {
				controller.recorder.stopAndRecog();
			}
		} catch (IllegalStateException e) {
			e.printStackTrace();
		}
	}
}
