/*
 * Checks AndroidAudioRecorder against Robolectric's AudioRecord shadow. It covers initRecorder's
 * return value for each format string and the release of the previous AudioRecord when the
 * recorder is initialised again. It also checks that the opening frames of the first recording are
 * blanked.
 */
package com.velvalia.hcicloudsdk.android.asr.recorder;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.media.AudioFormat;
import android.media.AudioRecord;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AndroidAudioRecorderTest {

	@Test
	public void initRecorderOpensTheFormatsRateReleasingTheLastOrGivesMinusOne() {
		final List<AudioRecord> read = new ArrayList<AudioRecord>();
		// Records every AudioRecord that asks for a source, so the first one can be inspected
		// after re-initialising; the empty source keeps the interface's default reads.
		ShadowAudioRecord.setSourceProvider(audioRecord -> {
			read.add(audioRecord);
			return new ShadowAudioRecord.AudioRecordSource() {
			};
		});
		AndroidAudioRecorder recorder = new AndroidAudioRecorder();
		// On success, initRecorder returns the platform's minimum buffer size for the requested
		// rate, mono and 16 bit.
		assertEquals(AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
				recorder.initRecorder("pcm8k16bit"));
		recorder.startRecorder();
		// One read, so that the shadow asks the provider and the first record lands in read.
		recorder.read(new byte[160], 0, 160);
		assertEquals(AudioRecord.getMinBufferSize(16000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT),
				recorder.initRecorder("pcm16k16bit"));
		// Initialising again left the first AudioRecord uninitialised, that is, released.
		assertEquals(AudioRecord.STATE_UNINITIALIZED, read.get(0).getState());
		// this host's microphone has no 8 bit format
		assertEquals(-1, recorder.initRecorder("pcm16k8bit"));
	}

	@Test
	public void firstFiveFramesOfTheFirstRecordingAreBlanked() {
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				Arrays.fill(buffer, offset, offset + size, (byte) 7);
				return size;
			}
		});
		AndroidAudioRecorder recorder = new AndroidAudioRecorder();
		recorder.initRecorder("pcm16k16bit");
		recorder.startRecorder();
		byte[] first = new byte[1000];
		byte[] second = new byte[1000];
		assertEquals(1000, recorder.read(first, 0, 1000));
		recorder.read(second, 0, 1000);

		// 5 frames of 10 ms at 16 kHz, 16 bit: 1600 bytes
		byte[] expected = new byte[1000];
		assertArrayEquals(expected, first);
		// The blanked 1600 bytes cover all of the first read and bytes 1000 to 1599 of the stream,
		// which are positions 0 to 599 of the second read, so only 600 to 999 keep the source's
		// 7s.
		Arrays.fill(expected, 600, 1000, (byte) 7);
		assertArrayEquals(expected, second);
	}
}
