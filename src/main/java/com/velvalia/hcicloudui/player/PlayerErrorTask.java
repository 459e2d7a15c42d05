/*
 * Turns a player error into a message on the view's handler: a device error shows a fixed text, an
 * engine error shows the code with its reason, and any other event shows nothing.
 */
package com.velvalia.hcicloudui.player;

import com.velvalia.hcicloudsdk.player.TTSCommonPlayer;

final class PlayerErrorTask extends JTTtsPlayerView.PlayerTask {

    private PlayerListener playerListener;

    PlayerErrorTask(PlayerListener playerListener) {
        playerListener.view.super();
        this.playerListener = playerListener;
    }

    @Override
    public final void run() {
        TTSCommonPlayer.PlayerEvent playerEvent = getEvent();
        int nErrorCode = getErrorCode();

        if (playerEvent == TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_DEVICE_ERROR) {

            playerListener.view.showMessage("开启声音播放设备失败！");

        } else if (playerEvent == TTSCommonPlayer.PlayerEvent.PLAYER_EVENT_ENGINE_ERROR) {
            playerListener.view.showError(nErrorCode, "播放失败");
        }
        // The dialog listener gets the error code in every case, including events that showed no
        // message.
        playerListener.view.listener.onError(nErrorCode);
    }
}
