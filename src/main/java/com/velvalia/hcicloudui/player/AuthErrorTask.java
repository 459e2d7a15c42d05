/*
 * Runs on the view's handler after a failed authorization check. It shows the error code and
 * re-enables the play button, so the next click starts initialization again.
 */
package com.velvalia.hcicloudui.player;

final class AuthErrorTask extends JTTtsPlayerView.PlayerTask {

	private AuthCheckTask checkTask;
	
	AuthErrorTask(AuthCheckTask checkTask) {
		checkTask.view.super();
		this.checkTask = checkTask;
	}

	@Override
	public final void run() {
		int errorCode = getErrorCode();
		checkTask.view.showError(errorCode, "获取授权文件失败");
		checkTask.view.playButton.setEnabled(true);
		checkTask.view.playButton.setText("重新初始化");
	}
}
