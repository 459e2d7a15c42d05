/*
 * Tests JTTtsPlayerDialog and its JTTtsPlayerView through what they show: the play button's label
 * and enabled flag, the message view, the progress bar, and the listener events collected in
 * events. openDialog builds a fresh dialog and takes the view as the first child of the content
 * frame. showBehindTheCheck shows the dialog, waits for the licence refusal this host produces,
 * and then runs AuthSuccessTask over an AuthCheckTask to go on as if authorised. Speakers are
 * ShadowAudioTrack listeners that block or slow audio writes to control timing. Because they are
 * registered through static methods, removeSpeakers unregisters them after each test.
 */
package com.velvalia.hcicloudui.player;

import static com.velvalia.hcicloudui.MainLooper.idleFor;
import static com.velvalia.hcicloudui.MainLooper.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.ViewGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioTrack;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class JTTtsPlayerDialogTest {
	private static final String INIT_CONFIG = "appNo=1,developerKey=developer-key,cloudUrl=localhost,authPath=/data/auth";

	/**
	 * Thread-safe, because listener events can arrive from player threads while the test thread
	 * reads the list.
	 */
	private final List<String> events = new CopyOnWriteArrayList<String>();
	private final List<ShadowAudioTrack.OnAudioDataWrittenListener> speakers = new CopyOnWriteArrayList<ShadowAudioTrack.OnAudioDataWrittenListener>();
	private JTTtsPlayerDialog dialog;
	private JTTtsPlayerView view;

	@Before
	public void openDialog() {
		openDialog(INIT_CONFIG);
	}

	private void openDialog(String initConfig) {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		dialog = new JTTtsPlayerDialog(activity, initConfig);
		dialog.setListener(new JTTtsPlayerDialogListener() {
			@Override
			public void onComplete() {
				events.add("complete");
			}

			@Override
			public void onProgressChange(int current, int total) {
				events.add(current + "-" + total);
			}

			@Override
			public void onError(int errorCode) {
				events.add("error " + errorCode);
			}
		});
		dialog.setTtsInitParams("initCapKeys=tts.cloud.xiaokun");
		dialog.setTtsPlayParams("capKey=tts.cloud.xiaokun");
		// Relies on the player view being the first child of the dialog's content frame.
		view = (JTTtsPlayerView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
	}

	@After
	public void removeSpeakers() {
		for (ShadowAudioTrack.OnAudioDataWrittenListener speaker : speakers) {
			ShadowAudioTrack.removeAudioDataListener(speaker);
		}
	}

	private void speaker(ShadowAudioTrack.OnAudioDataWrittenListener speaker) {
		speakers.add(speaker);
		ShadowAudioTrack.addAudioDataListener(speaker);
	}

	private String button() {
		return view.playButton.getText().toString();
	}

	private String message() {
		return view.messageView.getText().toString();
	}

	private void idleUntilButton(String text) {
		// The wait needs both the label and an enabled button.
		idleUntil("button " + text, () -> button().equals(text) && view.playButton.isEnabled());
	}

	/** Shows the dialog, then goes on as the authorisation check would once the licence is granted. */
	private void showBehindTheCheck() {
		dialog.show();
		idleUntilButton("重新初始化");
		// Runs the success task on the test thread, after the refusal, so the view continues from
		// the refused state.
		new AuthSuccessTask(new AuthCheckTask(view)).run();
	}

	@Test
	public void showEndsAtTheLicenceRefusal() {
		dialog.setText("你好。");
		dialog.show();
		// Read straight after show, before any posted work has run.
		assertEquals("正在初始化", button());

		idleUntilButton("重新初始化");
		assertEquals("错误代码：112\n错误原因：获取授权文件失败，服务器返回获取云端授权失败", message());
		// The licence refusal appears only in the view and never reaches the listener.
		assertTrue(events.isEmpty());
	}

	@Test
	public void badInitConfigShowsTheMissingItem() {
		// The config lacks cloudUrl, which error 103 names.
		openDialog("appNo=1,developerKey=developer-key,authPath=/data/auth");
		dialog.show();
		idleUntilButton("重新初始化");
		assertEquals("错误代码：103\n错误原因：授权模块初始化失败，缺少必需的cloudUrl配置项", message());
	}

	@Test
	public void playsSentenceBySentenceAndTheButtonPausesAndResumes() throws Exception {
		final CountDownLatch firstSound = new CountDownLatch(1);
		// The first audio write blocks until firstSound opens (for at most 10 s), which holds
		// playback inside the first sentence so the pause tap lands mid-sentence.
		speaker((track, data, format) -> {
			try {
				firstSound.await(10, TimeUnit.SECONDS);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		dialog.setText("今天天气很好。我们去公园吧！");
		showBehindTheCheck();
		idleUntil("the first sentence", () -> view.playOrStopView != null
				&& view.playOrStopView.getText().toString().equals("今天天气很好。"));
		assertEquals("暂停", button());
		// 今天天气很好。 is 7 of the text's 14 characters, so the progress is 7 / 14 = 50.
		assertEquals(50, view.progressBar.getProgress());

		view.playButton.performClick();
		idleUntilButton("播放");
		firstSound.countDown();
		idleFor(300);
		// While paused, only the first sentence's event 0-7 (characters 0 to 7) arrives, even
		// after the held write is let go.
		assertEquals(Arrays.asList("0-7"), events);

		view.playButton.performClick();
		idleUntil("the end", () -> events.contains("complete"));
		// 我们去公园吧！ covers characters 7 to 14, and finishing it brings progress to 100.
		assertEquals(Arrays.asList("0-7", "7-14", "complete"), events);
		assertEquals("我们去公园吧！", view.playOrStopView.getText().toString());
		assertEquals(100, view.progressBar.getProgress());
		idleUntilButton("播放");
	}

	@Test
	public void authorisedBeforeAnyPlayerPausesQuietlyAndStartMakesOneAndPlays() {
		dialog.setText("你好。");
		// as AuthSuccessTask leaves the view before its player is made
		view.authorized = true;
		view.pauseView();
		view.startView();
		idleUntil("the end", () -> events.contains("complete"));
		// 你好。 is three characters, so one event 0-3 comes before complete.
		assertEquals(Arrays.asList("0-3", "complete"), events);
	}

	@Test
	public void playerFailuresShowTheirMessages() {
		// Init params that give only dataPath make the player's init fail; the next step restores
		// them before retrying.
		dialog.setTtsInitParams("dataPath=/data/tts");
		dialog.setText("……");
		showBehindTheCheck();
		idleUntilButton("重新初始化");
		assertEquals("\n初始化失败了！", message());

		dialog.setTtsInitParams("initCapKeys=tts.cloud.xiaokun");
		view.playButton.performClick();
		idleUntilButton("播放");
		view.playButton.performClick();
		idleUntil("the end", () -> events.contains("complete"));
		assertEquals("\n没有声音输出！", message());

		// Play params without capKey produce engine error 4, which reaches both the listener and
		// the message view.
		dialog.setTtsPlayParams("speed=5");
		view.playButton.performClick();
		idleUntil("an engine error", () -> events.contains("error 4"));
		assertEquals("错误代码：4\n错误原因：播放失败，缺少必需的capKey配置项", message());

		// Makes AudioTrack.play throw, which shows up as error -1; it is switched back off after
		// the check.
		ShadowAudioTrack.enableIllegalStateOnPlay(true);
		dialog.setTtsPlayParams("capKey=tts.cloud.xiaokun");
		view.playButton.performClick();
		idleUntil("a device error", () -> events.contains("error -1"));
		assertEquals("\n开启声音播放设备失败！", message());
		ShadowAudioTrack.enableIllegalStateOnPlay(false);
	}

	@Test
	public void windowlessRunsTheViewAloneAndCancelStopsAndReleases() {
		// With setShow(false), show keeps the window hidden but still runs the view through init,
		// as the button wait shows.
		dialog.setShow(false);
		dialog.show();
		assertFalse(dialog.isShowing());
		idleUntilButton("重新初始化");
		dialog.dismiss();
		// Dismissing the hidden dialog still releases the view.
		assertTrue(view.released);

		openDialog();
		// a speaker that takes 20 ms for each tone, so the text plays for two seconds
		speaker((track, data, format) -> {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
		});
		// Eight copies of a 12-character phrase plus 。 make one 97-character sentence.
		dialog.setText(String.join("", Collections.nCopies(8, "今天天气很好我们去公园吧")) + "。");
		showBehindTheCheck();
		idleUntilButton("暂停");
		dialog.onBackPressed();
		assertFalse(dialog.isShowing());
		// Back press cancels the dialog and leaves the player at state 0.
		assertEquals(0, view.ttsPlayer.getPlayerState());
		idleFor(300);
		// No complete event arrives after the cancel.
		assertFalse(events.contains("complete"));
	}
}
