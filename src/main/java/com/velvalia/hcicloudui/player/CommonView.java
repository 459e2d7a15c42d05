/*
 * Base layout for player views: it paints a background image from the assets and declares four
 * lifecycle steps that the dialog drives, prepareView and startView on show, pauseView and
 * releaseView on dismiss or cancel. Subclasses supply those steps. createStateDrawable is a static
 * helper that builds a button background whose image follows the button's pressed, focused and
 * enabled states.
 */
package com.velvalia.hcicloudui.player;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.widget.RelativeLayout;

import java.io.IOException;
import java.io.InputStream;

abstract class CommonView extends RelativeLayout {

    public CommonView(Context context) {
        super(context);
        initBackground(context);
    }

    private void initBackground(Context context) {
        InputStream dialogIS;
        // If the asset cannot be opened, the error is only printed and the layout keeps its
        // default background.
        try {
            dialogIS = context.getAssets().open("velvalia_cloud_sdk_skin_tts/dialog_bg.png");
            super.setBackgroundDrawable(Drawable.createFromStream(dialogIS, null));
            dialogIS.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 创建按钮背景图
     *
     * @param normalEnableImgPath    按钮有效及默认状态下的图片
     * @param pressedEnableImgPath   按钮有效，被按下时的图片
     * @param focusedEnableImgPath   按钮有效，有焦点时的图片
     * @param windowFocusedImgPath   窗体有焦点时的图片
     * @return 返回按钮的背景图
     */
    public static StateListDrawable createStateDrawable(Context context, String normalEnableImgPath, String pressedEnableImgPath,
            String focusedEnableImgPath, String windowFocusedImgPath) {
        InputStream normalEnableIs, pressedEnableIs, focusedEnableIs, windowFocusedIs;
        StateListDrawable bg = new StateListDrawable();
        // All four images are read before any state is added, so an IOException on any of them
        // returns a StateListDrawable with no states at all.
        try {
            AssetManager am = context.getAssets();
            normalEnableIs = am.open(normalEnableImgPath);
            Drawable normalEnableDrawable = Drawable.createFromStream(normalEnableIs, null);
            normalEnableIs.close();
            pressedEnableIs = am.open(pressedEnableImgPath);
            Drawable pressedEnableDrawable = Drawable.createFromStream(pressedEnableIs, null);
            pressedEnableIs.close();
            focusedEnableIs = am.open(focusedEnableImgPath);
            Drawable focusedEnableDrawable = Drawable.createFromStream(focusedEnableIs, null);
            focusedEnableIs.close();
            windowFocusedIs = am.open(windowFocusedImgPath);
            Drawable windowFocusedDrawable = Drawable.createFromStream(windowFocusedIs, null);
            windowFocusedIs.close();
            // A StateListDrawable uses the first entry whose states all match, so more specific
            // sets come first: an enabled, focused, unpressed button skips this entry and gets the
            // focused image, while an enabled button with neither state falls through to the third
            // entry.
            bg.addState(new int[] { android.R.attr.state_pressed,
                    android.R.attr.state_enabled }, pressedEnableDrawable);  // 按钮有效，被按下时的图片
            bg.addState(new int[] { android.R.attr.state_enabled,
                    android.R.attr.state_focused }, focusedEnableDrawable);  // 按钮有效，有焦点时的图片
            bg.addState(new int[] { android.R.attr.state_enabled },
                    normalEnableDrawable);  // 按钮有效时的图片
            bg.addState(new int[] { android.R.attr.state_focused },
                    focusedEnableDrawable);   // 按钮有焦点时的图片
            bg.addState(new int[] { android.R.attr.state_window_focused },
                    windowFocusedDrawable);   // 窗体有焦点时的图片
            // The empty state set matches any state, so it must stay last as the fallback; placed
            // earlier it would hide every entry after it.
            bg.addState(new int[0], normalEnableDrawable);    // 默认状态的图片
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bg;
    }

    // 准备view，在view可以显示之前进行初始化
    public abstract void prepareView();

    // 开始显示view
    public abstract void startView();

    // 暂停view的显示
    public abstract void pauseView();

    // 释放view相关的资源
    public abstract void releaseView();
}
