package com.velvalia.hcicloudui.player;

final class ProgressTask extends JTTtsPlayerView.PlayerTask {

    private PlayerListener outer;

    ProgressTask(PlayerListener outer) {
        outer.view.super();
        this.outer = outer;
    }

    @Override
    public final void run() {
        String msg = getText();

        outer.view.showPlayerLayout(outer.view.getContext());
        outer.view.playOrStopView.setText(msg);
        // Progress is a percentage of the text consumed so far. For example, end 30 of 120
        // characters gives 25. Multiplying first avoids truncating to 0.
        int progress = 100 * getEnd() / outer.view.text.length();
        outer.view.progressBar.setProgress(progress);
    }
}
