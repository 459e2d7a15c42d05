/*
 * Tests AsrRecorderController directly on the application context, recording each RecorderState it
 * reports in states. Some tests replace the controller's recorder field with ASRRecorder
 * subclasses that throw or count calls. These check how start maps failures to DEVICE_ERROR codes,
 * that a second start while recording changes nothing, and that a local grammar is loaded once per
 * init and then used by id. getErrorMessage is checked as a plain mapping from error type and code
 * to text.
 */
package com.velvalia.hcicloudui.recorder;

import static com.velvalia.hcicloudui.MainLooper.idleUntil;
import static com.velvalia.hcicloudui.recorder.AsrRecorderController.getErrorMessage;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.velvalia.hcicloudsdk.android.asr.recorder.ASRRecorder;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.recorder.ASRRecorderListener;
import com.velvalia.hcicloudui.recorder.AsrRecorderController.AsrRecorderUIListener.RecorderState;
import com.velvalia.hcicloudui.recorder.AsrRecorderController.ErrorType;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
public class AsrRecorderControllerTest {
	/**
	 * Thread-safe, because states may be reported from the recorder's thread while the test reads
	 * them.
	 */
	private final List<RecorderState> states = new CopyOnWriteArrayList<RecorderState>();

	private AsrRecorderController controller(String initParam, String recogConfig) {
		return new AsrRecorderController(RuntimeEnvironment.getApplication(), initParam, recogConfig,
				new AsrRecorderController.AsrRecorderUIListener() {
					@Override
					public void onStateChanged(RecorderState state) {
						states.add(state);
					}

					@Override
					public void onRecord(byte[] buffer, int volume) {
					}
				});
	}

	@Test
	public void errorMessagesFollowTypeAndCode() {
		assertEquals("本地录音机初始化异常", getErrorMessage(ErrorType.DEVICE_ERROR, 0));
		assertEquals("本地录音机启动异常", getErrorMessage(ErrorType.DEVICE_ERROR, 1));
		assertEquals("本地录音机读取数据异常", getErrorMessage(ErrorType.DEVICE_ERROR, 2));
		// Codes outside the known ones map to null, and an engine code gets no text from this
		// mapping at all.
		assertNull(getErrorMessage(ErrorType.DEVICE_ERROR, 3));
		assertEquals("未检测到声音", getErrorMessage(ErrorType.NON_REAL_TIME_ERROR, 0));
		assertEquals("音频缓冲区已满", getErrorMessage(ErrorType.NON_REAL_TIME_ERROR, 1));
		assertNull(getErrorMessage(ErrorType.ENGINE_ERROR, 4));
	}

	@Test
	public void alreadyInitialisedIsNotReportedAndStartsNothing() {
		new Microphone(0);
		AsrRecorderController controller = controller("initCapKeys=asr.cloud.freetalk", "capKey=asr.cloud.freetalk");
		controller.start();
		// Waits until Record is reported, so the second start below meets a controller that is
		// already recording.
		idleUntil("recording", () -> states.contains(RecorderState.Record));

		controller.start();
		// The second start added no state, so only the first Record is present.
		assertEquals(Arrays.asList(RecorderState.Record), states);
		controller.cancel();
	}

	@Test
	public void recorderThatThrowsOnInitOrStartIsADeviceError() {
		AsrRecorderController controller = controller("initCapKeys=asr.cloud.freetalk", "capKey=asr.cloud.freetalk");
		controller.recorder = new ASRRecorder() {
			@Override
			public synchronized void init(String initConfig, ASRRecorderListener listener) {
				throw new IllegalStateException("no engine");
			}
		};
		controller.start();
		// Checked without idling, because the Error state is reported within start itself.
		assertEquals(Arrays.asList(RecorderState.Error), states);
		// A failing init gives device code 0, matching 本地录音机初始化异常 above.
		assertEquals(0, controller.getErrorEntity().getErrorCode());

		controller.recorder = new ASRRecorder() {
			@Override
			public synchronized void start(String recogConfig, String grammar) {
				throw new IllegalStateException("microphone busy");
			}
		};
		controller.start();
		assertEquals(Arrays.asList(RecorderState.Error, RecorderState.Error), states);
		assertEquals(ErrorType.DEVICE_ERROR, controller.getErrorEntity().getErrorType());
		// A failing start gives device code 1, matching 本地录音机启动异常.
		assertEquals(1, controller.getErrorEntity().getErrorCode());
	}

	@Test
	public void localGrammarIsLoadedOncePerInitAndRecognisedById() {
		new Microphone(0);
		final List<String> configs = new CopyOnWriteArrayList<String>();
		// A one-element array, so the anonymous subclass can count the loads.
		final int[] loads = { 0 };
		AsrRecorderController controller = controller("initCapKeys=asr.local.grammar",
				"capKey=asr.local.grammar,grammarType=wordlist");
		controller.setGrammar("打开\n关闭");
		controller.recorder = new ASRRecorder() {
			@Override
			public synchronized int loadGrammar(String config, String grammar, AsrGrammarId grammarId) {
				loads[0]++;
				return super.loadGrammar(config, grammar, grammarId);
			}

			@Override
			public synchronized void start(String recogConfig, String grammar) {
				configs.add(recogConfig);
				super.start(recogConfig, grammar);
			}
		};
		controller.start();
		// Cancels the recorder directly rather than through the controller, then waits for state
		// 1, which this test treats as the end of recording.
		controller.recorder.cancel();
		idleUntil("recording ended", () -> controller.recorder.getRecorderState() == 1);
		controller.start();

		assertEquals(1, loads[0]);
		String byId = "capKey=asr.local.grammar,grammarType=id,grammarId=1";
		// One load across two starts, and both starts used a config rewritten from wordlist to
		// grammarType=id with grammarId=1.
		assertEquals(Arrays.asList(byId, byId), configs);

		controller.recorder.cancel();
		idleUntil("recording ended", () -> controller.recorder.getRecorderState() == 1);
		// A new init param makes the next start load the grammar again, while the config still
		// refers to id 1.
		controller.setAsrInitParam("initCapKeys=asr.local.grammar,dataPath=/data/asr");
		controller.start();
		assertEquals(2, loads[0]);
		assertEquals(Arrays.asList(byId, byId, byId), configs);
		controller.cancel();
	}
}
