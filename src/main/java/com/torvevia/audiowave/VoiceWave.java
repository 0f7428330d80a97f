/*
 * Draws a row of 35 vertical lines whose heights follow a decibel level and pulse through a short
 * animation. setDecibel stores the level, rebuilds the bar list through updateBars and schedules a
 * redraw. onDraw then draws each bar centered in the view and advances a three-flag state machine
 * by one step per drawn frame.
 */
package com.torvevia.audiowave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.View;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VoiceWave extends View {


    /**
     * 音频波动柱子的集合
     */
    public List<WaveBar> bars = new ArrayList<>();

    /**
     * 波动柱的画笔
     */
    public Paint paint;

    /**
     * 波动柱放大比率
     */
    public float scale = 1f;

    /**
     * Animation stage shared across frames. onDraw moves bars through base, one third, two thirds,
     * peak, two thirds, one third and back to base, one stage per frame.
     */
    public boolean rising, falling, peaked;
    /**
     * Last value passed to setDecibel. The value 20 makes onDraw draw static base heights and
     * leaves the flags untouched.
     */
    public int decibel = 0;
    public boolean headsetPlugged;

    public VoiceWave(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }


    public VoiceWave(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setWillNotDraw(false);// 设置onDraw方法能够回调
        initPaint();
    }

    /**
     * 画笔初始化
     */
    public final void initPaint() {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setStrokeWidth(7);
        paint.setColor(Color.parseColor("#BDC0C5"));
        paint.setStyle(Paint.Style.FILL);

        // Overrides the field's initial 1, so every constructed view draws its bars at 0.8 of
        // their stored size.
        scale = 0.8f;
    }

    public final synchronized void updateBars(int decibel) {
        AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
        // Queried on every update, so plugging or unplugging a wired headset moves the threshold
        // from the next call on.
        headsetPlugged = audioManager.isWiredHeadsetOn();

        int THRESHOLD_BASE = headsetPlugged ? 70 : 60;
        // Maps 30 decibels above the threshold onto 0..100, with no clamp at the top. Example
        // without a headset: decibel 75 gives (15 / 30) * 100 = 50. With a headset, decibel 80
        // gives 33 after truncation. Any level below the threshold clamps to 0.
        int value = (int) (((float) (decibel - THRESHOLD_BASE) / 30) * 100);
        value = value < 0 ? 0 : value;

        // Below the threshold every bar uses fixed numbers instead of value-based ones, which
        // gives a flat resting shape.
        boolean resetBase = decibel < THRESHOLD_BASE;

        if (this.bars != null) {
            this.bars.clear();
        }

        // Arguments are index, peak and base. Several bars have a peak smaller than their base, so
        // they shrink at the animation's peak. onDraw positions bars by list order, not by index.
        this.bars.add(new WaveBar(1, 20, 30));
        this.bars.add(new WaveBar(2, 20, 30));
        this.bars.add(new WaveBar(3, resetBase ? 30 : value + 35, 20));
        this.bars.add(new WaveBar(4, 20, 30));
        this.bars.add(new WaveBar(5, 30, resetBase ? 20 : value + 20));
        this.bars.add(new WaveBar(6, resetBase ? 20 : value + 20, 30));
        this.bars.add(new WaveBar(7, 30, resetBase ? 20 : value + 20));
        this.bars.add(new WaveBar(8, resetBase ? 20 : value + 50, 30));

        this.bars.add(new WaveBar(9, 20, resetBase ? 30 : value + 30));
        this.bars.add(new WaveBar(10, resetBase ? 20 : value + 20, 30));
        this.bars.add(new WaveBar(11, 30, resetBase ? 20 : value + 50));
        this.bars.add(new WaveBar(12, resetBase ? 20 : value + 50, 30));
        this.bars.add(new WaveBar(13, 30, resetBase ? 20 : value + 70));
        this.bars.add(new WaveBar(14, resetBase ? 20 : value + 50, 30));
        this.bars.add(new WaveBar(15, 30, resetBase ? 20 : value + 50));
        this.bars.add(new WaveBar(16, resetBase ? 20 : value + 20, 30));
        this.bars.add(new WaveBar(17, 20, resetBase ? 30 : value + 30));
        this.bars.add(new WaveBar(18, resetBase ? 20 : value + 50, 30));
        this.bars.add(new WaveBar(19, 30, resetBase ? 20 : value + 20));
        this.bars.add(new WaveBar(20, resetBase ? 20 : value + 20, 30));
        this.bars.add(new WaveBar(21, 30, resetBase ? 20 : value + 20));

        this.bars.add(new WaveBar(22, 20, 30));
        this.bars.add(new WaveBar(23, resetBase ? 30 : value + 35, 20));
        this.bars.add(new WaveBar(24, 20, 30));
        this.bars.add(new WaveBar(25, 20, 30));
        this.bars.add(new WaveBar(26, resetBase ? 20 : value + 20, 30));
        this.bars.add(new WaveBar(27, resetBase ? 30 : value + 35, 20));
        this.bars.add(new WaveBar(28, 20, 30));

        this.bars.add(new WaveBar(29, resetBase ? 30 : value + 35, 20));
        this.bars.add(new WaveBar(30, 20, 30));
        this.bars.add(new WaveBar(31, 30, resetBase ? 20 : value + 50));
        this.bars.add(new WaveBar(32, 20, 30));
        this.bars.add(new WaveBar(33, 20, 30));
        this.bars.add(new WaveBar(34, resetBase ? 30 : value + 35, 20));
        this.bars.add(new WaveBar(35, 20, 30));
    }

    @Override
    public synchronized void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // scaledDensity also follows the user's font scale. Bars are 10 px apart, so with 35 bars
        // startX is width / 2 - 175, which centers the row.
        float density = getContext().getResources().getDisplayMetrics().scaledDensity;

        // 确定矩阵绘制位置,居有效值中
        int startX = getMeasuredWidth() / 2 - (bars.size() * 10 / 2);
        WaveBar bar;

        canvas.translate(0, getMeasuredHeight() / 2);//把坐标系原点移到Y的中间位置，便于后面波形图进行上下对称绘制

        /*绘制音频振幅波形图最小状态时静止的矩形*/
        if (decibel == 20) {
            for (int i = 0; i < bars.size(); i++) {
                bar = bars.get(i);
                float left = startX + 10 * i;
                // Each line runs symmetrically from +h to -h around the centered origin, where h =
                // height * scale / 4 * density. A base of 30 at scale 0.8 gives h = 6 * density.
                float top = bar.getBase() * scale / 2.0f / 2f * density;
                float right = startX + 10 * i;
                float bottom = -bar.getBase() * scale / 2.0f / 2f * density;
                canvas.drawLine(left, top, right, bottom, paint);
            }
        } else {
            for (int i = 0; i < bars.size(); i++) {
                bar = bars.get(i);
                if (rising) {
                    // Rising stage, one third of the way from base to peak. Example with base 20,
                    // peak 85 and scale 0.8: 16 + 52 / 3 truncates to 33, the integer change / 2
                    // gives 16, so h = 8 * density.
                    int change = (int) (bar.getBase() * scale + (bar.getPeak() * scale - bar.getBase() * scale) / 3f);

                    float left = startX + 10 * i;
                    float top = change / 2 / 2f * density;
                    float right = startX + 10 * i;
                    float bottom = -change / 2 / 2f * density;

                    canvas.drawLine(left, top, right, bottom, paint);

                    if (i == bars.size() - 1) {
                        rising = false;
                    }
                } else if (falling) {
                    // Flags change only at the last bar, so every bar in a frame draws the same
                    // stage. Falling is tested before peaked, so the frame after rising draws two
                    // thirds while peaked stays set. Once the peak has passed, rising is set again
                    // to step back down.
                    if (i == bars.size() - 1) {
                        falling = false;
                        if (!peaked) {
                            rising = true;
                        }
                    }
                    int change = (int) (bar.getPeak() * scale - (bar.getPeak() * scale - bar.getBase() * scale) / 3f);

                    float left = startX + 10 * i;
                    float top = change / 2 / 2f * density;
                    float right = startX + 10 * i;
                    float bottom = -change / 2 / 2f * density;
                    canvas.drawLine(left, top, right, bottom, paint);
                } else if (peaked) {
                    // Leaving the peak sets falling. Because peaked is now false, that falling
                    // frame then hands on to rising.
                    if (i == bars.size() - 1) {
                        peaked = false;
                        falling = true;
                    }

                    float left = startX + 10 * i;
                    float top = bar.getPeak() * scale / 2.0f / 2f * density;
                    float right = startX + 10 * i;
                    float bottom = -bar.getPeak() * scale / 2.0f / 2f * density;
                    canvas.drawLine(left, top, right, bottom, paint);
                } else {
                    float left = startX + 10 * i;
                    float top = bar.getBase() * scale / 2.0f / 2f * density;
                    float right = startX + 10 * i;
                    float bottom = -bar.getBase() * scale / 2.0f / 2f * density;
                    canvas.drawLine(left, top, right, bottom, paint);

                    // After a base frame all three flags are set, which restarts the cycle at the
                    // rising stage.
                    if (i == bars.size() - 1) {
                        rising = true;
                        falling = true;
                        peaked = true;
                    }
                }
            }
        }
    }

    /**
     * 设置当前音频波形的振幅
     * 调用更新画图事件
     *
     * @param decibel 振幅大小
     */
    public void setDecibel(int decibel) {
        // The animation flags are kept, so new bar values enter at whatever stage the cycle is in.
        // postInvalidate allows this to be called off the UI thread; updateBars and onDraw hold
        // the view's lock, so a frame never sees a half-rebuilt bar list.
        this.decibel = decibel;
        updateBars(decibel);
        postInvalidate();
    }

    public static class WaveBar implements Serializable {
        /**
         * 音频波动柱的最高值和基础值
         */
        public int peak, base;
        /**
         * 音频波段在集合中的位置
         */
        public int index;

        public WaveBar(int index, int peak, int base) {
            this.index = index;
            this.peak = peak;
            this.base = base;
        }

        public int getPeak() {
            return peak;
        }

        public int getBase() {
            return base;
        }
    }
}
