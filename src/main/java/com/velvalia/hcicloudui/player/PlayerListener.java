/*
 * Receives the TTS player's callbacks for one view and copies each callback's data into a
 * PlayerTask. It posts that task to the view's handler, so the view changes it triggers run on the
 * handler's thread.
 */
package com.velvalia.hcicloudui.player;

import android.util.Log;

import com.velvalia.hcicloudsdk.player.TTSCommonPlayer;
import com.velvalia.hcicloudsdk.player.TTSPlayerListener;

final class PlayerListener implements TTSPlayerListener {

	final JTTtsPlayerView view;
	
	PlayerListener(JTTtsPlayerView view) {
		this.view = view;
	}

	@Override
	public final void onPlayerEventPlayerError(TTSCommonPlayer.PlayerEvent playerEvent, int nErrorCode) {

		Log.i("JTTtsPlayerView", "Error! playerEvent:" + playerEvent);
		JTTtsPlayerView.PlayerTask task = new PlayerErrorTask(this);
		task.setEvent(playerEvent);
		task.setErrorCode(nErrorCode);
		view.handler.post(task);
	}

	@Override
	public final void onPlayerEventProgressChange(TTSCommonPlayer.PlayerEvent event, final int beginPos, final int endPos) {
		
		if (view.text != null) {
			// The positions are used as character offsets into the text; e.g. 0 and 12 give its
			// first 12 characters.
			final String msg = view.text.substring(beginPos, endPos);
			JTTtsPlayerView.PlayerTask task = new ProgressTask(this);
			task.setStart(beginPos);
			task.setEnd(endPos);
			task.setText(msg);
			view.handler.post(task);
		}
		
		// Called directly on the callback's thread rather than through the handler, and also when
		// text is null.
		view.listener.onProgressChange(beginPos, endPos);
	}

	@Override
	public final void onPlayerEventStateChange(TTSCommonPlayer.PlayerEvent playerEvent) {

		JTTtsPlayerView.PlayerTask task = new StateChangeTask(this);
		task.setEvent(playerEvent);
		view.handler.post(task);
	}

}
