/*
 * Stand-in for the vendor's cloud speech SDK (see README): a plain synthesiser and player with no
 * speech engine behind it. It plays the text sentence by sentence on its own thread, reporting
 * each sentence's place in the text and writing a short tone per letter or digit to an AudioTrack.
 */
package com.velvalia.hcicloudsdk.android.tts.player;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;

import com.velvalia.hcicloudsdk.common.CloudConfig;
import com.velvalia.hcicloudsdk.player.TTSCommonPlayer.PlayerEvent;
import com.velvalia.hcicloudsdk.player.TTSPlayerListener;

public class TTSPlayer {
	private static final int SAMPLE_RATE = 16000;
	private static final String SENTENCE_ENDS = "。！？；!?;.\n";

	// 0 not initialised, 1 ready, 2 playing, 3 paused
	private volatile int state = 0;
	private TTSPlayerListener listener;
	private AudioTrack audioTrack;
	private Thread playThread;
	private volatile boolean stopped;

	/** Leaves the state at 0 when the config has no initCapKeys. */
	public synchronized void init(String initConfig, TTSPlayerListener listener) {
		String capKeys = CloudConfig.parse(initConfig).getParam("initCapKeys");
		if (state == 0 && capKeys != null && capKeys.length() > 0) {
			this.listener = listener;
			state = 1;
		}
	}

	public int getPlayerState() {
		return state;
	}

	public synchronized void play(final String text, String config) {
		if (state != 1) {
			return;
		}
		String capKey = CloudConfig.parse(config).getParam("capKey");
		if (capKey == null || capKey.length() == 0) {
			listener.onPlayerEventPlayerError(PlayerEvent.PLAYER_EVENT_ENGINE_ERROR, 4);
			return;
		}
		try {
			int bufferSize = AudioTrack.getMinBufferSize(SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT);
			audioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, SAMPLE_RATE, AudioFormat.CHANNEL_OUT_MONO,
					AudioFormat.ENCODING_PCM_16BIT, bufferSize, AudioTrack.MODE_STREAM);
			audioTrack.play();
		} catch (RuntimeException e) {
			listener.onPlayerEventPlayerError(PlayerEvent.PLAYER_EVENT_DEVICE_ERROR, AudioTrack.ERROR);
			return;
		}
		stopped = false;
		state = 2;
		playThread = new Thread("TTSPlayer") {
			@Override
			public void run() {
				playText(text != null ? text : "");
			}
		};
		playThread.start();
	}

	public synchronized void pause() {
		if (state == 2) {
			state = 3;
			audioTrack.pause();
			listener.onPlayerEventStateChange(PlayerEvent.PLAYER_EVENT_PAUSE);
		}
	}

	public synchronized void resume() {
		if (state == 3) {
			state = 2;
			audioTrack.play();
			notifyAll();
			listener.onPlayerEventStateChange(PlayerEvent.PLAYER_EVENT_RESUME);
		}
	}

	public boolean canStop() {
		return state == 2 || state == 3;
	}

	/** Ends the playing with no further events; the player is then ready again. */
	public void stop() {
		Thread thread;
		synchronized (this) {
			if (!canStop()) {
				return;
			}
			stopped = true;
			notifyAll();
			thread = playThread;
		}
		if (thread != Thread.currentThread()) {
			try {
				thread.join();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		}
		state = 1;
	}

	public void release() {
		stop();
		state = 0;
	}

	private void playText(String text) {
		listener.onPlayerEventStateChange(PlayerEvent.PLAYER_EVENT_BEGIN);
		int begin = 0;
		while (begin < text.length() && !stopped) {
			int end = begin;
			while (end < text.length() - 1 && SENTENCE_ENDS.indexOf(text.charAt(end)) < 0) {
				end++;
			}
			end++;
			boolean reported = false;
			for (int i = begin; i < end; i++) {
				if (!waitWhilePaused()) {
					break;
				}
				if (Character.isLetterOrDigit(text.charAt(i))) {
					if (!reported) {
						listener.onPlayerEventProgressChange(PlayerEvent.PLAYER_EVENT_PROGRESS, begin, end);
						reported = true;
					}
					byte[] tone = tone(text.charAt(i));
					audioTrack.write(tone, 0, tone.length);
				}
			}
			begin = end;
		}
		audioTrack.stop();
		audioTrack.release();
		if (!stopped) {
			state = 1;
			listener.onPlayerEventStateChange(PlayerEvent.PLAYER_EVENT_END);
		}
	}

	/** Returns false once stopped. */
	private synchronized boolean waitWhilePaused() {
		while (state == 3 && !stopped) {
			try {
				wait();
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return !stopped;
	}

	/** 120 ms of a sine, its pitch taken from the character. */
	private static byte[] tone(char character) {
		int samples = SAMPLE_RATE * 120 / 1000;
		double frequency = 200 + (character % 40) * 10;
		byte[] pcm = new byte[samples * 2];
		for (int i = 0; i < samples; i++) {
			short sample = (short) (6000 * Math.sin(2 * Math.PI * frequency * i / SAMPLE_RATE));
			pcm[2 * i] = (byte) sample;
			pcm[2 * i + 1] = (byte) (sample >> 8);
		}
		return pcm;
	}
}
