/*
 * Drives one ASRRecorder for a recording dialog and reports progress to an AsrRecorderUIListener.
 * start runs createRecorder, which keeps the recorder unless the init parameter changed, then
 * initRecorder and, once the recorder reports ready, startRecorder, all on the calling thread;
 * cancel, startRecogThread and stop hand work to new threads. Recorder callbacks become
 * RecorderState changes, with the result or error stored first so getRecogResult and
 * getErrorEntity can read it. After cancel, later steps and most callbacks are ignored until the
 * next start.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;

import com.velvalia.hcicloudsdk.android.asr.recorder.ASRRecorder;
import com.velvalia.hcicloudsdk.common.asr.AsrConfig;
import com.velvalia.hcicloudsdk.common.asr.AsrGrammarId;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudAssert;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;
import com.velvalia.hcicloudsdk.recorder.ASRCommonRecorder.RecorderEvent;
import com.velvalia.hcicloudsdk.recorder.ASRRecorderListener;
import com.velvalia.hcicloudui.recorder.AsrRecorderController.AsrRecorderUIListener.RecorderState;

/**
 * ASR 录音机控制器
 * 
 */
final class AsrRecorderController {

	// 录音机对象
	ASRRecorder recorder;

	// 录音机状态码（错误类型）
	enum ErrorType {
		// SDK 错误
		ENGINE_ERROR,
		// 设备异常
		DEVICE_ERROR,
		// 非实时录音异常
		NON_REAL_TIME_ERROR,
	}

	/**
	 * 获取错误码对应的错误信息
	 * 
	 * @param errorType
	 *            ：错误类型
	 * @param errorCode
	 *            ：错误码
	 * @return 错误码对应的错误信息
	 */
	public static String getErrorMessage(ErrorType errorType, int errorCode) {
		// Returns null for ENGINE_ERROR and, after CloudAssert is given false, for codes outside
		// the table. Device code 0 is sent when init throws, 1 when start throws; non-real-time
		// code 0 comes from the no-voice event.
		String errorMessage = null;
		if (errorType == ErrorType.DEVICE_ERROR) {
			switch (errorCode) {
			case 0:
				errorMessage = "本地录音机初始化异常";
				break;
			case 1:
				errorMessage = "本地录音机启动异常";
				break;
			case 2:
				errorMessage = "本地录音机读取数据异常";
				break;
			default:
				CloudAssert.assertTrue(TAG,
						"device error code valid: " + errorCode, false);
				break;
			}
		} else if (errorType == ErrorType.NON_REAL_TIME_ERROR) {
			switch (errorCode) {
			case 0:
				errorMessage = "未检测到声音";
				break;
			case 1:
				errorMessage = "音频缓冲区已满";
				break;
			default:
				CloudAssert
						.assertTrue(TAG, "non realtime mode error code valid: "
								+ errorCode, false);
				break;
			}

		} else if (errorType == ErrorType.ENGINE_ERROR) {
			// SDK 错误没有对应的错误信息
		}

		return errorMessage;
	}

	// 识别配置参数
	private String recogConfig;

	// 录音机界面监听器
	private AsrRecorderUIListener uiListener;

	// 文法数据
	private String grammar;

	// dialog 是否取消标记
	private boolean cancelled = false;

	// 录音错误实体
	private AsrRecorderErrorEntity errorEntity = null;

	// 识别结果
	private AsrRecogResult recogResult = null;

	// 包初始化参数
	private String asrInitParam;
	// 上次初始化参数
	private String lastInitParam;

	// 录音机初始化完成
	private boolean recorderReady = false;

	// 当前TAG
	private static final String TAG = "AsrRecorderController";

	/**
	 * 录音机界面监听器
	 * 
	 */
	public interface AsrRecorderUIListener {
		/**
		 * 录音机状态改遍回调接口
		 * 
		 * @param state
		 *            ：录音机状态
		 */
		void onStateChanged(RecorderState state);

		/**
		 * 录音过程中返回录音数据回调接口
		 * 
		 * @param buffer
		 *            ：音频数据
		 * @param bufferLen
		 *            ： 音频数据大小
		 */
		void onRecord(byte[] buffer, int bufferLen);

		/**
		 * Record and Recognize follow the recorder's begin events, Finish a stored result and
		 * Error notifyError; this controller never sends Init.
		 */
		public enum RecorderState {

