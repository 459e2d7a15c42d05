package com.velvalia.hcicloudui.player;

final class AuthSuccessTask extends JTTtsPlayerView.PlayerTask {

	private AuthCheckTask outer;
	
	AuthSuccessTask(AuthCheckTask outer) {
		outer.view.super();
		this.outer = outer;
	}

	@Override
	public final void run() {		
        // Same lock as startView. authorized is set before initPlayer, so the button text treats
        // the view as authorized.
        synchronized (outer.view) {
            outer.view.authorized = true;
            outer.view.initPlayer();
            // Auto-plays only when the new player is ready (state 1).
            if (outer.view.ttsPlayer.getPlayerState() != 1){
                return;
            }
            outer.view.playText();
        }
	}
}
