/*
 * Checks the strings that JTAsrRecogParams builds. buildInitParam defaults the data path to the
 * lib folder beside the app's files directory, and keeps a path that was set explicitly.
 * buildRecogConfig emits fixed keys followed only by the options that were set, in a fixed order.
 */
package com.velvalia.hcicloudui.recorder;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.ContextWrapper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class JTAsrRecogParamsTest {

	@Test
	public void initParamTakesTheLibFolderBesideFilesUnlessAPathWasSet() {
		Context context = RuntimeEnvironment.getApplication();
		JTAsrRecogParams params = JTAsrRecorderDialogTest.params("asr.cloud.freetalk");
		params.ensureDataPath(context);
		// For example, files at /data/data/x/files give /data/data/x/lib.
		String lib = new File(context.getFilesDir().getParentFile(), "lib").getAbsolutePath();
		assertEquals("initCapKeys=asr.cloud.freetalk,dataPath=" + lib + ",fileFlag=android_so", params.buildInitParam());

		JTAsrRecogParams ofFilesApp = JTAsrRecorderDialogTest.params("asr.cloud.freetalk");
		// Only getFilesDir is overridden, which shows that the default path is derived from it.
		ofFilesApp.ensureDataPath(new ContextWrapper(context) {
			@Override
			public File getFilesDir() {
				return new File("/data/data/com.example.myfiles/files");
			}
		});
		assertEquals("/data/data/com.example.myfiles/lib", ofFilesApp.getDataPath());

		// A path set explicitly is kept by ensureDataPath.
		params.setDataPath("/sdcard/asr");
		params.ensureDataPath(context);
		assertEquals("initCapKeys=asr.cloud.freetalk,dataPath=/sdcard/asr,fileFlag=android_so", params.buildInitParam());
	}

	@Test
	public void recogConfigHasTheFixedKeysThenOnlyTheSetOnes() {
		JTAsrRecogParams params = new JTAsrRecogParams();
		// With nothing set, capKey is left out and only the fixed keys remain.
		assertEquals("audioFormat=pcm16k16bit,encode=opus,enclevel=7,realtime=yes", params.buildRecogConfig());

		params.setCapKey("asr.local.grammar");
		params.setGrammarType(JTAsrRecogParams.GRAMMAR_TYPE_WORD_LIST);
		params.setGrammarId("3");
		params.setVadTail("800");
		params.setCandNum("2");
		assertEquals("capKey=asr.local.grammar,audioFormat=pcm16k16bit,encode=opus,enclevel=7,realtime=yes,"
				+ "grammarType=wordlist,vadTail=800,candNum=2", params.buildRecogConfig());

		// grammarId was set to 3 above but appears only once the type is id.
		params.setGrammarType(JTAsrRecogParams.GRAMMAR_TYPE_ID);
		assertEquals("capKey=asr.local.grammar,audioFormat=pcm16k16bit,encode=opus,enclevel=7,realtime=yes,"
				+ "grammarType=id,grammarId=3,vadTail=800,candNum=2", params.buildRecogConfig());
	}
}
