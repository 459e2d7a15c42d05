/* Stand-in for the vendor's cloud speech SDK (see README): the microphone the recogniser reads. */
package com.velvalia.hcicloudsdk.recorder;

public interface AudioRecorderInterface {
	/** Returns the buffer size, or a value of 0 or less when the microphone can't be opened. */
	int initRecorder(String audioFormat);

	void releaseRecorder();

	void startRecorder();

	void stopRecorder();

	/** Returns the count of bytes read, or a negative error code. */
	int read(byte[] buffer, int offset, int length);
}
