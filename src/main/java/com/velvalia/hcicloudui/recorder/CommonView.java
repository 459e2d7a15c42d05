package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.widget.RelativeLayout;

/**
 * Base of the recorder's content view. RecorderDialog drives it: init and start once the window
 * shows, dismiss when it closes, destroy when the dialog is destroyed.
 */
abstract class CommonView extends RelativeLayout {

	Context context;

	CommonView(Context context) {
		super(context);
		this.context = context;
	}

	// 初始化，在录音开始之前
	public abstract void init();

	// 开始录音
	public abstract void start();

	// 取消录音
	public abstract void dismiss();

	// 释放录音机
	public abstract void destroy();
}
