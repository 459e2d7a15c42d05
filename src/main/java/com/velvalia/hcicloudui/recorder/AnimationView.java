/*
 * Draws a microphone tray and, on top of it, either a level-driven recording image or a rotating
 * loading ring, all timed by one Handler. Asset bitmaps are decoded in the constructor, and
 * onSizeChanged computes offsets that centre each bitmap in the view. In mode 0, setLevel picks
 * one of eight recording frames and marks speaking; after about 600 ms without a level, a random
 * wave frame is shown instead. In modes 1 and 2, startRecording runs a 100 ms loop that turns the
 * loading image 30 degrees per step until stopRecording.
 */
package com.velvalia.hcicloudui.recorder;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.widget.ImageView;

import com.velvalia.hcicloudsdk.common.utils.CloudLog;

import java.io.IOException;
import java.io.InputStream;
import java.util.Random;

final class AnimationView extends ImageView {
    private static String TAG = "AnimationView";

    private Bitmap loadingBitmap;
    private Bitmap trayBitmap;
    /**
     * Indexed by waveIndex (0 to 1) and recordingIndex (0 to 7).
     */
    private Bitmap[] waveBitmaps = new Bitmap[2];
    private Bitmap[] recordingBitmaps = new Bitmap[8];

    private Random random = new Random();
    private boolean running;
    private int frameCount;
    private int viewWidth;
    private int viewHeight;
    private int recordingIndex;
    private int waveIndex = 0;
    private int trayX;
    private int trayY;
    private int loadingX;
    private int loadingY;
    private int recordingX;
    private int recordingY;
    private int frame;
    private boolean speaking = false;
    private int silentTicks;
    /**
     * 0 shows level frames, 1 and 2 show the spinner; any other value draws only the tray.
     */
    private int mode = 2;

    public final void setMode(int mode) {
        this.mode = mode;
    }

    public final void setLevel(int level) {
        // Levels of 1 or below change nothing. Higher values clamp to 7, so 12 selects frame 7 and
        // 5 selects frame 5.
        if (level > 1) {
            // Message 3 marks speaking and restarts the silence timer, whatever the current mode.
            handler.sendEmptyMessage(3);
            if (level > 7) {
                recordingIndex = 7;
            } else if (level < 0) {
                recordingIndex = 0;
            } else {
                recordingIndex = level;
            }
        }
    }

    /**
     * Message codes: 0 silence tick, 1 wave refresh, 2 rotation step, 3 level received.
     */
    private AnimationHandler handler = new AnimationHandler(this);

    private final class AnimationHandler extends Handler {
        private AnimationView owner;

        public AnimationHandler(AnimationView owner) {
            this.owner = owner;
        }

        @Override
        public final void handleMessage(Message msg) {
            switch (msg.what) {
                case 0:
                    // Ticks every 200 ms, so three ticks with no new level (about 600 ms) clear
                    // speaking. The tick keeps reposting itself until removed.
                    silentTicks++;
                    if (silentTicks == 3) {
                        silentTicks = 0;
                        speaking = false;
                    }
                    owner.handler.sendEmptyMessageDelayed(0, 200);
                    break;
                case 1:
                    pickWaveFrame();
                    break;
                case 2:
                    if (running) {
                        frame++;
                        // frame runs from 0 to frameCount inclusive. With frameCount 12 that is 13
                        // steps, whose angles run from 0 to 360 degrees.
                        if (frame > frameCount) {
                            frame = 0;
                        }
                        owner.invalidate();
                        owner.handler.sendEmptyMessageDelayed(2, 100);
                    }
                    break;
                case 3:
                    // Dropping any pending tick before posting a new one keeps a single tick chain
                    // alive.
                    removeMessages(0);
                    speaking = true;
                    silentTicks = 0;
                    owner.handler.sendEmptyMessageDelayed(0, 200);
                    owner.invalidate();
                    break;
            }
            super.handleMessage(msg);
        }
    }

    public AnimationView(Context context) {
        super(context);
        loadBitmaps(context);
    }

