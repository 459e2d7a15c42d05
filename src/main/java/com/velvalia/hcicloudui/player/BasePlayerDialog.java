/*
 * Hosts a CommonView in a borderless, transparent, centered dialog and ties the view's lifecycle
 * to the dialog's. setContentView stores the view and sizes the window from the display. show()
 * runs prepareView then startView only when the dialog is not yet showing, while dismiss() and
 * cancelling run pauseView then releaseView. The stored view is shared by show, dismiss and the
 * cancel listener, so setContentView must be called before any of them.
 */
package com.velvalia.hcicloudui.player;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

class BasePlayerDialog extends Dialog {

    private static final String LOG_TAG = BasePlayerDialog.class.getSimpleName();

    private CommonView contentView;

    protected BasePlayerDialog(Context context) {
        // The true flag makes the dialog cancelable; the null listener is replaced just below by
        // one that pauses and releases the content view.
        super(context, true, (OnCancelListener) null);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        setOnCancelListener(new OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                contentView.pauseView();
                contentView.releaseView();
            }
        });
    }

    /**
     * 需要将自己定义的view在该方法中进行传入显示
     * 
     * @param view 需要显示的view
     */
    public void setContentView(CommonView view) {
        this.contentView = view;
        super.setContentView(view);

        // 重新设置Dialog窗口的大小
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        int screenWidth = dm.widthPixels;
        int screenDensityDpi = dm.densityDpi;
        Configuration config = getContext().getResources().getConfiguration();

        // 横屏的时候，使用屏幕高度作为宽度的计算基准
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape heightPixels is the shorter side, so the width stays based on the same
            // edge as in portrait.
            screenWidth = dm.heightPixels;
        }

        // 按照屏幕的大小设置窗体大小
        // 高度为226dp：dp * densityDpi / 160 = pixel
        Window window = getWindow();
        WindowManager.LayoutParams attri = window.getAttributes();
        window.setGravity(Gravity.CENTER);
        attri.width = screenWidth * 3 / 4;
        // Converts 226dp to pixels: at 480 dpi, 10 * 226 * 480 / 1600 = 678, while a 1080-pixel
        // base width gives 1080 * 3 / 4 = 810.
        attri.height = 10 * 226 * screenDensityDpi / 1600;
        window.setAttributes(attri);
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#dismiss()
     */
    @Override
    public void dismiss() {
        // Only a showing dialog pauses and releases its view, so a repeated dismiss call does not
        // release it again.
        if (isShowing()) {
            contentView.pauseView();
            contentView.releaseView();
        }
        super.dismiss();
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#onCreate(android.os.Bundle)
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /* (non-Javadoc)
     * @see android.app.Dialog#show()
     */
    @Override
    public void show() {
        if (!isShowing()) {
            contentView.prepareView();
            contentView.startView();
        }
        super.show();
    }
}
