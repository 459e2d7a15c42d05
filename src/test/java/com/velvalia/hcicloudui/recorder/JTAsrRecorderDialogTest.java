/*
 * Tests JTAsrRecorderDialog end to end under Robolectric. Each test gets a fresh dialog whose
 * listener appends to errors and results, Microphone instances supply the audio, and the left
 * button's label and enabled state mark each stage. The cases cover recognition ended by a tap or
 * by tail silence, silence only, engine and device errors, local grammar, and cancel and destroy.
 * button looks up ids by name in the app's resources, as the library's Utils does.
 */
package com.velvalia.hcicloudui.recorder;

import static com.velvalia.hcicloudui.MainLooper.idleFor;
import static com.velvalia.hcicloudui.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.media.AudioRecord;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class JTAsrRecorderDialogTest {
	/**
	 * Thread-safe lists, because callbacks may come from recorder threads while the test thread
	 * polls them.
	 */
	private final List<String> errors = new CopyOnWriteArrayList<String>();
	private final List<List<String>> results = new CopyOnWriteArrayList<List<String>>();
	private Activity activity;
	private JTAsrRecorderDialog dialog;

	@Before
	public void openDialog() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new JTAsrRecorderDialog(activity, new JTAsrRecorderDialog.JTAsrListener() {
			@Override
			public void onError(int errorCode, String errorMessage) {
				errors.add(errorCode + " " + errorMessage);
			}

			@Override
			public void onResult(ArrayList<String> result) {
				results.add(result);
			}
		});
	}

	/**
	 * Shared with the other recorder tests in this package.
	 */
	static JTAsrRecogParams params(String capKey) {
		JTAsrRecogParams params = new JTAsrRecogParams();
		params.setCapKey(capKey);
		return params;
	}

	private Button button(String name) {
		return dialog.findViewById(activity.getResources().getIdentifier(name, "id", activity.getPackageName()));
	}

	private void idleUntilButton(String text) {
		idleUntil("button " + text, () -> button("id_btn_left").getText().toString().equals(text)
				&& button("id_btn_left").isEnabled());
	}

	private String errorText() {
		return ((TextView) dialog.findViewById(5)).getText().toString();
	}

	@Test
	public void recognisesWhatWasSaidWhenTheUserTapsDone() {
		Microphone microphone = new Microphone(300, 1000, 300);
		JTAsrRecogParams params = params("asr.cloud.freetalk");
		params.setVadTail("30000");
		dialog.setParams(params);
		dialog.start();
		// Read straight after start, before any posted work has run.
		assertEquals("初始化中", button("id_btn_left").getText().toString());

		// Waits until microphone::played holds, then for the done label on an enabled button,
		// before tapping.
		idleUntil("the voice heard", microphone::played);
		idleUntilButton("我说完了");
		button("id_btn_left").performClick();
		idleUntil("a result", () -> !results.isEmpty());

		// A single result holding one text, in which 1.00秒 matches the 1000 passed to Microphone.
		assertEquals(Arrays.asList(Arrays.asList("语音1段：1.00秒")), results);
		assertFalse(dialog.isShowing());
		assertTrue(errors.isEmpty());
	}

	@Test
	public void tailSilenceEndsRecordingWithOneTextPerCandidate() {
		new Microphone(200, 600, 200, 400);
		JTAsrRecogParams params = params("asr.cloud.freetalk");
		params.setCandNum("2");
		dialog.setParams(params);
		dialog.start();
		idleUntil("a result", () -> !results.isEmpty());

		// candNum 2 gives two texts in one result, where 0.60 and 0.40 match the 600 and 400
		// passed to Microphone and add up to the 1.00 total.
		assertEquals(Arrays.asList("语音2段：0.60秒、0.40秒", "语音共1.00秒，最大音量7"), results.get(0));
	}

	@Test
	public void silenceAsksToRecordAgain() {
		new Microphone(1000);
		JTAsrRecogParams params = params("asr.cloud.freetalk");
		params.setVadHead("600");
		dialog.setParams(params);
		dialog.start();
		idleUntilButton("重新录音");
		// The no-voice error is shown in the dialog, prefixed by a newline, and the button offers
		// to record again.
		assertEquals("\n未检测到声音", errorText());

		// Tapping records again from the same source, which leads back to 重新录音 with neither
		// callback fired.
		button("id_btn_left").performClick();
		idleUntilButton("我说完了");
		idleUntilButton("重新录音");
		assertTrue(results.isEmpty() && errors.isEmpty());
	}

	@Test
	public void engineErrorReachesListenerAndInitialisesAgain() {
		dialog.setParams(params(""));
		dialog.start();
		idleUntilButton("初始化");
		// The engine error reaches the listener as code 4 with its message, while the dialog shows
		// the same text after 引擎错误:.
		assertEquals(Arrays.asList("4 缺少必需的capKey配置项"), errors);
		assertEquals("\n引擎错误:缺少必需的capKey配置项", errorText());

		button("id_btn_left").performClick();
		// Tapping 初始化 retries the init, which fails again.
		idleUntil("a second error", () -> errors.size() == 2);

		// A dialog with no listener still shows the engine error text.
		dialog = new JTAsrRecorderDialog(activity, null);
		dialog.setParams(params(""));
		dialog.start();
		idleUntilButton("初始化");
		assertEquals("\n引擎错误:缺少必需的capKey配置项", errorText());
	}

	@Test
	public void microphoneThatCannotBeOpenedOrReadIsADeviceError() {
		JTAsrRecogParams params = params("asr.cloud.freetalk");
		// This host has no 8-bit microphone format, so opening the recorder fails.
		params.setAudioFormat(JTAsrRecogParams.AUDIO_FORMAT_PCM_8K8BIT);
		dialog.setParams(params);
		dialog.start();
		idleUntilButton("初始化");
		assertEquals("\n本地录音机初始化异常", errorText());

		// Every read fails with ERROR_INVALID_OPERATION, which becomes the read error shown below.
		ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
			@Override
			public int readInByteArray(byte[] buffer, int offset, int size, boolean blocking) {
				return AudioRecord.ERROR_INVALID_OPERATION;
			}
		});
		openDialog();
		dialog.setParams(params("asr.cloud.freetalk"));
		dialog.start();
		idleUntilButton("初始化");
		assertEquals("\n本地录音机读取数据异常", errorText());
		// Device errors appear only in the dialog, never at the listener.
		assertTrue(errors.isEmpty());
	}

	@Test
	public void localGrammarPicksAnEntryByWhatWasHeardEachTime() {
		new Microphone(200, 300, 200, 300);
		JTAsrRecogParams params = params("asr.local.grammar");
		params.setGrammarData("打开\n关闭\n调高");
		dialog.setParams(params);
		dialog.start();
		idleUntil("a result", () -> !results.isEmpty());

		new Microphone(200, 300, 200, 300, 200, 300);
		dialog.start();
		idleUntil("a second result", () -> results.size() == 2);

		// The first source, with four numbers, yields the grammar's second entry, and the second
		// source, with six numbers, yields the third.
		assertEquals(Arrays.asList(Arrays.asList("关闭"), Arrays.asList("调高")), results);
	}

	@Test
	public void cancelStopsWithNoCallbacksAndDestroyReleasesTheRecorder() {
		new Microphone(200, 400);
		dialog.setParams(params("asr.cloud.freetalk"));
		dialog.show();
		idleUntilButton("我说完了");
		// Back press cancels while recording, and nothing reaches the listener within the
		// following 800 ms.
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		idleFor(800);
		assertTrue(results.isEmpty() && errors.isEmpty());

		// The button's grandparent is the RecorderView.
		RecorderView view = (RecorderView) button("id_btn_left").getParent().getParent();
		dialog.destroy();
		// After destroy, the recorder's state reaches 0, which this test treats as released.
		idleUntil("the recorder released", () -> view.controller.recorder.getRecorderState() == 0);
	}
}
