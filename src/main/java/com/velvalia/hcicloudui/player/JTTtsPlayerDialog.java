/*
 * Wraps one JTTtsPlayerView in the base dialog and forwards the listener, init parameters, voice,
 * text, pause and resume to it. A flag set through setShow decides whether show and dismiss go
 * through the base dialog window or drive the view's lifecycle directly with no window shown.
 */
package com.velvalia.hcicloudui.player;

import android.content.Context;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

public class JTTtsPlayerDialog extends BasePlayerDialog {

    private static final String LOG_TAG = JTTtsPlayerDialog.class.getSimpleName();

    private JTTtsPlayerView playerView;

    private boolean useDialogWindow = true;  // 默认使用Dialog窗口显示

    // 构建语音播放面板
    public JTTtsPlayerDialog(Context context, String initParams) {
        super(context);
        // The view gets the application context plus this dialog, then is handed to the base
        // dialog, which sizes the window around it.
        playerView = new JTTtsPlayerView(context.getApplicationContext(), this, initParams);
        super.setContentView(playerView);
    }

    // 设置JTTtsPlayerDialog监听器
    public void setListener(JTTtsPlayerDialogListener ttsListener) {
        playerView.setListener(ttsListener);
    }

    // 设置语音引擎初始化参数
    public void setTtsInitParams(String initParams) {
        playerView.setInitParams(initParams);
    }

    // 设置语音引擎合成播放参数
    public void setTtsPlayParams(String voiceParam) {
        playerView.setVoice(voiceParam);
    }

    // 设置需要合成的文本
    public void setText(String text) {
        playerView.setText(text);
    }

    /**
     * 设置语音播放器显示模式
     * 
     * @param useDialogWindow true - 使用Dialog窗口显示 false - 不显示Dialog窗口，直接启动播放视图
     */
    public void setShow(boolean useDialogWindow) {
        // Set this before show, because show and dismiss each read the flag on every call;
        // changing it between them sends dismiss down the other path.
        this.useDialogWindow = useDialogWindow;
    }

    /**
     * 暂停语音播放
     */
    public void pause() {
        playerView.pause();
    }

    /**
     * 恢复语音播放，在调用过pause后使用
     */
    public void resume() {
        playerView.resume();
    }

    /**
     * 显示语音播放面板
     */
    @Override
    public void show() {
        // 如果使用Dialog窗口，则调用父类的显示
        if (useDialogWindow) {
            super.show();
        } else {
            // Without a window, isShowing() stays false unless the dialog was shown earlier in
            // window mode, so each show call here prepares and starts the view again.
            if (!isShowing()) {
                playerView.prepareView();
                playerView.startView();
            }
        }
    }

    /**
     * 语音播放面板停止显示
     */
    @Override
    public void dismiss() {
        CloudLog.d(LOG_TAG, "dismiss invoke");
        // 如果使用Dialog窗口，则调用父类的dismiss接口
        if (useDialogWindow) {
            super.dismiss();
        } else {
            playerView.pauseView();
            playerView.releaseView();
        }
    }
}
