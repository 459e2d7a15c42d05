package com.velvalia.hcicloudui.player;

import com.velvalia.hcicloudsdk.player.TTSCommonPlayer;

final class StateChangeTask extends JTTtsPlayerView.PlayerTask {

	private PlayerListener outer;
	
	StateChangeTask(PlayerListener outer) {
		outer.view.super();
		this.outer = outer;
	}

	@Override
	public final void run() {
		TTSCommonPlayer.PlayerEvent event = getEvent();
		// BEGIN replaces the content with a spinner and sets noSound. A later progress event swaps
		// in the player layout.
		if (event == TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_BEGIN) {

			outer.view.showLoadingSpinner(outer.view.getContext());
			outer.view.playButton.setText("暂停");
		} else if (event == TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_RESUME) {
			outer.view.playButton.setText("暂停");
		} else if (event == TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_PAUSE) {
			outer.view.playButton.setText("播放");
		} else if (event == TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_END) {

			outer.view.playButton.setText("播放");
			// Re-enables the button only after the player has returned to ready (state 1).
			if (outer.view.ttsPlayer.getPlayerState() == 1) {

				outer.view.playButton.setEnabled(true);
				// Still true means no progress event arrived between BEGIN and END.
				if (outer.view.noSound) {
					outer.view.showMessage("没有声音输出！");
				}
			}

			if (outer.view.listener != null) {
				outer.view.listener.onComplete();
			}

		}
	}
}
