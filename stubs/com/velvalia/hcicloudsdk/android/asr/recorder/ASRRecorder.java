/*
 * Stand-in for the vendor's cloud speech SDK (see README): a plain recogniser with no speech
 * engine behind it. It records through AndroidAudioRecorder on its own thread, finds voice by the
 * level of the samples, measures head and tail silence in audio time, and "recognises" by telling
 * the voiced stretches it heard, or, with a grammar, by picking one of its lines by their count.
 */
package com.velvalia.hcicloudsdk.android.asr.recorder;

import com.velvalia.hcicloudsdk.common.CloudConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.recorder.ASRCommonRecorder.RecorderEvent;
import com.velvalia.hcicloudsdk.recorder.ASRRecorderListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ASRRecorder {
	// 0 not initialised, 1 ready, 2 recording
	private volatile int state = 0;
	private ASRRecorderListener listener;
	private AndroidAudioRecorder audioRecorder;
	private Thread recordThread;
	private volatile boolean stopRequested;
	private volatile boolean cancelled;
	private final Map<Integer, String> grammars = new HashMap<Integer, String>();

	public synchronized void init(String initConfig, ASRRecorderListener listener) {
		if (state != 0) {
			listener.onRecorderEventError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, 201);
			return;
		}
		if (isEmpty(CloudConfig.parse(initConfig).getParam("initCapKeys"))) {
			listener.onRecorderEventError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, 4);
			return;
		}
		this.listener = listener;
		audioRecorder = new AndroidAudioRecorder();
		state = 1;
	}

	public int getRecorderState() {
		return state;
	}

	/** Returns 0 and the new grammar's id, or an error code. */
	public synchronized int loadGrammar(String config, String grammar, AsrGrammarId grammarId) {
		if (state == 0) {
			return 205;
		}
		if (grammar == null || grammar.trim().length() == 0) {
			return 207;
		}
		int id = grammars.size() + 1;
		grammars.put(id, grammar);
		grammarId.setGrammarId(id);
		return 0;
	}

	public synchronized void start(String recogConfig, String grammar) {
		if (state != 1) {
			throw new IllegalStateException("recorder state " + state);
		}
		final CloudConfig config = CloudConfig.parse(recogConfig);
		if ("id".equals(config.getParam("grammarType"))) {
			grammar = grammars.get(toInt(config.getParam("grammarId"), 0));
			if (grammar == null) {
				listener.onRecorderEventError(RecorderEvent.RECORDER_EVENT_ENGINE_ERROR, 210);
				return;
			}
		}
		final String words = grammar;
		stopRequested = false;
		cancelled = false;
		state = 2;
		recordThread = new Thread("ASRRecorder") {
			@Override
			public void run() {
				record(config, words);
			}
		};
		recordThread.start();
	}

	/** Ends the recording; what was heard is then recognised. */
	public void stopAndRecog() {
		if (state != 2) {
			throw new IllegalStateException("not recording");
		}
		stopRequested = true;
	}

	/** Ends the recording with no further events. */
	public void cancel() {
		cancelled = true;
	}

	public void release() {
		cancelled = true;
		Thread thread = recordThread;
		if (thread != null && thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		synchronized (this) {
			if (audioRecorder != null) {
				audioRecorder.releaseRecorder();
				audioRecorder = null;
			}
			// a released engine forgets the grammars loaded into it
			grammars.clear();
			state = 0;
		}
	}

	private void record(CloudConfig config, String grammar) {
		String audioFormat = config.getParam("audioFormat") != null ? config.getParam("audioFormat") : "pcm16k16bit";
		int sampleRate = audioFormat.contains("8k") ? 8000 : audioFormat.contains("11k") ? 11000 : 16000;
		int sampleBytes = audioFormat.endsWith("8bit") ? 1 : 2;
		long vadHead = toInt(config.getParam("vadHead"), 10000);
		long vadTail = toInt(config.getParam("vadTail"), 500);
		long maxMillis = toInt(config.getParam("maxSeconds"), 30) * 1000L;

		if (audioRecorder.initRecorder(audioFormat) <= 0) {
			fail(RecorderEvent.RECORDER_EVENT_DEVICE_ERROR, 0);
			return;
		}
		try {
			audioRecorder.startRecorder();
		} catch (IllegalStateException e) {
			fail(RecorderEvent.RECORDER_EVENT_DEVICE_ERROR, 1);
			return;
		}
		listener.onRecorderEventStateChange(RecorderEvent.RECORDER_EVENT_BEGIN_RECORD);

		// 20 ms a read; stretches hold the start and end (ms of audio) of each voiced run
		byte[] buffer = new byte[sampleRate / 50 * sampleBytes];
		List<long[]> stretches = new ArrayList<long[]>();
		boolean inVoice = false;
		long samples = 0;
		long now = 0;
		int peak = 0;
		while (!cancelled && !stopRequested) {
			int length = audioRecorder.read(buffer, 0, buffer.length);
			if (length <= 0) {
				audioRecorder.stopRecorder();
				fail(RecorderEvent.RECORDER_EVENT_DEVICE_ERROR, 2);
				return;
			}
			int level = level(buffer, length, sampleBytes);
			listener.onRecorderRecording(Arrays.copyOf(buffer, length), level);
			long from = now;
			samples += length / sampleBytes;
			now = samples * 1000 / sampleRate;
			if (level >= 2) {
				if (inVoice) {
					stretches.get(stretches.size() - 1)[1] = now;
				} else {
					stretches.add(new long[] { from, now });
				}
				peak = Math.max(peak, level);
			}
			inVoice = level >= 2;
			if (now >= maxMillis || (stretches.isEmpty() ? now >= vadHead
					: now - stretches.get(stretches.size() - 1)[1] >= vadTail)) {
				break;
			}
		}
		audioRecorder.stopRecorder();
		if (cancelled) {
			state = 1;
		} else if (stretches.isEmpty()) {
			state = 1;
			listener.onRecorderEventStateChange(RecorderEvent.RECORDER_EVENT_NO_VOICE_INPUT);
		} else {
			listener.onRecorderEventStateChange(RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE);
			AsrRecogResult result = recognise(stretches, peak, now, grammar, toInt(config.getParam("candNum"), 1));
			state = 1;
			listener.onRecorderEventRecogFinsh(RecorderEvent.RECORDER_EVENT_RECOGNIZE_COMPLETE, result);
		}
	}

	private void fail(RecorderEvent event, int errorCode) {
		state = 1;
		if (!cancelled) {
			listener.onRecorderEventError(event, errorCode);
		}
	}

	/** 0 for silence up to 9, from the samples' RMS in dB: 50 dB and more (level 2) is voice. */
	private static int level(byte[] buffer, int length, int sampleBytes) {
		double sum = 0;
		int count = 0;
		for (int i = 0; i + sampleBytes <= length; i += sampleBytes, count++) {
			int sample = sampleBytes == 2 ? (short) ((buffer[i] & 0xff) | (buffer[i + 1] << 8))
					: ((buffer[i] & 0xff) - 128) << 8;
			sum += (double) sample * sample;
		}
		double rms = Math.sqrt(sum / Math.max(1, count));
		double db = rms < 1 ? 0 : 20 * Math.log10(rms);
		return (int) Math.max(0, Math.min(9, (db - 40) / 5));
	}

	private static AsrRecogResult recognise(List<long[]> stretches, int peak, long millis, String grammar,
			int candNum) {
		List<String> texts = new ArrayList<String>();
		if (grammar != null) {
			List<String> lines = new ArrayList<String>();
			for (String line : grammar.split("[\\r\\n]+")) {
				if (line.trim().length() > 0) {
					lines.add(line.trim());
				}
			}
			for (int i = 0; i < lines.size(); i++) {
				texts.add(lines.get((stretches.size() - 1 + i) % lines.size()));
			}
		} else {
			StringBuilder lengths = new StringBuilder();
			long voiced = 0;
			for (long[] stretch : stretches) {
				lengths.append(lengths.length() > 0 ? "、" : "").append(seconds(stretch[1] - stretch[0]));
				voiced += stretch[1] - stretch[0];
			}
			texts.add("语音" + stretches.size() + "段：" + lengths);
			texts.add("语音共" + seconds(voiced) + "，最大音量" + peak);
			texts.add("录音共" + seconds(millis));
		}
		ArrayList<AsrRecogItem> items = new ArrayList<AsrRecogItem>();
		for (int i = 0; i < Math.min(Math.max(candNum, 1), texts.size()); i++) {
			items.add(new AsrRecogItem(texts.get(i)));
		}
		return new AsrRecogResult(items);
	}

	private static String seconds(long millis) {
		return String.format(Locale.ROOT, "%.2f秒", millis / 1000.0);
	}

	private static int toInt(String value, int defaultValue) {
		try {
			return value == null ? defaultValue : Integer.parseInt(value.trim());
		} catch (NumberFormatException e) {
			return defaultValue;
		}
	}

	private static boolean isEmpty(String value) {
		return value == null || value.trim().length() == 0;
	}
}