    private void loadBitmaps(Context context) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // Loading and tray assets are scaled from 320 dpi to the device density; for example, a
        // 240 dpi screen draws them at 0.75 size. Wave and recording frames are decoded without
        // these options.
        options.inDensity = DisplayMetrics.DENSITY_XHIGH;
        options.inTargetDensity = context.getResources().getDisplayMetrics().densityDpi;
        try {
            String imgPath = "velvalia_cloud_sdk_skin_asr";
            AssetManager assetManager = context.getAssets();
            // If any asset fails to open, the IOException ends the sequence and the bitmaps not
            // yet loaded stay null.
            InputStream inputStream = assetManager.open(imgPath + "/loading.png");
            loadingBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            inputStream = assetManager.open(imgPath + "/micphone_tray.png");
            trayBitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            for (int i = 1; i < 3; i++) {
                inputStream = assetManager.open(imgPath + "/wave" + i + ".png");
                waveBitmaps[i - 1] = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
            for (int i = 0; i < 8; i++) {
                inputStream = assetManager.open(imgPath + "/recording" + (i + 1) + ".png");
                recordingBitmaps[i] = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public final void refreshWave() {
        // pickWaveFrame posts itself again, so this starts a repeating 100 ms wave flicker.
        pickWaveFrame();
    }

    public final void stopHandler() {
        handler.removeMessages(0);
        handler.removeMessages(2);
        handler.removeMessages(3);
        handler.removeMessages(1);
        speaking = false;
    }

    @Override
    protected final void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the measure-spec sizes as given, whatever their mode and whatever the drawable's
        // size.
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected final void onDraw(Canvas canvas) {
        // Rounded view centre, used as the rotation pivot.
        int centerX = (int) (viewWidth / 2.0 + 0.5);
        int centerY = (int) (viewHeight / 2.0 + 0.5);
        canvas.drawBitmap(trayBitmap, trayX, trayY, null);
        if (mode == 0) {
            if (speaking) {
                canvas.drawBitmap(recordingBitmaps[recordingIndex], recordingX, recordingY, null);
            } else {
                canvas.drawBitmap(waveBitmaps[waveIndex], recordingX, recordingY, null);
            }
        } else if (mode == 1 || mode == 2) {
            // Each step adds 30 degrees; frame 3 turns the ring 90 degrees.
            int angle = frame * 30;
            // save and restore keep the rotation from affecting the recording image drawn after
            // it.
            canvas.save();
            canvas.rotate(angle, centerX, centerY);
            canvas.drawBitmap(loadingBitmap, loadingX, loadingY, null);
            canvas.restore();
            canvas.drawBitmap(recordingBitmaps[0], recordingX, recordingY, null);
        }
    }

    @Override
    protected final void onSizeChanged(int w, int h, int oldw, int oldh) {
        viewWidth = w;
        viewHeight = h;
        double centerViewX = viewWidth / 2.0;
        double centerViewY = viewHeight / 2.0;
        double trayImageX = trayBitmap.getWidth() / 2.0;
        double trayImageY = trayBitmap.getHeight() / 2.0;
        // Adding 0.5 before truncating rounds the offset. For example, view 300 and tray 201 gives
        // 150-100.5+0.5 = 50.
        trayX = (int) (centerViewX - trayImageX + 0.5);
        trayY = (int) (centerViewY - trayImageY + 0.5);
        double loadingImageX = loadingBitmap.getWidth() / 2.0;
        double loadingImageY = loadingBitmap.getHeight() / 2.0;
        // The truncated values are used only in the log lines.
        int size1Left = (int) (centerViewX - loadingImageX);
        int size1Top = (int) (centerViewY - loadingImageY);
        loadingX = (int) (centerViewX - loadingImageX + 0.5);
        loadingY = (int) (centerViewY - loadingImageY + 0.5);
        CloudLog.i(TAG, "size1 : w " + size1Left + " h " + size1Top);
        CloudLog.i(TAG, "size1~~~ : w " + loadingX + " h " + loadingY);
        double recordingImageX = recordingBitmaps[0].getWidth() / 2.0;
        double recordingImageY = recordingBitmaps[0].getHeight() / 2.0;
        int size2Left = (int) (centerViewX - recordingImageX);
        int size2Top = (int) (centerViewY - recordingImageY);
        recordingX = (int) (centerViewX - recordingImageX + 0.5);
        recordingY = (int) (centerViewY - recordingImageY + 0.5);
        CloudLog.i(TAG, "size2 : w " + size2Left + " h " + size2Top);
        CloudLog.i(TAG, "size2~~~ : w " + recordingX + " h " + recordingY);
    }

    public final void startRecording() {
        frameCount = 12;
        running = true;
        frame = 0;
        // Removing any pending step first keeps repeated calls to a single rotation loop.
        handler.removeMessages(2);
        handler.sendEmptyMessageDelayed(2, 100);
    }

    public final void stopRecording() {
        // The guard makes repeated calls harmless; clearing running also makes any step already
        // queued stop without reposting.
        if (running) {
            running = false;
            handler.removeMessages(2);
            invalidate();
        }
    }

    private void pickWaveFrame() {
        // Picks frame 0 or 1 at random, then schedules the next pick in 100 ms.
        waveIndex = random.nextInt(2);
        invalidate();
        handler.sendEmptyMessageDelayed(1, 100);
    }
}
