/*
 * Runs the speech recognition dialog and then the synthesis dialog end to end under Robolectric,
 * and prints what each one reports. A Microphone registered with ShadowAudioRecord supplies
 * made-up PCM audio to the recorder. run starts recognition and uses runUntil to wait until about
 * 1.5 s of samples have been served. It then taps the done button and waits until a listener
 * callback sets recognised. Next it shows the synthesis dialog and waits until its texts include
 * "重新初始化". runUntil pumps the main looper between short sleeps so that posted work reaches the
 * listeners, and texts and collect read the dialog's visible labels.
 */
package com.velvalia.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velvalia.hcicloudui.player.JTTtsPlayerDialog;
import com.velvalia.hcicloudui.player.JTTtsPlayerDialogListener;
import com.velvalia.hcicloudui.recorder.JTAsrRecogParams;
import com.velvalia.hcicloudui.recorder.JTAsrRecorderDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.function.BooleanSupplier;

/**
 * An app's part, played on Robolectric (the host here): it opens the recognition dialog, lets the
 * microphone hear about a second of made-up voice between silences, taps "我说完了" and prints
 * what was recognised; then it opens the synthesis dialog and prints what it shows. It is no test:
 * the README's example command runs it and it asserts nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleApp {
	/**
	 * Written by whichever listener callback fires and read inside runUntil's condition, so it is
	 * volatile to make the write visible to the polling loop.
	 */
	private volatile boolean recognised;

	/** The host's microphone: live 16 kHz, 16 bit audio, a vowel-like tone from 0.3 s to 1.3 s. */
	private static final class Microphone implements ShadowAudioRecord.AudioRecordSource {
		/**
		 * Number of samples produced so far; it is both the tone's clock and the progress value
		 * that run waits on, and the thread that reads audio writes it while the main thread polls
		 * it.
		 */
		volatile long samples;

		@Override
		public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
			// Each 16-bit sample takes two bytes, and the i + 1 < size check leaves a trailing odd
			// byte unwritten; for example, a 320-byte request yields 160 samples, which is 10 ms.
			for (int i = 0; i + 1 < size; i += 2, samples++) {
				// Converts the sample index into seconds at 16000 samples per second; sample 4800
				// gives t = 0.3, the first voiced instant.
				double t = samples / 16000.0;
				// Outside 0.3 to 1.3 s the sample is silence. Inside, the two sines add to at most
				// 9000, which fits in a short, so the cast never wraps.
				short sample = (short) (t < 0.3 || t > 1.3 ? 0
						: 6000 * Math.sin(2 * Math.PI * 220 * t) + 3000 * Math.sin(2 * Math.PI * 660 * t));
				// Little-endian order: the low byte first, then the high byte.
				buffer[offset + i] = (byte) sample;
				buffer[offset + i + 1] = (byte) (sample >> 8);
			}
			try {
				// Paces the reads at real time: at 16 kHz and 16 bits that is 32 bytes per
				// millisecond, so 320 bytes sleep 10 ms; integer division means requests under 32
				// bytes do not sleep at all.
				Thread.sleep(size / 32);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			return size;
		}
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		Microphone microphone = new Microphone();
		// From here on, every AudioRecord read is served from this source.
		ShadowAudioRecord.setSource(microphone);

		JTAsrRecorderDialog asrDialog = new JTAsrRecorderDialog(activity, new JTAsrRecorderDialog.JTAsrListener() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				System.out.println("ASR error " + errorCode + ": " + errorMessage);
				recognised = true;
			}

			@Override
			public void onResult(ArrayList<String> result) {
				System.out.println("ASR result: " + result);
				recognised = true;
			}
		});
		JTAsrRecogParams params = new JTAsrRecogParams();
		params.setCapKey("asr.cloud.freetalk");
		params.setVadTail("3000");
		params.setCandNum("2");
		asrDialog.setParams(params);
		asrDialog.start();
		// 16000 * 3 / 2 is 24000 samples, or 1.5 s, which is past the tone's end at 1.3 s, so the
		// whole voiced part has been served before the tap.
		runUntil(() -> microphone.samples > 16000 * 3 / 2);
		System.out.println("ASR dialog shows: " + texts(asrDialog));
		ArrayList<View> done = new ArrayList<View>();
		// Finds the button by its label rather than by id; done.get(0) throws if no view shows
		// that text.
		asrDialog.getWindow().getDecorView().findViewsWithText(done, "我说完了", View.FIND_VIEWS_WITH_TEXT);
		done.get(0).performClick();
		// Both onResult and onError set recognised, so this wait ends on a result or an error
		// alike.
		runUntil(() -> recognised);

		JTTtsPlayerDialog ttsDialog = new JTTtsPlayerDialog(activity,
				"appNo=1,developerKey=example-key,cloudUrl=localhost,authPath=" + activity.getFilesDir());
		ttsDialog.setListener(new JTTtsPlayerDialogListener() {
			@Override
			public void onComplete() {
				System.out.println("TTS complete");
			}

			@Override
			public void onProgressChange(int current, int total) {
				System.out.println("TTS progress " + current + "-" + total);
			}

			@Override
			public void onError(int errorCode) {
				System.out.println("TTS error " + errorCode);
			}
		});
		ttsDialog.setTtsInitParams("initCapKeys=tts.cloud.xiaokun");
		ttsDialog.setTtsPlayParams("capKey=tts.cloud.xiaokun");
		ttsDialog.setText("欢迎使用语音合成。");
		ttsDialog.show();
		// Waits until the dialog's labels include 重新初始化, then prints them all.
		runUntil(() -> texts(ttsDialog).contains("重新初始化"));
		System.out.println("TTS dialog shows: " + texts(ttsDialog));
		ttsDialog.dismiss();
	}

	/**
	 * Each round idles the main looper and then sleeps 5 ms, for at most 2000 rounds (at least 10
	 * s). It returns quietly when time runs out, so run prints whatever state was reached.
	 */
	private static void runUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 2000 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
	}

	/** The texts of the dialog's window, in order. */
	private static ArrayList<String> texts(Dialog dialog) {
		ArrayList<String> texts = new ArrayList<String>();
		collect(dialog.getWindow().getDecorView(), texts);
		return texts;
	}

	/**
	 * Depth-first in child index order; Buttons are TextViews, so their labels are included too.
	 */
	private static void collect(View view, ArrayList<String> texts) {
		if (view instanceof TextView) {
			texts.add(((TextView) view).getText().toString());
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collect(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
