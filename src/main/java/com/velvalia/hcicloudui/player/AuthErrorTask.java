package com.velvalia.hcicloudui.player;

/**
 * Runs on the main thread and leaves the button ready to retry.
 */
final class AuthErrorTask extends JTTtsPlayerView.PlayerTask {

	private AuthCheckTask outer;
	
	AuthErrorTask(AuthCheckTask outer) {
		// Binds the inner PlayerTask to its view.
		outer.view.super();
		this.outer = outer;
	}

	@Override
	public final void run() {
		int errorCode = getErrorCode();
		outer.view.showError(errorCode, "获取授权文件失败");
		outer.view.playButton.setEnabled(true);
		outer.view.playButton.setText("重新初始化");
	}
}
