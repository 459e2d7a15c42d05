/*
 * Shows a CommonView wrapped in an AdvertisementView inside a title-less dialog with a transparent
 * background, sized from the screen, and ties the content's lifecycle to the dialog's. setContent
 * must run before start, show, dismiss or destroy, because each of them uses the two view fields
 * it sets. start shows the dialog and, only once it is showing, runs init and start on the content
 * and starts the container.
 */
package com.velvalia.hcicloudui.recorder;

import android.app.Dialog;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

class RecorderDialog extends Dialog{
	private CommonView contentView;
	private AdvertisementView containerView;

	protected RecorderDialog(Context context){
		super(context, true, (OnCancelListener) null);
		CloudLog.i("JTAsrRecorderDialog", "commonDialog constructor invoke");
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}
	
	protected final void setContent(CommonView commonView)
	{
		this.contentView = commonView;
		this.containerView = new AdvertisementView(getContext());
		this.containerView.addContent(commonView);
		super.setContentView(this.containerView);
		Context context = getContext();
		DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
		int width = displayMetrics.widthPixels;
		int densityDpi = displayMetrics.densityDpi;
		if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)//横屏，将原有的最大值变成最小值
		{
			width = displayMetrics.heightPixels;
		}
		Window window = getWindow();
		WindowManager.LayoutParams layoutParams = window.getAttributes();
		window.setGravity(Gravity.CENTER);//居中
		// Shifting left by 2 multiplies by 4 before the integer division, so a 1080-pixel side
		// gives 4320 / 5 = 864 pixels.
		layoutParams.width = (width << 2) / 5;//屏幕宽度的4/5
		// Converts 235 dp to pixels: at 480 dpi this is 480 * 235 / 160 = 705.
		layoutParams.height = densityDpi * 235 / DisplayMetrics.DENSITY_MEDIUM;
		window.setAttributes(layoutParams);
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
	}
	
	public void start(){
		super.show();
		if (isShowing())
		{
			this.contentView.init();
			this.contentView.start();
			this.containerView.start();
		}
	}
	
	public void destroy(){
		if (isShowing())
		{
			// Calls the superclass dismiss directly, so the overridden dismiss below and its
			// contentView.dismiss are skipped. The content is torn down by destroy instead, even
			// when the dialog was not showing.
			super.dismiss();
		}
		this.contentView.destroy();
		this.containerView.stop();
	}

	@Override
	@Deprecated
	public void dismiss(){
		super.dismiss();
		this.contentView.dismiss();
	}
	
	@Override
	@Deprecated
	public void show(){
		super.show();
		if (isShowing())
		{
			this.contentView.init();
			this.contentView.start();
		}
	}
}