			/**
			 * 初始化
			 */
			Init,

			/**
			 * 正在录音
			 */
			Record,

			/**
			 * 正在识别
			 */
			Recognize,

			/**
			 * 识别完成
			 */
			Finish,

			/**
			 * 录音过程中出现错误
			 */
			Error
		}

	}

	/**
	 * 录音机错误实体
	 * 
	 */
	public static class AsrRecorderErrorEntity {
		/**
		 * 错误类型
		 */
		private ErrorType errorType;

		/**
		 * 错误码
		 */
		private int errorCode;

		/**
		 * 构造函数
		 * 
		 * @param errorType
		 * @param errorCode
		 */
		public AsrRecorderErrorEntity(ErrorType errorType, int errorCode) {
			this.errorType = errorType;
			this.errorCode = errorCode;
		}

		/**
		 * @return 错误类型
		 */
		public ErrorType getErrorType() {
			return errorType;
		}

		/**
		 * 设置错误类型
		 * 
		 * @param errorType
		 */
		public void setErrorType(ErrorType errorType) {
			this.errorType = errorType;
		}

		/**
		 * @return 错误码
		 */
		public int getErrorCode() {
			return errorCode;
		}

		/**
		 * 设置错误码
		 * 
		 * @param errorCode
		 */
		public void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

	}

	// 网络连接状态
	public enum ConnectionState {
		DISCONNECT, WIFI, MOBILE, UNKNOWN
	}

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            ：上下文信息
	 * @param asrInitParam
	 *            ：引擎初始化参数
	 * @param recogConfig
	 *            ：识别配置参数
	 * @param uiListener
	 *            ：录音机界面监听器
	 */
	public AsrRecorderController(Context context, String asrInitParam,
			String recogConfig, AsrRecorderUIListener uiListener) {
		// context is only checked here, never stored.
		CloudAssert.assertNotNull(TAG,
				"method: AsrRecorderController()", new Object[] { context, asrInitParam,
				recogConfig, uiListener });
		this.asrInitParam = asrInitParam;
		this.recogConfig = recogConfig;
		this.uiListener = uiListener;
	}

	/**
	 * 设置引擎初始化参数
	 * 
	 * @param asrInitParam
	 *            ：引擎初始化参数
	 */
	public final void setAsrInitParam(String asrInitParam) {
		// Takes effect at the next start, when createRecorder finds it differs from lastInitParam
		// and releases and re-initialises the recorder.
		this.asrInitParam = asrInitParam;
	}
	
	/**
	 * 设置识别配置参数
	 * 
	 * @param recogConfig
	 *            ：识别配置参数
	 */
	public final void setRecogConfig(String recogConfig) {
		// Replaces any grammarType and grammarId that startRecorder added; an unchanged grammar
		// matches loadedGrammar and is not reloaded to add them back.
		this.recogConfig = recogConfig;
	}
	
	/**
	 * 设置文法数据
	 * 
	 * @param grammar
	 *            ：文法数据
	 */
	public final void setGrammar(String grammar) {
		this.grammar = grammar;
	}

	/**
	 * 开始录音机
	 */
	public final void start() {
		// Clearing the flag lets a cancelled controller start again.
		this.cancelled = false;
		createRecorder();
	}

	/**
	 * 取消录音机
	 */
	public final void cancel() {
		// Set before the thread starts so callbacks arriving during recorder.cancel are dropped;
		// onRecorderRecording does not test it.
		cancelled = true;
		// 在独立线程中取消录音机
		new Thread() {
			@Override
			public final void run() {
				if (recorder != null) {
					recorder.cancel();
				}
			}
		}.start();
	}

	/**
	 * 在独立线程中重新开始录音
	 */
	public final void startRecordThread() {
		new Thread() {
			@Override
			public final void run() {
				// Starts recording with the current recorder and config, bypassing createRecorder
				// and initRecorder.
				startRecorder();
			}
		}.start();
	}

	/**
	 * 在独立线程中停止录音并开始识别
	 */
	public final void startRecogThread() {
		new StopRecogThread(this).start();
	}

	/**
	 * 在独立线程中释放录音机
	 */
	public final void stop() {
		// recorder and recorderReady are left unchanged, so the next createRecorder still finds
		// this recorder.
		new ReleaseRecorderThread(this).start();
	}

