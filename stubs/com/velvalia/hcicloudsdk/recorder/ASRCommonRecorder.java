/* Stand-in for the vendor's cloud speech SDK (see README): the recogniser's events. */
package com.velvalia.hcicloudsdk.recorder;

public class ASRCommonRecorder {
	public enum RecorderEvent {
		RECORDER_EVENT_BEGIN_RECORD,
		RECORDER_EVENT_BEGIN_RECOGNIZE,
		RECORDER_EVENT_NO_VOICE_INPUT,
		RECORDER_EVENT_VOICE_BUFFER_FULL,
		RECORDER_EVENT_RECOGNIZE_COMPLETE,
		RECORDER_EVENT_DEVICE_ERROR,
		RECORDER_EVENT_ENGINE_ERROR
	}
}
