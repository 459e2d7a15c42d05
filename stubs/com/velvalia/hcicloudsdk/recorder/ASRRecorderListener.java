/* Stand-in for the vendor's cloud speech SDK (see README): what the recogniser reports. */
package com.velvalia.hcicloudsdk.recorder;

import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.recorder.ASRCommonRecorder.RecorderEvent;

public interface ASRRecorderListener {
	void onRecorderEventStateChange(RecorderEvent event);

	void onRecorderEventRecogFinsh(RecorderEvent event, AsrRecogResult recogResult);

	void onRecorderEventError(RecorderEvent event, int errorCode);

	/** The samples just recorded and their level, 0 (silence) to 9. */
	void onRecorderRecording(byte[] volumedata, int volume);
}
