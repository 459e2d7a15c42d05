package com.velvalia.hcicloudui.player;

/**
 * Callbacks from the TTS player view. Progress is measured within the text being synthesized.
 */
public interface JTTtsPlayerDialogListener {

    /**
     * JTTtsPlayer处理完后的回调
     */
    void onComplete();

    /**
     * 播放进度发生变化的回调
     * 
     * @param current 当前播放进度
     * @param total 文本的总长度
     */
    void onProgressChange(int current, int total);

    /**
     * 处理错误码
     */
    void onError(int errorCode);
}
