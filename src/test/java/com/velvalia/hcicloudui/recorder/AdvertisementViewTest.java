/*
 * Checks what the recorder dialog's advertisement area draws, with and without an ad cached in the
 * app file "asr". drawn starts the dialog on a fresh activity and draws its content view onto a
 * 480x360 bitmap. It returns the shadow canvas's description followed by every text drawn, in
 * order, so the last two entries are the advert's two lines. The tests compare the default logo
 * and lines with the results of cached ads that are accepted, partly accepted, or have no content.
 */
package com.velvalia.hcicloudui.recorder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowCanvas;

import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdvertisementViewTest {

	private List<String> drawn(String cachedAd) throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		if (cachedAd != null) {
			// Mode 0 is MODE_PRIVATE, which overwrites any earlier file, and the JSON is written
			// as UTF-8 before the dialog starts.
			FileOutputStream out = activity.openFileOutput("asr", 0);
			out.write(cachedAd.getBytes("UTF-8"));
			out.close();
		}
		JTAsrRecorderDialog dialog = new JTAsrRecorderDialog(activity, null);
		dialog.setParams(JTAsrRecorderDialogTest.params("asr.cloud.freetalk"));
		dialog.start();
		ViewGroup content = (ViewGroup) dialog.findViewById(android.R.id.content);
		Canvas canvas = new Canvas(Bitmap.createBitmap(480, 360, Bitmap.Config.ARGB_8888));
		content.getChildAt(0).draw(canvas);
		ShadowCanvas shadow = shadowOf(canvas);
		List<String> drawn = new ArrayList<String>();
		// The description lists the drawing calls, including bitmap resource names, which tells
		// the logo apart from the ad's picture.
		drawn.add(shadow.getDescription());
		for (int i = 0; i < shadow.getTextHistoryCount(); i++) {
			drawn.add(shadow.getDrawnTextEvent(i).text);
		}
		dialog.destroy();
		return drawn;
	}

	private static final List<String> DEFAULT_LINES = Arrays.asList("星河智能 源自清华 服务全球", "语音识别技术由星河提供");

	// a 2 x 2 PNG, as the ad service sends its picture
	private static final String PICTURE = "iVBORw0KGgoAAAANSUhEUgAAAAIAAAACCAIAAAD91JpzAAAAEElEQVR4nGP4z8AARAwQCgAf7gP9i18U1AAAAABJRU5ErkJggg==";

	private static String ad(String content) {
		// Wraps object members into a JSON array holding one object.
		return "[{" + content + "}]";
	}

	private static List<String> lines(List<String> drawn) {
		// The last two drawn texts; this assumes at least two were drawn.
		return drawn.subList(drawn.size() - 2, drawn.size());
	}

	@Test
	public void drawsTheLogoAndDefaultLines() throws Exception {
		List<String> drawn = drawn(null);
		assertTrue(drawn.get(0).contains("drawable/hcicloud_asr_logo_gray"));
		assertEquals(DEFAULT_LINES, lines(drawn));
	}

	@Test
	public void cachedAdReplacesThePictureAndLinesItAccepts() throws Exception {
		List<String> drawn = drawn(ad("\"content\":{\"stream\":\"" + PICTURE + "\",\"message\":[\"新的第一行\",\"新的第二行\"]}"));
		assertFalse(drawn.get(0).contains("hcicloud_asr_logo_gray"));
		assertEquals(Arrays.asList("新的第一行", "新的第二行"), lines(drawn));

		// The short line is taken, but the over-long one falls back to the second default line.
		drawn = drawn(ad("\"content\":{\"stream\":\"\",\"message\":[\"短的一行\",\"这一行的长度超过了十五个字符的上限\"]}"));
		assertEquals(Arrays.asList("短的一行", DEFAULT_LINES.get(1)), lines(drawn));

		// An ad with no content leaves both the logo and the default lines.
		drawn = drawn(ad("\"title\":\"没有内容\""));
		assertTrue(drawn.get(0).contains("drawable/hcicloud_asr_logo_gray"));
		assertEquals(DEFAULT_LINES, lines(drawn));
	}
}
