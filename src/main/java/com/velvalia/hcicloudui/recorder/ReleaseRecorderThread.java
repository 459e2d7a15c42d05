/*
 * Releases the controller's recorder, if any, on its own thread, only printing an
 * IllegalStateException; the controller's fields stay as they are.
 */
package com.velvalia.hcicloudui.recorder;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

/**
 * 
 * 释放录音机线程
 *
 */
final class ReleaseRecorderThread extends Thread {
	private AsrRecorderController controller;
	
	ReleaseRecorderThread(AsrRecorderController controller) {
		super();
		this.controller = controller;
	}
	
	@Override
	public void run() {
		if (controller.recorder != null) {
			try {
				controller.recorder.release();
				
				CloudLog.i(AsrRecorderController.class.getSimpleName(), "recorder released");
			} catch (IllegalStateException e) {
				e.printStackTrace();
			}
		}
	}
}
