/*
 * Drives a speech-recognition screen inside a RecorderDialog. init builds or updates an
 * AsrRecorderController, and its callbacks become Messages for handler, so every view change runs
 * on the thread whose Looper the handler was created on. The handler swaps the centre area between
 * an AnimationView and an error layout, and sets the single action button's text, enabled flag and
 * state; a tap on that button then acts on state. On Finish the dialog is cancelled and the
 * recognised texts go to the listener. The init parameter, recognition config and grammar setters
 * take effect only at the next init.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogItem;
import com.velvalia.hcicloudsdk.common.asr.AsrRecogResult;
import com.velvalia.hcicloudsdk.common.utils.CloudAssert;
import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.util.ArrayList;

final class RecorderView extends CommonView{
	private String asrInitParam;

	private String recogConfig;

	private String grammar;
	
	RelativeLayout centerContainer;
	private Button actionButton;
	ImageView errorIcon;
	AnimationView animationView;
	TextView errorText;

	/**
	 * Message codes: what 0 switches the screen by arg1 (1 recording, 2 recognising, 0 loading),
	 * what 1 shows the controller's current error, what 2 passes a volume level in arg1, and what
	 * 3 delivers the result.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			if (message.what == 0) {
		         switch (message.arg1) {
			         case 1:
			        	 RecorderView.this.showRecordingView();
			        	 return;
			         case 2:
			        	 RecorderView.this.showRecogingView();
			        	 return;
			         case 0:
			        	 RecorderView.this.showLoadingView();
			        	 return;
			         default:
			      	   CloudAssert.assertTrue("NewAsrRecorderView", "show animation view handle arg valid", false);
		        }
		      }
		  else if (message.what == 1) {
			// The error is read from the controller when the message is handled, not carried in
			// the message.
			AsrRecorderController.AsrRecorderErrorEntity errorEntity = RecorderView.this.controller.getErrorEntity();
		    AsrRecorderController.ErrorType errorType = errorEntity.getErrorType();
		    int errorCode = errorEntity.getErrorCode();
		    // Each error kind sets the button to a recovery step: record again, re-initialise the
		    // recorder, or re-initialise the system. Only engine errors are also reported to the
		    // listener, when there is one.
		    switch (errorType) {
		    case NON_REAL_TIME_ERROR://继续录音
		    	showErrorView(AsrRecorderController.getErrorMessage(errorType, errorCode), "重新录音", Operation.START_RECORD);
		    	return;
		    case DEVICE_ERROR:
		    	showErrorView(AsrRecorderController.getErrorMessage(errorType, errorCode), "初始化", Operation.INIT_RECORDER);
		    	return;
		    case ENGINE_ERROR:
		    	String errorInfo = HciCloudSys.hciGetErrorInfo(errorCode);
		    	if (RecorderView.this.listener != null) {
		    		RecorderView.this.listener.onError(errorCode, errorInfo);
		    	}
		    	showErrorView("引擎错误:" + errorInfo, "初始化", Operation.INIT_SYS);
		    	return;
		    default:
		    	CloudAssert.assertTrue("NewAsrRecorderView", "asr recorder type is valid", false);
		    	return;
		    }
		  }
		  else if (message.what == 2) {
		    // animationView is null after dismiss or an error layout, so volume messages still
		    // queued at that point are dropped.
		    if (RecorderView.this.animationView != null) {
		    	RecorderView.this.animationView.setLevel(message.arg1);
		    }
		  }
		  else if (message.what == 3) {
			  handleResult();
		  }
		}

		// Cancels the dialog before delivering, then copies each item's text into a new list in
		// item order; with no listener the result is discarded.
		private void handleResult() {
	      AsrRecogResult recogResult = RecorderView.this.controller.getRecogResult();//识别结果
	      // Dialog.cancel calls dismiss, which RecorderDialog overrides to also dismiss this view,
	      // cancelling the controller and dropping the animation.
	      RecorderView.this.dialog.cancel();
	      if (RecorderView.this.listener != null) {//把识别结果发送出去
	    	ArrayList<AsrRecogItem> recogItemList = recogResult.getRecogItemList();
	    	ArrayList<String> recogResultList = new ArrayList<String>();
	        for (int i = 0; i < recogItemList.size(); i++) {
	          recogResultList.add(recogItemList.get(i).getRecogResult());
	        }    
	        RecorderView.this.listener.onResult(recogResultList);
	      } 
	    }
	};
	
	/**
	 * The action the next tap on actionButton performs. It is set only through setButtonState, and
	 * whenever it is NULL in this code the button is disabled.
	 */
	private Operation state = Operation.NULL;
	
	RecorderDialog dialog = null;
	
	AsrRecorderController controller = null;
	JTAsrRecorderDialog.JTAsrListener listener;

    enum Operation
    {
      INIT_SYS, INIT_RECORDER, START_RECORD, START_RECOGNIZE, 
      NULL;
    }
	
	public RecorderView(Context context, RecorderDialog dialog){
		super(context);
		
		this.dialog = dialog;
		// Inflating with this as root attaches the layout to this view, so the lookups below
		// search this view's tree.
		removeAllViews();
		View view = LayoutInflater.from(context).inflate(Utils.getLayoutIdByName(context, "view_hci_asr_recorder"), this);
		this.actionButton = view.findViewById(Utils.getIdIdByName(context, "id_btn_left"));
		this.actionButton.setOnClickListener(new Button.OnClickListener() {
			public void onClick(View view)
		    {
				switch(state){
				case INIT_RECORDER:
				case INIT_SYS:
					// Sets the state to NULL and disables the button first, so a second tap cannot
					// call start() again while initialisation is running.
					showLoadingView();//这里把state 置为了Operation.NULL
					controller.start();
					return;
				case START_RECORD:
					// START_RECORD is set by a non-real-time error, and START_RECOGNIZE by the
					// recording screen.
					controller.startRecordThread();
					return;
				case START_RECOGNIZE:
					controller.startRecogThread();
					return;
				default:
					CloudAssert.assertTrue("NewAsrRecorderView", "left btn click in right operation", false);
				}
		    }
		  });
		
		Button cancelBtn = view.findViewById(Utils.getIdIdByName(context, "id_btn_right"));
		cancelBtn.setOnClickListener(new Button.OnClickListener() {
		  public void onClick(View view){
			  // RecorderDialog.dismiss also calls this view's dismiss, which cancels the
			  // controller.
			  RecorderView.this.dialog.dismiss();
		  }
		});
		this.centerContainer = view.findViewById(Utils.getIdIdByName(context, "id_center_container"));
	}
	
	protected final void setListener(JTAsrRecorderDialog.JTAsrListener listener){
		this.listener = listener;
	}
	
	protected final void setAsrInitParam(String asrInitParam){
		this.asrInitParam = asrInitParam;
	}

	protected final void setRecogConfig(String recogConfig){
		this.recogConfig = recogConfig;
	}
	
	protected final void setGrammar(String grammar){
		this.grammar = grammar;
	}
	
	/**
	 * Loading screen: animation mode 2 with a disabled button, so taps are ignored until a state
	 * or error message arrives.
	 */
	final void showLoadingView(){
		CloudLog.i("NewAsrRecorderView", "showLoadingView() invoke");
		Context context = getContext();
		CloudLog.i("NewAsrRecorderView", "layoutCenterRecoging() invoke");
		layoutCenterView(context, 2);
		setButtonState("初始化中", false, Operation.NULL);
	}
	
	/**
	 * A new AnimationView is built only when none exists, and building one first clears any error
	 * layout from the container. It is 100 dp square, for example 480 * 100 / 160 = 300 pixels at
	 * 480 dpi, and centred both ways. Otherwise only the mode of the existing view changes.
	 */
	final void layoutCenterView(Context context, int mode){
		if (this.animationView == null)
		{
			this.centerContainer.removeAllViews();
			this.animationView = new AnimationView(context);
			this.animationView.setMode(mode);
			DisplayMetrics dm = context.getResources().getDisplayMetrics();
			int pixel = dm.densityDpi * 100 / DisplayMetrics.DENSITY_MEDIUM;
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(pixel, pixel);
			params.addRule(RelativeLayout.CENTER_VERTICAL);//垂直居中
			params.addRule(RelativeLayout.CENTER_HORIZONTAL);//水平居中
			this.centerContainer.addView(this.animationView, params);
		}
		else{
			this.animationView.setMode(mode);
		}
		this.animationView.refreshWave();
		// Modes 1 and 2 restart the recording animation by stopping and then starting it; mode 0,
		// used by the recording screen, only refreshes the wave.
		if ((mode == 2) || (mode == 1))
		{
			this.animationView.stopRecording();
			this.animationView.startRecording();
		}
	}

	final void setButtonState(String text, boolean enabled, Operation operation)
	{
		this.actionButton.setText(text);
		this.actionButton.setEnabled(enabled);
		this.state = operation;
	}
	
	@Override
	public final synchronized void init(){
		CloudLog.i("NewAsrRecorderView", "init() start");
		showLoadingView();
		if (this.controller == null)
		{
			this.controller = new AsrRecorderController(this.context, this.asrInitParam, this.recogConfig, new AsrRecorderController.AsrRecorderUIListener()
		    {
		      @Override
		      public void onStateChanged(AsrRecorderController.AsrRecorderUIListener.RecorderState recorderState)
		      {
		        // Maps each recorder state to a handler message code, so the view is changed only
		        // inside handleMessage.
		        Message message = new Message();
		        switch (recorderState)
		        {
		        case Record:
		        	message.what = 0;
		        	message.arg1 = 1;
		        	break;
		        case Recognize:
		        	message.what = 0;
		        	message.arg1 = 2;
		        	break;
		        case Init:
		        	message.what = 0;
		        	message.arg1 = 0;
		        	break;
		        case Finish:
		        	message.what = 3;
		        	message.obj = RecorderView.this.controller.getRecogResult();
		        	break;
		        case Error:
		        	message.what = 1;
		        	break;
		        default:
		        	CloudAssert.assertTrue("NewAsrRecorderView", "callback onStateChanged() currentState valid",
		        		      false);
		        	break;
		        }
		        RecorderView.this.handler.sendMessage(message);
		      }

		      @Override
		      public void onRecord(byte[] data, int volume)
		      {
		        Message message = new Message();
		        // Only the volume is forwarded, as arg1; the audio bytes are not passed to the
		        // view.
		        message.what = 2;
		        message.arg1 = volume;
		        RecorderView.this.handler.sendMessage(message);
		      }
		    });
			this.controller.setGrammar(this.grammar);
		}
		else{
			this.controller.setAsrInitParam(this.asrInitParam);
			this.controller.setRecogConfig(this.recogConfig);
			this.controller.setGrammar(this.grammar);
		}
		CloudLog.i("NewAsrRecorderView", "init() stop");
	}
	
	@Override
	public final void start()
	{
		// Needs init to have created the controller first; RecorderDialog.start calls init just
		// before this.
		this.controller.start();
	}
	
	@Override
	public final void dismiss()
	    {
	      CloudLog.d("NewAsrRecorderView", "dismiss invoke!");
	      this.controller.cancel();
	      // Dropping the animation view makes the next layoutCenterView build a new one.
	      if (this.animationView != null)
	      {
	        this.animationView.stopHandler();//对象被置空
	        this.animationView = null;
	      }
	      System.gc();
	    }
	
	@Override
	public final void destroy()
	{
	      CloudLog.d("NewAsrRecorderView", "destory invoke!");
	      // Guarded, so destroy also works when init never ran.
	      if (this.controller != null)
	    	  this.controller.stop();
	}
	
	final void showRecordingView()
	{
		CloudLog.i("NewAsrRecorderView", "showRecordingView() invoke");
		Context context = getContext();
		CloudLog.i("NewAsrRecorderView", "layoutCenterRecording() invoke");
		layoutCenterView(context, 0);
		// Recording screen: the button is enabled, and a tap calls startRecogThread.
		setButtonState("我说完了", true, Operation.START_RECOGNIZE);
	}

	final void showRecogingView()
	{
		CloudLog.i("NewAsrRecorderView", "showRecogingView() invoke");
		Context context = getContext();
		CloudLog.i("NewAsrRecorderView", "layoutCenterRecoging() invoke");
		layoutCenterView(context, 1);
		// Recognising screen: the button stays disabled until a result or error arrives.
		setButtonState("正在识别", false, Operation.NULL);
	}
	
	/**
	 * Replaces the centre area with an error icon and message, and arms the button with the given
	 * recovery operation. The animation is stopped and dropped, so a later layoutCenterView
	 * rebuilds it.
	 */
	final void showErrorView(String errorMessage, String buttonText, Operation operation)
	{
		CloudLog.i("NewAsrRecorderView", "showErrorView() invoke");
		CloudLog.i("NewAsrRecorderView", "msg:" + errorMessage);
		Context context = getContext();
		Log.i("NewAsrRecorderView", "error layout");
		this.centerContainer.removeAllViews();
		if (this.animationView != null)
		{
			this.animationView.stopHandler();
			this.animationView = null;
		}
		System.gc();
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
		int densityDpi = dm.densityDpi;
		LinearLayout linearLayout = new LinearLayout(context);
		// Sizes scale from 160 dpi: at 480 dpi the margin is 24, the icon 180 and the text margin
		// 15 pixels.
		int margin = densityDpi * 8 / DisplayMetrics.DENSITY_MEDIUM;
		int iconSize = densityDpi * 60 / DisplayMetrics.DENSITY_MEDIUM;
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(iconSize, iconSize);
		params.topMargin = margin;
		params.leftMargin = margin;
		params.rightMargin = margin;
		this.errorIcon = new ImageView(context);
		this.errorIcon.setId(4);
		this.errorIcon.setBackgroundResource(Utils.getDrawableIdByName(context, "img_asr_recorder_error"));
		this.errorIcon.setScaleType(ImageView.ScaleType.CENTER);
		linearLayout.addView(this.errorIcon, params);
		
		int textMargin = densityDpi * 5 / DisplayMetrics.DENSITY_MEDIUM;
		LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params2.rightMargin = textMargin;
		this.errorText = new TextView(context);
		this.errorText.setId(5);
		this.errorText.setGravity(Gravity.CENTER_VERTICAL);//垂直居中
		this.errorText.setTextColor(-5987164);
		this.errorText.setTextSize(15.0F);
		linearLayout.addView(this.errorText, params2);
		
		RelativeLayout.LayoutParams params3 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		params3.addRule(RelativeLayout.CENTER_VERTICAL);
		this.centerContainer.addView(linearLayout, params3);
		// Messages longer than 36 characters get 12 sp text instead of 15 sp.
		if (errorMessage.length() > 36){
			this.errorText.setTextSize(12.0F);
		}
		else{
			this.errorText.setTextSize(15.0F);
		}
		this.errorText.setText("\n" + errorMessage);
		setButtonState(buttonText, true, operation);
	}
}
