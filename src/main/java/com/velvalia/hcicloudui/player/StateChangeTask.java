/*
 * Updates the play button label for each player state event on the view's handler. BEGIN also
 * swaps in the loading spinner, and END re-enables the button, reports silence and notifies the
 * dialog listener. Other events are ignored.
 */
package com.velvalia.hcicloudui.player;

import com.velvalia.hcicloudsdk.player.TTSCommonPlayer;

final class StateChangeTask extends JTTtsPlayerView.PlayerTask {

	private PlayerListener playerListener;
	
	StateChangeTask(PlayerListener playerListener) {
		playerListener.view.super();
		this.playerListener = playerListener;
	}

	@Override
	public final void run() {
		TTSCommonPlayer.PlayerEvent event = getEvent();
		if (event == TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_BEGIN) {

			playerListener.view.showLoadingSpinner(playerListener.view.getContext());
			playerListener.view.playButton.setText("暂停");
		} else if (event == TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_RESUME) {
			playerListener.view.playButton.setText("暂停");
		} else if (event == TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_PAUSE) {
			playerListener.view.playButton.setText("播放");
		} else if (event == TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_END) {

			playerListener.view.playButton.setText("播放");
			if (playerListener.view.ttsPlayer.getPlayerState() == 1) {

				playerListener.view.playButton.setEnabled(true);
				// Still true only when playback ended without a progress event, because
				// showLoadingSpinner sets it at BEGIN and showPlayerLayout clears it on the first
				// progress event.
				if (playerListener.view.noSound) {
					playerListener.view.showMessage("没有声音输出！");
				}
			}

			if (playerListener.view.listener != null) {
				playerListener.view.listener.onComplete();
			}

		}
	}
}
