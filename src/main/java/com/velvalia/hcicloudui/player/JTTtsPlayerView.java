/*
 * Builds a text-to-speech dialog panel in code, with a title, a swappable content area, play and
 * cancel buttons and a brand image, and drives the TTS player through authorization,
 * initialization and playback. prepareView initializes the SDK and starts AuthCheckTask on a new
 * thread. That task's results and every PlayerListener callback come back as PlayerTask objects
 * posted to handler, and these switch the content area between spinner, progress and message
 * layouts. The flags authorized, released and noSound are shared with those tasks. The play
 * button's listener decides what each click does from authorized and the player state.
 */
package com.velvalia.hcicloudui.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.content.res.XmlResourceParser;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.velvalia.hcicloudsdk.android.tts.player.TTSPlayer;
import com.velvalia.hcicloudsdk.api.HciCloudSys;
import com.velvalia.hcicloudsdk.player.TTSCommonPlayer;

import java.io.IOException;
import java.io.InputStream;

import org.xmlpull.v1.XmlPullParserException;

/**
 * 语音合成播放界面
 */
final class JTTtsPlayerView extends CommonView {
	/**
	 * Replaced by a new instance on each initPlayer call; null until the first one.
	 */
	TTSPlayer ttsPlayer;
	/**
	 * Receives error, progress and completion callbacks passed on by PlayerListener and the player
	 * tasks.
	 */
	JTTtsPlayerDialogListener listener;
	/**
	 * Set by releaseView and cleared by prepareView; AuthCheckTask reads it from its worker thread
	 * so it can stop before posting a result.
	 */
	boolean released;
	/**
	 * Set when playback begins and cleared when the first progress event rebuilds the player
	 * layout; if it is still set at the end of playback, a no-sound message is shown.
	 */
	boolean noSound;
	/**
	 * Spoken by playText; PlayerListener slices it with the progress offsets and ProgressTask
	 * divides by its length, so it is read while playback runs.
	 */
	String text;
	LoadingView loadingView;

	private String config;
	private String voice;
	private String initParams;
	
	private BasePlayerDialog dialog;
	private TextView titleView;
	RelativeLayout contentLayout;
	Button playButton;
	private Button cancelButton;
	private ImageView brandView;
	
	TextView messageView;
	TextView playOrStopView;
	ProgressBar progressBar;

	/**
	 * Set by AuthSuccessTask on the handler's thread. Until then, clicks go through prepareView,
	 * and releaseView, pauseView and startView leave the player untouched.
	 */
	boolean authorized;

	/**
	 * Created with the looper of the thread that builds the view, so every task posted here runs
	 * on that thread.
	 */
	Handler handler = new Handler();

	
	private Drawable brandDrawable;
	private Drawable errorDrawable;
	private ImageView errorIcon;

