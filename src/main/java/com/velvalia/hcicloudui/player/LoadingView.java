/*
 * Spinner view: it loads one image from the assets and draws it rotated about the view's centre,
 * stepping the angle by 30 degrees every 100 ms through a Handler message loop. startSpin resets
 * the frame and starts a new handler, each handled message advances frameIndex and redraws, and
 * stopSpin clears pending messages and detaches the handler.
 */
package com.velvalia.hcicloudui.player;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;
import java.io.InputStream;

final class LoadingView extends ImageView {

    private Bitmap bitmap;
    // 旋转的图片帧数
    private int frameCount;
    // 当前帧数
    private int frameIndex;
    // 是否正在旋转
    private boolean running;

    // View的宽高
    private int viewWidth, viewHeight;
    // 用于旋转动作的Handler
    private SpinHandler spinHandler;

    public LoadingView(Context context) {
        super(context);

        BitmapFactory.Options opt = new BitmapFactory.Options();
        // The image is treated as a 240 dpi asset and scaled to the device density, so on a 480
        // dpi screen a 48-pixel image decodes at 96 pixels.
        opt.inDensity = DisplayMetrics.DENSITY_HIGH;
        opt.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        try {
            InputStream is = context.getAssets().open("velvalia_cloud_sdk_skin_tts/loading.png");
            bitmap = BitmapFactory.decodeStream(is, null, opt);
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onMeasure(int, int)
     */
    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The spec mode is ignored: the view takes exactly the size the parent offers.
        int measureWidth = View.MeasureSpec.getSize(widthMeasureSpec);
        int measureHeight = View.MeasureSpec.getSize(heightMeasureSpec);

        // 确定的宽高，通过ViewParent进行确定的
        setMeasuredDimension(measureWidth, measureHeight);
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onDraw(android.graphics.Canvas)
     */
    @Override
    protected final void onDraw(Canvas canvas) {
        // 获取当前的旋转的角度
        int rotation = frameIndex * 30;
        // 旋转点的坐标，需要旋转到View的中心点
        int px = viewWidth / 2;
        int py = viewHeight / 2;
        // Centres the bitmap on the pivot: in a 200 by 200 view with a 64-pixel image, px is 100
        // and ax is 68.
        int ax = px - bitmap.getWidth() / 2;
        int ay = py - bitmap.getHeight() / 2;
        // 以中点为中心点，旋转画布，然后绘制图片
        canvas.save();
        canvas.rotate(rotation, px, py);
        canvas.drawBitmap(bitmap, ax, ay, null);
        canvas.restore();
    }

    /*
     * (non-Javadoc)
     * @see android.view.View#onSizeChanged(int, int, int, int)
     */
    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
    }

    // 开始旋转
    public final void startSpin() {
        // A spin already running is stopped first, so only one tick chain goes on.
        stopSpin();
        // 旋转一周共12帧
        frameCount = 12;
        running = true;
        frameIndex = 0;
        // The default Handler constructor binds to the calling thread's looper, so startSpin must
        // be called from a thread that has one, normally the UI thread.
        spinHandler = new SpinHandler(this);
        // The first tick runs at once; each later one is scheduled 100 ms after the last, so 12
        // frames make one turn about every 1.2 seconds.
        spinHandler.sendEmptyMessage(2);
    }

    // 停止旋转
    public final void stopSpin() {
        if (running) {
            running = false;
            // Removing the pending tick ends the chain; frameIndex is not reset, so the final
            // redraw keeps the last angle.
            spinHandler.removeMessages(2);
            spinHandler.detach();
            invalidate();
        }
    }

    private final class SpinHandler extends Handler {

        private LoadingView owner;

        public SpinHandler(LoadingView view) {
            owner = view;
        }

        public final void detach() {
            owner = null;
        }

        /*
         * (non-Javadoc)
         * @see android.os.Handler#handleMessage(android.os.Message)
         */
        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 2:
                    if (owner.running) {
                        owner.frameIndex++;
                        // With frameCount at 12, indices run 0 to 11 and the angle wraps from 330
                        // back to 0 degrees.
                        if (owner.frameIndex >= owner.frameCount) {
                            owner.frameIndex = 0;
                        }
                        owner.invalidate();
                        // 循环延时100ms
                        owner.spinHandler.sendEmptyMessageDelayed(2, 100);
                    }
                    return;
                default:
                    super.handleMessage(msg);
                    return;
            }
        }
    }
}
