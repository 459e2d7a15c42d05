/*
 * Shows one progress step: it rebuilds the player layout, shows the span of text now being spoken
 * and sets the bar to the share of the text reached.
 */
package com.velvalia.hcicloudui.player;

final class ProgressTask extends JTTtsPlayerView.PlayerTask {

    private PlayerListener playerListener;

    ProgressTask(PlayerListener playerListener) {
        playerListener.view.super();
        this.playerListener = playerListener;
    }

    @Override
    public final void run() {
        String msg = getText();

        playerListener.view.showPlayerLayout(playerListener.view.getContext());
        playerListener.view.playOrStopView.setText(msg);
        // Integer percentage of characters reached; e.g. end 30 in a 120-character text gives
        // 100*30/120 = 25.
        int progress = 100 * getEnd() / playerListener.view.text.length();
        playerListener.view.progressBar.setProgress(progress);
    }
}
