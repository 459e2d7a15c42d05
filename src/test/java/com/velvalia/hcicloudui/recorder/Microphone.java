package com.velvalia.hcicloudui.recorder;

import org.robolectric.shadows.ShadowAudioRecord;

/**
 * The microphone's audio at 16 kHz, 16 bit: stretches of silence and of a loud tone, in turn, then
 * silence paced like a live microphone (20 ms of audio take 20 ms).
 */
final class Microphone implements ShadowAudioRecord.AudioRecordSource {
	private final short[] samples;
	private int position;

	/** Milliseconds of silence, voice, silence, voice ... */
	Microphone(int... millis) {
		int total = 0;
		for (int m : millis) {
			total += m * 16;
		}
		samples = new short[total];
		int at = 0;
		for (int i = 0; i < millis.length; i++) {
			for (int n = 0; n < millis[i] * 16; n++, at++) {
				samples[at] = i % 2 == 0 ? 0 : (short) (8000 * Math.sin(2 * Math.PI * 440 * n / 16000));
			}
		}
		ShadowAudioRecord.setSource(this);
	}

	synchronized boolean played() {
		return position >= samples.length;
	}

	@Override
	public synchronized int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
		if (played()) {
			try {
				wait(size / 32);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		for (int i = 0; i + 1 < size; i += 2, position++) {
			short sample = position < samples.length ? samples[position] : 0;
			buffer[offset + i] = (byte) sample;
			buffer[offset + i + 1] = (byte) (sample >> 8);
		}
		return size;
	}
}
