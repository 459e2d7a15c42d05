package com.velvalia.hcicloudui.recorder;

import android.content.Context;

import java.util.ArrayList;

/// {~en
/// ASR recorder's dialog
/// @trans}
/// {~chs 
/// 语音识别 Dialog 弹窗
/// @trans}
public class JTAsrRecorderDialog extends RecorderDialog {
	
	private RecorderView recorderView;
	
	public JTAsrRecorderDialog(Context context, JTAsrListener listener) {
		super(context);
		
		// RecorderView gets the application context, not the dialog's context.
		recorderView = new RecorderView(context.getApplicationContext(), this);
		recorderView.setListener(listener);
		
		setContent(recorderView);
	}
	
	public void setParams(JTAsrRecogParams params) {
		// A null params argument throws at once, before anything is configured.
		if (params == null) {
			throw new NullPointerException("JTAsrRecogParams 对象为空！");
		}
		
		// Must run before buildInitParam, which reads the data path it fills in.
		params.ensureDataPath(getContext());
		// 设置引擎初始化参数
		recorderView.setAsrInitParam(params.buildInitParam());
		// 设置识别参数
		recorderView.setRecogConfig(params.buildRecogConfig());
		// 设置语法
		recorderView.setGrammar(params.getGrammarData());
	}
	
	/// {~en
	/// ASR recognition listener
	/// @trans}
	public interface JTAsrListener {
		/// {~en
		/// This method will be called back when error happen
		/// @trans}
		public void onError(int errorCode, String errorMessage);
		
		/// {~en
		/// This method will be called back when get asr result
		/// @trans}
		public void onResult(ArrayList<String> result);
	}
	
}