	/**
	 * 获取错误实体
	 * 
	 * @return 录音机错误实体
	 */
	public final AsrRecorderErrorEntity getErrorEntity() {
		return errorEntity;
	}

	/**
	 * 获取识别结果
	 * 
	 * @return 识别结果
	 */
	public final AsrRecogResult getRecogResult() {
		return recogResult;
	}

	/**
	 * 创建录音机，该函数仅在 start 函数中调用。
	 */
	private synchronized void createRecorder() {
		// Synchronized so two starts cannot create or re-initialise at once; cancel and the worker
		// threads do not take this lock.
		if (cancelled) {
			// UI 已取消，返回
			CloudLog.i(TAG, "UI cancel, return");
			return;
		}
		
		CloudLog.i(TAG, "createRecorder() start");
		CloudAssert.assertTrue(TAG, "asrInitParam is not null", asrInitParam != null);
		// The same ASRRecorder instance is kept across starts. Only a changed init parameter
		// releases it and clears recorderReady and the loaded grammar, so that initRecorder runs
		// init again and the grammar is loaded anew.
		if (recorder != null) {
			CloudLog.i(TAG, "recoder is NOT NULL");
			// 引擎初始化参数有改变
			if (asrInitParam != null
					&& !asrInitParam.equals(lastInitParam)) {
				CloudLog.i(TAG, "asrInitParam changed");
				try {
					recorder.release();
				} catch (Exception e) {
					CloudLog.e(TAG, "recorder release error: " + e.getMessage());
				}
				recorderReady = false;
				loadedGrammar = null;
			} else {
				CloudLog.v(TAG, "same InitParam");
			}
		} else {
			CloudLog.i(TAG, "create a new asrRecorder");
			recorder = new ASRRecorder();
			recorderReady = false;
		}
		
		lastInitParam = asrInitParam;
		
		CloudLog.i(TAG, "createRecorder() stop");
		// 初始化录音机，初始化成功后开始录音
		boolean ret = initRecorder();
		if (ret) {
			startRecorder();
		}
	}

	
	/**
	 * 开始录音机
	 */
	final void startRecorder() {
		CloudLog.i(TAG, "startRecorder() start");
		CloudAssert.assertTrue(TAG, "recog config is not null", recogConfig != null);
		if (cancelled) {
			// UI 已取消，返回
			CloudLog.i(TAG, "UI cancel, return");
			return;
		}

		// 本地识别时自动加载尚未加载的语法
		if (grammar != null
				&& (asrInitParam != null ? asrInitParam.contains("local") : false)
				&& (loadedGrammar == null || !loadedGrammar.equals(grammar))) {
			CloudLog.i(TAG, "mGrammar: " + grammar);
			AsrGrammarId grammarId = new AsrGrammarId();
			// On success recogConfig gains grammarType=id and the returned grammarId, so later
			// starts with the same grammar skip loading. On failure the code is reported as
			// ENGINE_ERROR and recording does not start.
			int ret = recorder.loadGrammar(recogConfig, grammar, grammarId);
			if (ret == 0) {
				// 获取识别配置
				CloudLog.i(TAG, "user asrConfig: " + recogConfig);

				AsrConfig config = new AsrConfig();
				config.parseStringConfig(recogConfig);

				// 配置加载后的语法
				config.addParam("grammarType", "id");
				config.addParam("grammarId", String.valueOf(grammarId.getGrammarId()));

				recogConfig = config.getStringConfig();
				loadedGrammar = grammar;

				CloudLog.i(TAG, "new asrConfig: " + recogConfig);
			} else {
				// 加载语法失败, ret 为错误码
				CloudLog.e(TAG, "load grammar error: " + ret);
				notifyError(ErrorType.ENGINE_ERROR, ret);

				return;
			}
		}
		
		try {
			CloudLog.v(TAG, "Asr Recog Config: " + recogConfig);
			// An IllegalStateException here is shown as the recorder's start error.
			recorder.start(recogConfig, grammar);
		} catch (IllegalStateException e) {
			CloudLog.e(TAG, "recorder start: " + e.getMessage());
			e.printStackTrace();
			notifyError(ErrorType.DEVICE_ERROR, 1);
		}
		CloudLog.i(TAG, "startRecorder() stop");
	}
	
	/**
	 * 用来记录上次加载的文法
	 */
	private String loadedGrammar;

