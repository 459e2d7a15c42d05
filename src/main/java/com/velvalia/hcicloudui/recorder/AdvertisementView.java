/*
 * Draws an advertisement over a hosted child view: a logo with one text line beside it near the
 * top, and a second line centred near the bottom. Content comes from an Advertisement that the
 * constructor loads once. A Handler reloads it every 30 seconds between start() and stop(), and
 * each reload invalidates the view so dispatchDraw paints the newest image and text. Sizes are
 * kept in dp and converted to pixels with Utils.dip2px on every draw.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;

final class AdvertisementView extends FrameLayout {
    private Advertisement advertisement;
    private boolean started = false;
    /**
     * Layout sizes are in dp; textColor is ARGB and fully opaque.
     */
    private int logoWidth = 24;
    private int logoHeight = 24;
    private int logoTop = 15;
    private int bottomMargin = 60;
    private int spacing = 0;
    private int baselineOffset = 1;
    private int textSize = 14;
    private int textColor = 0xFF8E8A95;
    /**
     * Each message reloads the advertisement and posts the next what-1 message, so the refresh
     * repeats until stop() removes the pending one.
     */
    private Handler refreshHandler = new Handler() {
        @Override
        public final void handleMessage(Message msg) {
            loadLogo();
            refreshHandler.sendEmptyMessageDelayed(1, 30000);
        }
    };

    public AdvertisementView(Context context) {
        super(context);
        advertisement = new Advertisement();
        // Loading here gives dispatchDraw an image and text before the first timed refresh.
        loadLogo();
    }

    public final void addContent(View view) {
        addView(view);
    }

    public final void start() {
        // Prevents a second refresh chain. stop() clears started, so a later start() queues the
        // refresh again.
        if (!started) {
            refreshHandler.sendEmptyMessageDelayed(1, 30000);
            started = true;
        }
    }

    public final void stop() {
        if (refreshHandler != null) {
            refreshHandler.removeMessages(1);
        }
        // Clearing the flag lets a later start() queue the refresh again.
        started = false;
    }

    protected final void dispatchDraw(Canvas canvas) {
        // Children are drawn first so the advertisement appears on top of them.
        super.dispatchDraw(canvas);
        int height = getHeight();
        int width = getWidth();
        int logoWidth = Utils.dip2px(getContext(), this.logoWidth);
        int logoHeight = Utils.dip2px(getContext(), this.logoHeight);
        int textSize = Utils.dip2px(getContext(), this.textSize);
        int logoTop = Utils.dip2px(getContext(), this.logoTop);
        int bottomMargin = Utils.dip2px(getContext(), this.bottomMargin);
        int spacing = Utils.dip2px(getContext(), this.spacing);
        int baselineOffset = Utils.dip2px(getContext(), this.baselineOffset);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(textSize);
        paint.setColor(this.textColor);
        int firstMessageWidth = (int) paint.measureText(this.advertisement.getFirstMessage());
        int secondMessageWidth = (int) paint.measureText(this.advertisement.getSecondMessage());
        // Centres the group of logo, a gap one textSize wide, and the first line. For example,
        // width 1080, logo 72, text 42, message 300, spacing 0 gives (1080-72-42-300)/2 = 333.
        int startLeft = (width - logoWidth - textSize - firstMessageWidth - spacing) / 2;    // 图片起始L位置
        int startTop = logoTop; // 图片起始T位置
        int endLeft = startLeft + logoWidth;    // 图片结束R位置
        int endTop = startTop + logoHeight; // 图片结束B位置
        canvas.drawBitmap(this.advertisement.getImage(), //绘制图片
                new Rect(0, 0, this.advertisement.getImage().getWidth(), this.advertisement.getImage().getHeight()), //设置原始图片矩形框
                new Rect(startLeft, startTop, endLeft, endTop), // 设置目标图片矩形框
                null); //是否使用画笔
        startLeft = endLeft + textSize;// 绘制文字位置
        // Puts the text baseline near the logo's vertical middle plus half the text size. For
        // example, top 45, logo 72, text 42, offset 3 gives 45+57-3 = 99.
        startTop = startTop + (logoHeight + textSize) / 2 - baselineOffset;
        canvas.drawText(this.advertisement.getFirstMessage(), //打印文字
                startLeft, // 打印文字的左侧
                startTop, //打印文字左下角，注意textSize
                paint);
        startLeft = (width - secondMessageWidth - spacing) / 2; // 绘制文字位置
        // Places the bottom line's baseline above bottomMargin, shifted by half the difference
        // between logo and text height.
        startTop = height - bottomMargin - (logoHeight - textSize) / 2 - baselineOffset;
        canvas.drawText(this.advertisement.getSecondMessage(), //打印文字
                startLeft, //打印文字的左侧
                startTop, // 打印文字左下角，注意textSize
                paint);
    }

    /**
     * Supplies the grey logo resource and default strings; Advertisement uses them only until a
     * parse succeeds. The invalidate triggers a redraw with the result.
     */
    private void loadLogo() {
        Bitmap bitmap = BitmapFactory.decodeResource(getResources(),
                Utils.getDrawableIdByName(getContext(), "hcicloud_asr_logo_gray"));
        advertisement.load(bitmap, "星河智能 源自清华 服务全球", "语音识别技术由星河提供", getContext());
        invalidate();
    }
}
