/*
 * Runs on the view's handler after a successful authorization check. It marks the view authorized,
 * creates the player and starts playback at once if the player reached ready state 1.
 */
package com.velvalia.hcicloudui.player;

final class AuthSuccessTask extends JTTtsPlayerView.PlayerTask {

	private AuthCheckTask checkTask;
	
	AuthSuccessTask(AuthCheckTask checkTask) {
		checkTask.view.super();
		this.checkTask = checkTask;
	}

	@Override
	public final void run() {		
        synchronized (checkTask.view) {
            checkTask.view.authorized = true;
            checkTask.view.initPlayer();
            if (checkTask.view.ttsPlayer.getPlayerState() != 1){
                return;
            }
            checkTask.view.playText();
        }
	}
}