	/**
	 * Loads the two image assets, then lays out the title, button row, brand image and content
	 * area; their relative positions depend on the view ids 1 and 2 set below.
	 */
	public JTTtsPlayerView(final Context context, final BasePlayerDialog dialog, final String config) {
		super(context);
		this.dialog = dialog;
		this.config = config;

		BitmapFactory.Options opts = new BitmapFactory.Options();
		// Asset bitmaps are decoded as if drawn for 240 dpi and scaled to the screen density; on a
		// 480 dpi screen each one comes out twice as large in pixels.
		opts.inDensity = DisplayMetrics.DENSITY_HIGH;
		int screenDensity = context.getResources().getDisplayMetrics().densityDpi;
		opts.inTargetDensity = screenDensity;
		
		// If an asset cannot be opened, the drawable stays null and the view that uses it shows no
		// image; construction goes on.
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open("velvalia_cloud_sdk_skin_tts/brand_voice.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			brandDrawable = new BitmapDrawable(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		try {
			AssetManager am = context.getAssets();
			InputStream is = am.open("velvalia_cloud_sdk_skin_tts/error.png");
			Bitmap bitmap = BitmapFactory.decodeStream(is, null, opts);
			is.close();
			errorDrawable = new BitmapDrawable(bitmap);
		} catch (IOException e) {
			e.printStackTrace();
		}

		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		final int density = metric.densityDpi;

		removeAllViews();

		// Sizes are in dp, converted with integer math: at 240 dpi the title is 34*240/160 = 51 px
		// high and its top margin is 6*240/160 = 9 px.
		int titleViewHeight = 34 * density / DisplayMetrics.DENSITY_MEDIUM;
		int titleViewTopMargin = 6 * density / DisplayMetrics.DENSITY_MEDIUM;
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, titleViewHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		params.topMargin = titleViewTopMargin;
		titleView = new TextView(context);
		// The ids let RelativeLayout rules refer to these views: the content area sits below id 1
		// and the brand image above id 2.
		titleView.setId(1);
		titleView.setGravity(Gravity.CENTER);
		titleView.setText("语音合成");
		titleView.setTextColor(Color.WHITE);
		titleView.setTextSize(20);
		titleView.setTypeface(Typeface.DEFAULT_BOLD);
		addView(titleView, params);


		LinearLayout buttonLayout = new LinearLayout(context);
		buttonLayout.setId(2);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
		
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Both buttons get weight 1, so the row splits its width equally between them.
		buttonParams.weight = 1;
		buttonParams.gravity = Gravity.CENTER_VERTICAL;
		playButton = new Button(context);
		playButton.setTextColor(Color.WHITE);
		playButton.setTextSize(18);
		playButton.setTypeface(Typeface.DEFAULT_BOLD);
		
		String buttonNormal = "velvalia_cloud_sdk_skin_tts/btn_large_normal.png";
		String buttonPress = "velvalia_cloud_sdk_skin_tts/btn_large_press.png";
		String buttonSelected = "velvalia_cloud_sdk_skin_tts/btn_large_normal.png";
		String buttonDisable = "velvalia_cloud_sdk_skin_tts/btn_large_disable.png";
		
		StateListDrawable buttonDrawable = createStateDrawable(context, buttonNormal, buttonPress, buttonSelected, buttonDisable);  
        playButton.setBackgroundDrawable(buttonDrawable); 
		buttonLayout.addView(playButton, buttonParams);


		buttonParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		buttonParams.weight = 1;
		buttonParams.gravity = Gravity.CENTER_VERTICAL;
		cancelButton = new Button(context);
		cancelButton.setText("取消");
		cancelButton.setTextColor(Color.WHITE);
		cancelButton.setTextSize(18);
		cancelButton.setTypeface(Typeface.DEFAULT_BOLD);
		
		buttonNormal = "velvalia_cloud_sdk_skin_tts/btn_large_normal.png";
		buttonPress = "velvalia_cloud_sdk_skin_tts/btn_large_press.png";
		buttonSelected = "velvalia_cloud_sdk_skin_tts/btn_large_normal.png";
		buttonDisable = "velvalia_cloud_sdk_skin_tts/btn_large_disable.png";
		
		buttonDrawable = createStateDrawable(context, buttonNormal, buttonPress, buttonSelected, buttonDisable);  
		cancelButton.setBackgroundDrawable(buttonDrawable); 
		buttonLayout.addView(cancelButton, buttonParams);

		
		// At 160 dpi this gives a 44 px row with a 10 px bottom margin and 18 px side margins; the
		// brand image and content area reuse the side margin so their edges line up.
		int buttonLayoutHeight = 44 * density / DisplayMetrics.DENSITY_MEDIUM;
		int buttonLayoutInternalMargin = 10 * density / DisplayMetrics.DENSITY_MEDIUM;
		int buttonLayoutExternalMargin = 18 * density / DisplayMetrics.DENSITY_MEDIUM;

		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, buttonLayoutHeight);
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.leftMargin = buttonLayoutExternalMargin;
		params.rightMargin = buttonLayoutExternalMargin;
		params.bottomMargin = buttonLayoutInternalMargin;
		addView(buttonLayout, params);

		
		brandView = new ImageView(context);
		brandView.setImageDrawable(brandDrawable);
		brandView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		int brandViewHeight = 24 * density / DisplayMetrics.DENSITY_MEDIUM;
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, brandViewHeight);
		// Pinned to the right edge, directly above the button row.
		params.addRule(RelativeLayout.ABOVE, 2);
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin = buttonLayoutExternalMargin;
		params.leftMargin = buttonLayoutExternalMargin;
		addView(brandView, params);
		

		contentLayout = new RelativeLayout(context);
		// The content area has a fixed 100 dp height, e.g. 150 px at 240 dpi, and every layout
		// swapped into it must fit there.
		int height = 100 * density / DisplayMetrics.DENSITY_MEDIUM;
		int margin = 8 * density / DisplayMetrics.DENSITY_MEDIUM;
		params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, height);
		params.addRule(RelativeLayout.BELOW, titleView.getId());
		params.leftMargin = buttonLayoutExternalMargin;
		params.rightMargin = buttonLayoutExternalMargin;
		params.topMargin = margin;
		addView(contentLayout, params);

		// Attached before the first prepareView, so even the first click dispatches on
		// authorization and player state.
		bindPlayButton();
		
		cancelButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Only closes the dialog; this handler does not touch the player.
				dialog.dismiss();
			}
		});
	
		Log.v("JTTtsPlayerView", "JTTtsPlayerView construct");
	}	

	/**
	 * Forwards to the player when one exists; before the first initPlayer it does nothing, and
	 * resume below behaves the same way.
	 */
	public final void pause() {
		if (ttsPlayer != null) {
			ttsPlayer.pause();
		}
	}
	
	public final void resume() {
		if (ttsPlayer != null) {
			ttsPlayer.resume();
		}
	}

	@Override
	public final void releaseView() {
		// Set before anything else so a running AuthCheckTask stops instead of posting a result
		// for a released view.
		released = true;
		
		if (authorized) {
			if (ttsPlayer != null) {
				// State 0 means uninitialized, so a player that never initialized is not released.
				if (ttsPlayer.getPlayerState() != 0) {
					ttsPlayer.release();
				}
			}
		}

		if (loadingView != null) {
			// Stops the spinner that prepareView or showLoadingSpinner may have left running.
			loadingView.stopSpin();
		}
	}

	@Override
	public final void pauseView() {
		if (authorized) {
			// Stops only when the player reports it can; a missing or unstoppable player is only
			// logged, and nothing happens at all before authorization.
			if (ttsPlayer != null && ttsPlayer.canStop()) {
				Log.i("JTTtsPlayerView", "TTS player stop");
				ttsPlayer.stop();
			} else {
				if (ttsPlayer == null) {
					Log.w("JTTtsPlayerView", "tts player is null");
				}
				if (ttsPlayer != null && !ttsPlayer.canStop()) {
					Log.w("JTTtsPlayerView", "tts player can`t stop");
				}
			}
		}
	}
	
	@Override
	public final void prepareView() {
		released = false;

		if (authorized) {
			// 初始化
			initPlayer();
			return;
		} else {
			// 授权模块初始化
			int nRet = HciCloudSys.hciInit(config, getContext());
			// Besides 0, codes 101 and 501 are accepted; showError's table describes them as the
			// authorization and synthesis modules already being initialized.
			if (nRet == 0
				|| nRet == 101
				|| nRet == 501) {

				// The check reports back through handler with AuthSuccessTask or AuthErrorTask,
				// and both re-enable the button that is disabled just below.
				new Thread(new AuthCheckTask(this)).start();
				
				playButton.setText("正在初始化");
				playButton.setEnabled(false);

				Context context = getContext();
				noSound = false;
				// The spinner fills the content area while the check runs; noSound is cleared
				// because playback has not begun.
				contentLayout.removeAllViews();

				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
				params.addRule(RelativeLayout.CENTER_VERTICAL);
				params.addRule(RelativeLayout.CENTER_HORIZONTAL);
				loadingView = new LoadingView(context);
				loadingView.stopSpin();
				loadingView.startSpin();
				contentLayout.addView(loadingView, params);

				
			} else {
				// Posted to handler like the other result tasks; it shows the initialization error
				// and offers re-initialization through the play button.
				PlayerTask task = new PlayerTask() {

					@Override
					public void run() {
						int errorCode = getErrorCode();
						showError(errorCode, "授权模块初始化失败");
						playButton.setEnabled(true);
						playButton.setText("重新初始化");
					}};
					
				task.setErrorCode(nRet);
				handler.post(task);
				return;
			}
		}
	}

	/**
	 * Locks the same monitor as AuthSuccessTask, so a start request and the post-auth auto-play
	 * are not interleaved. A missing player is created first. Only state 1 (ready) starts
	 * playback; while playing or paused this does nothing.
	 */
	@Override
	public final void startView() {
		if (authorized) {
			synchronized (this) {
				if (ttsPlayer == null) {
					initPlayer();
				}
				if (ttsPlayer.getPlayerState() == 1) {
					// 播放文本
					playText();
				}
			}
		}
	}
	
	protected final void setListener(JTTtsPlayerDialogListener listener) {
		this.listener = listener;
	}
	
	/**
	 * Read on every initPlayer call and passed to TTSPlayer.init.
	 */
	protected final void setInitParams(String initParams) {
		this.initParams = initParams;
	}

	/**
	 * Read at callback time by PlayerListener, so changing it during playback changes how later
	 * progress offsets are sliced.
	 */
	protected final void setText(String text) {
		this.text = text;
	}

	protected final void setVoice(String voice) {
		this.voice = voice;
	}
	
	/**
	 * Carries a player event, error code, text span and text from a callback to the handler's
	 * thread. It is a non-static inner class, so subclasses in other files pass the owning view
	 * with view.super().
	 */
	abstract class PlayerTask implements Runnable {
		private TTSCommonPlayer.PlayerEvent event;
		private int errorCode;
		private int start;
		private int end;
		private String text;
		
		public final TTSCommonPlayer.PlayerEvent getEvent() {
			return event;
		}
		
		public final void setEvent(TTSCommonPlayer.PlayerEvent playerEvent) {
			this.event = playerEvent;
		}

		public final int getErrorCode() {
			return errorCode;
		}

		public final void setErrorCode(int errorCode) {
			this.errorCode = errorCode;
		}

		public final int getStart() {
			return start;
		}

		public final void setStart(int start) {
			this.start = start;
		}

		public final int getEnd() {
			return end;
		}

		public final void setEnd(int end) {
			this.end = end;
		}

		public final String getText() {
			return text;
		}

		public final void setText(String text) {
			this.text = text;
		}
	}
	
	/**
	 * Replaces ttsPlayer with a new player on each call and checks that it reached ready state 1;
	 * otherwise it shows a failure message and offers re-initialization.
	 */
	final void initPlayer() {
		ttsPlayer = new TTSPlayer();
		ttsPlayer.init(initParams, new PlayerListener(this));
		
		if (ttsPlayer.getPlayerState() != 1) {
			// Drops every runnable still queued on handler, so queued player events cannot later
			// rebuild the content area over the failure message.
			handler.removeCallbacksAndMessages(null);
			showMessage("初始化失败了！");
			playButton.setEnabled(true);
			playButton.setText("重新初始化");
		} else {
			playButton.setEnabled(true);
			playButton.setText("播放");
		}
	}
	
	/**
	 * Expects ttsPlayer to be set; each caller reaches it right after initPlayer or after checking
	 * the player's state.
	 */
	final void playText() {
		ttsPlayer.play(text, voice);
	}

	/**
	 * Replaces the content area with a row holding a 60 dp error icon and a message text, e.g. a
	 * 120 px icon with 16 px padding at 320 dpi. It reassigns errorIcon and messageView, which
	 * showMessage and showError fill right after.
	 */
	private void initMessageLayout(Context context) {
		contentLayout.removeAllViews();
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		final int density = metric.densityDpi;

		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams params;
		int padding = 8 * density / DisplayMetrics.DENSITY_MEDIUM;
		int imageSize = 60 * density / DisplayMetrics.DENSITY_MEDIUM;
		params = new LinearLayout.LayoutParams(imageSize, imageSize);
		params.topMargin = padding;
		params.leftMargin = padding;
		params.rightMargin = padding;

		errorIcon = new ImageView(context);
		errorIcon.setId(4);
		errorIcon.setBackgroundDrawable(errorDrawable);
		errorIcon.setScaleType(ImageView.ScaleType.CENTER);
		
		errorIcon.setPadding(padding, padding, padding, padding);
		layout.addView(errorIcon, params);

		params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		int rightMargin = 5 * density / DisplayMetrics.DENSITY_MEDIUM;
		params.rightMargin = rightMargin;
		messageView = new TextView(context);
		messageView.setId(5);
		messageView.setGravity(Gravity.CENTER_VERTICAL);
		messageView.setTextColor(Color.BLACK);
		messageView.setTextSize(15);
		layout.addView(messageView, params);

		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
		layoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

		contentLayout.addView(layout, layoutParams);
	}

	final void showMessage(String msg) {
		initMessageLayout(getContext());
		msg = "\n" + msg;
		messageView.setText(msg);
		// The button label is recomputed from the current state each time a message replaces the
		// content.
		updateButton();
		bindPlayButton();
	}
	
	/**
	 * Shows the re-initialize label while unauthorized, without a player or in state 0; any other
	 * state, including playing or paused, shows the play label, and the button is enabled in every
	 * case.
	 */
	final void updateButton() {
		if (!authorized) {
			playButton.setEnabled(true);
			playButton.setText("重新初始化");
			return;
		}

		if (ttsPlayer == null) {
			playButton.setEnabled(true);
			playButton.setText("重新初始化");
			return;
		}

		if (ttsPlayer.getPlayerState() == 0) {
			// 初始化失败，需要重新初始化
			playButton.setEnabled(true);
			playButton.setText("重新初始化");
		} else {
			// 初始化成功，播放按钮可操作
			playButton.setEnabled(true);
			playButton.setText("播放");
		}
	}

	final void bindPlayButton() {
		// Replaces any earlier listener. Each click reads the state at that moment: unauthorized
		// reruns prepareView, no player or state 0 builds a player, 1 plays, 2 pauses, 3 resumes,
		// and any other state does nothing.
		playButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!authorized) {
					// 未授权则先进行初始化
					prepareView();
					return;
				}

				if (ttsPlayer == null) {
					// 未初始化则先进行初始化
					initPlayer();
					return;
				}

				// 播放器状态：0 未初始化，1 就绪，2 播放中，3 已暂停
				if (ttsPlayer.getPlayerState() == 0) {
					// 初始化失败需要重新初始化
					initPlayer();
					return;
				}

				if (ttsPlayer.getPlayerState() == 1) {
					playText();
					return;
				}

				if (ttsPlayer.getPlayerState() == 2) {
					ttsPlayer.pause();
					return;
				}

				if (ttsPlayer.getPlayerState() == 3) {
					ttsPlayer.resume();
					return;
				}
			}
		});
	}

	/**
	 * Rebuilds the message layout and writes two lines: the error code, then msg and a comma
	 * followed by the reason for that code. For example, showError(9, msg) ends with the case 9
	 * text, while an unknown code leaves the line ending at the comma.
	 */
	final void showError(int errCode, String msg) {
		initMessageLayout(getContext());
		StringBuffer sb = new StringBuffer();
		sb.append("错误代码：" + errCode + "\n");
		sb.append("错误原因：");
		sb.append(msg);
		sb.append("，");
		// Code 11 gets its fixed server-failure text here, before the lookup table is consulted.
		if (errCode == 11) {
			sb.append("服务器返回合成失败！");
		} else {
			StringBuffer reason = new StringBuffer();
			switch (errCode) {
			case 1:
				reason.append("函数的传入参数错误");
				break;
			case 2:
				reason.append("申请内存失败");
				break;
			case 3:
				reason.append("配置串参数错误");
				break;
			case 4:
				reason.append("缺少必需的capKey配置项");
				break;
			case 5:
				reason.append("capKey配置项与当前引擎不匹配");
				break;
			case 6:
				reason.append("缺少必需的dataPath配置项");
				break;
			case 7:
				reason.append("配置项不支持");
				break;
			case 8:
				reason.append("连接服务器失败，服务器无响应");
				break;
			case 9:
				reason.append("服务器访问超时");
				break;
			case 10:
				reason.append("服务器返回的数据格式不正确");
				break;
			case 11:
				reason.append("服务器返回操作失败");
				break;
			case 12:
				reason.append("没有找到指定的能力，请检查授权");
				break;
			case 13:
				reason.append("不是本地能力的capKey");
				break;
			case 14:
				reason.append("本地能力引擎缺失必要的库资源");
				break;
			case 15:
				reason.append("找不到对应的网络服务地址（可能是HCI能力服务地址，下载资源库地址等）");
				break;
			case 16:
				reason.append("无效的会话");
				break;
			case 17:
				reason.append("开启会话过多(目前每种HCI能力的最大会话数为256)");
				break;
			case 18:
				reason.append("还有会话没有停止");
				break;
			case 19:
				reason.append("启动日志错误, 可能是日志配置参数错误，路径不存在或者没有写权限等造成，如：SD卡已经被占用");
				break;
			case 20:
				reason.append("传入的数据量超过可处理的上限");
				break;
			case 21:
				reason.append("加载codec编码库失败");
				break;
			case 22:
				reason.append("暂不支持");
				break;
			case 100:
				reason.append("授权模块未初始化");
				break;
			case 101:
				reason.append("授权模块已经初始化");
				break;
			case 102:
				reason.append("缺少必需的authPath配置项");
				break;
			case 103:
				reason.append("缺少必需的cloudUrl配置项");
				break;
			case 104:
				reason.append("缺少必需的userId配置项");
				break;
			case 105:
				reason.append("缺少必需的password配置项");
				break;
			case 106:
				reason.append("缺少必需的platformId配置项");
				break;
			case 107:
				reason.append("缺少必需的developerId配置项");
				break;
			case 108:
				reason.append("缺少必需的developerKey配置项");
				break;
			case 109:
				reason.append("缺少必需的appNo配置项");
				break;
			case 110:
				reason.append("读写用户信息文件错误");
				break;
			case 111:
				reason.append("读取授权文件错误");
				break;
			case 112:
				reason.append("服务器返回获取云端授权失败");
				break;
			case 113:
				reason.append("服务器返回注册用户失败");
				break;
			case 114:
				reason.append("仍然有能力在使用（尚未反初始化）");
				break;
			case 200:
				reason.append("语音识别模块没有初始化");
				break;
			case 201:
				reason.append("语音识别模块已经初始化");
				break;
			case 202:
				reason.append("进行结果确认，但没有可以确认任务");
				break;
			case 203:
				reason.append("错误的CheckFlag项，例如已经检测到端点仍然再发送数据，或尚未开启端点检测就发送flag为（CHECK_FLAG_END，CHECK_FLAG_PROGRESS）");
				break;
			case 204:
				reason.append("语法数据太大");
				break;
			case 206:
				reason.append("本地引擎初始化失败");
				break;
			case 207:
				reason.append("读取语法文件失败");
				break;
			case 208:
				reason.append("加载语法文件失败");
				break;
			case 209:
				reason.append("本地引擎识别失败");
				break;
			case 210:
				reason.append("语法ID无效");
				break;
			case 211:
				reason.append("实时识别时未检测到音频末端，继续等待数据");
				break;
			case 205:
				reason.append("本地引擎尚未初始化");
				break;
			case 300:
				reason.append("手写识别模块没有初始化");
				break;
			case 301:
				reason.append("手写识别模块已经初始化");
				break;
			case 302:
				reason.append("进行结果确认，但没有可以确认任务");
				break;
			case 303:
				reason.append("本地引擎初始化失败");
				break;
			case 304:
				reason.append("本地引擎操作（识别、获取拼音、获取联想结果）失败");
				break;
			case 305:
				reason.append("无上传数据");
				break;
			case 400:
				reason.append("图像识别模块没有初始化");
				break;
			case 401:
				reason.append("图像识别模块已经初始化");
				break;
			case 500:
				reason.append("语音合成模块没有初始化");
				break;
			case 501:
				reason.append("语音合成模块已经初始化");
				break;
			case 502:
				reason.append("会话正忙，例如在合成回调函数中又调用了合成");
				break;
			case 503:
				reason.append("本地引擎初始化失败");
				break;
			case 504:
				reason.append("本地引擎合成失败");
				break;
			default:
				break;
			}
			sb.append(reason.toString());
		}
		messageView.setText(sb.toString());
		updateButton();
		bindPlayButton();
	}

	/**
	 * Replaces the content with the layout inflated from asset d.xml and finds the span text and
	 * progress bar by tag; it also gives the bar the drawable from c.xml. Clearing noSound marks
	 * that a progress event has arrived. The view is added only after every step succeeds, so a
	 * parse or IO failure leaves the content area empty.
	 */
	final void showPlayerLayout(Context context) {
		noSound = false;
		contentLayout.removeAllViews();
		
		DisplayMetrics metric = getContext().getResources().getDisplayMetrics();
		final int density = metric.densityDpi;

		View view = null;
		try {
			XmlResourceParser xmlParser = context.getAssets().openXmlResourceParser("assets/velvalia_cloud_sdk_skin_tts/d.xml");
			LayoutInflater inflater = LayoutInflater.from(context);
			view = inflater.inflate(xmlParser, null);
			xmlParser.close();
			// Reassigned on each call, so ProgressTask writes into the layout that was just added.
			playOrStopView = view.findViewWithTag("PlayOrStop");
			progressBar = view.findViewWithTag("Progress");
			// 5 dp of padding, e.g. 10 px at 320 dpi.
			int padding = 5 * density / DisplayMetrics.DENSITY_MEDIUM;
			playOrStopView.setGravity(Gravity.CENTER);
			playOrStopView.setText("");
			playOrStopView.setTextColor(Color.BLACK);
			playOrStopView.setTextSize(15);
			playOrStopView.setPadding(padding, padding, padding, padding);
			
			xmlParser = context.getAssets().openXmlResourceParser("assets/velvalia_cloud_sdk_skin_tts/c.xml");
			Drawable drawable = Drawable.createFromXml(context.getResources(), xmlParser);
			xmlParser.close();
			progressBar.setProgressDrawable(drawable);

			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
			contentLayout.addView(view, params);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (XmlPullParserException e) {
			e.printStackTrace();
		}
	}

	final void showLoadingSpinner(Context context) {
		// Stays set until the first progress event calls showPlayerLayout; StateChangeTask checks
		// it when playback ends.
		noSound = true;
		contentLayout.removeAllViews();
		
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.CENTER_VERTICAL);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		loadingView = new LoadingView(context);
		loadingView.stopSpin();
		loadingView.startSpin();
		contentLayout.addView(loadingView, params);
	}

}