	/**
	 * 初始化录音机
	 */
	private boolean initRecorder() {
		CloudLog.i(TAG, "initRecorder() start");
		CloudAssert.assertTrue(TAG, "asr init param is not null",
				asrInitParam != null);
		CloudAssert.assertTrue(TAG, "uiListener is not null",
				uiListener != null);

		if (cancelled) {
			// UI 已取消，返回
			CloudLog.i(TAG, "UI cancel, return");
			return false;
		}
		
		CloudLog.v(TAG, "Asr Init param " + asrInitParam);
		// 录音机状态 1 表示已初始化
		if (!recorderReady || recorder.getRecorderState() != 1) {
			try {
				recorder.init(asrInitParam, new ASRRecorderListener() {

					@Override
					public void onRecorderEventStateChange(RecorderEvent event) {
						if (cancelled) {
							return;
						}

						CloudLog.i(TAG, "callback -> state changed " + event.name());
						if (event == RecorderEvent.RECORDER_EVENT_BEGIN_RECORD) {
							
							uiListener.onStateChanged(RecorderState.Record);
							CloudLog.d(TAG, "call back --> record");
							
						} else if (event == RecorderEvent.RECORDER_EVENT_BEGIN_RECOGNIZE) {
							
							uiListener.onStateChanged(RecorderState.Recognize);
							CloudLog.d(TAG, "call back --> recognize");
						} else if (event == RecorderEvent.RECORDER_EVENT_NO_VOICE_INPUT) {
							// 提示没有输入语音

							CloudLog.d(TAG, "call back --> no voice input");
							// No voice is reported as non-real-time error 0; buffer full is only
							// logged.
							notifyError(ErrorType.NON_REAL_TIME_ERROR, 0);
						} else if (event == RecorderEvent.RECORDER_EVENT_VOICE_BUFFER_FULL) {
							// 缓冲区已满

							CloudLog.d(TAG, "call back --> buffer full");
						}
					}

					@Override
					public void onRecorderEventRecogFinsh(RecorderEvent event,
							AsrRecogResult recogResult) {
						if (cancelled) {
							return;
						}
                        
						CloudLog.i(TAG, "callback -> recog finish " + event.name());
						// Stored before Finish is sent so the listener can call getRecogResult
						// while handling it.
						AsrRecorderController.this.recogResult = recogResult;

						
						uiListener.onStateChanged(RecorderState.Finish);

					}

					@Override
					public void onRecorderEventError(RecorderEvent event,
							int errorCode) {
						if (cancelled) {
							return;
						}
						
						CloudLog.d(TAG, "callback onRecorderEventError --> " + event.name()
								+ " errorCode " + errorCode);

						if (event == RecorderEvent.RECORDER_EVENT_DEVICE_ERROR) {
							// 设备异常
							notifyError(ErrorType.DEVICE_ERROR, errorCode);

						} else if (event == RecorderEvent.RECORDER_EVENT_ENGINE_ERROR) {
							// SDK 异常，错误码 201 不提示
							if (errorCode != 201) {
								notifyError(ErrorType.ENGINE_ERROR, errorCode);
							}
						}
					}

					@Override
					public void onRecorderRecording(byte[] volumedata,
							int volume) {
						
						uiListener.onRecord(volumedata, volume);
					}

				});

			} catch (IllegalStateException e) {
				CloudLog.e(TAG, "recorder init error state " + e.getMessage());
				e.printStackTrace();
				// After an init exception recorderReady is still taken from the recorder's state
				// below.
				notifyError(ErrorType.DEVICE_ERROR, 0);
			}
			
			if (recorder.getRecorderState() == 1) {
				recorderReady = true;
			} else {
				recorderReady = false;
			}
		}

		CloudLog.i(TAG, "initRecorder() stop");

		// false stops createRecorder before startRecorder.
		return recorderReady;
	}
	
	/**
	 * 通知用户发生错误信息
	 * 
	 * @param errorType
	 *            : 当前错误类型
	 * @param errorCode
	 *            : 错误码
	 */
	private void notifyError(ErrorType errorType, int errorCode) {
		CloudLog.d(TAG, "notify error invoke --> " + errorType.name() + " code: " + errorCode);
		// Replaced rather than queued, so only the latest error is readable, and set before Error
		// is sent.
		errorEntity = new AsrRecorderErrorEntity(errorType, errorCode);
		
		uiListener.onStateChanged(RecorderState.Error);
	}

}
