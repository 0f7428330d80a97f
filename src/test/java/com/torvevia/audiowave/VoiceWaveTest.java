/*
 * Robolectric tests of VoiceWave's mapping from decibels to bar heights, and of its waiting for a
 * frame that is being drawn. The first test reads the bars after each setDecibel call. The second
 * starts a setter thread from inside onDraw and samples that thread's state mid-frame.
 */
package com.torvevia.audiowave;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.media.AudioManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class VoiceWaveTest {
    @Test
    public void barsFollowTheLevelAboveTheThreshold() {
        Context context = RuntimeEnvironment.getApplication();
        VoiceWave wave = new VoiceWave(context, null);

        wave.setDecibel(75);
        assertEquals(35, wave.bars.size());
        // 15 dB above the threshold of 60 is level 50; bar 13 rises by 70 over it.
        assertEquals(120, wave.bars.get(12).getBase());
        assertEquals(20, wave.bars.get(0).getPeak());

        wave.setDecibel(50);
        assertEquals(20, wave.bars.get(12).getBase());

        // A wired headset raises the threshold to 70: 75 dB is level 16.
        ((AudioManager) context.getSystemService(Context.AUDIO_SERVICE)).setWiredHeadsetOn(true);
        wave.setDecibel(75);
        // 86 is level 16 plus the same 70 that bar 13 adds over the level.
        assertEquals(86, wave.bars.get(12).getBase());
    }

    @Test
    public void aLevelSetOffTheUiThreadWaitsForTheFrameBeingDrawn() throws InterruptedException {
        VoiceWave wave = new VoiceWave(RuntimeEnvironment.getApplication(), null);
        wave.setDecibel(75);
        Thread setter = new Thread(() -> wave.setDecibel(50));
        // A one-element array lets the anonymous Canvas hand the setter's state back; null marks
        // that no line has been drawn yet.
        Thread.State[] midFrame = new Thread.State[1];
        wave.onDraw(new Canvas() {
            @Override
            public void drawLine(float startX, float startY, float stopX, float stopY, Paint paint) {
                if (midFrame[0] == null) {
                    setter.start();
                    // Waits up to five seconds for the setter to block or finish, so a setDecibel
                    // that does not wait fails the assert instead of hanging.
                    long deadline = System.nanoTime() + 5_000_000_000L;
                    while (setter.getState() != Thread.State.BLOCKED && setter.getState() != Thread.State.TERMINATED
                            && System.nanoTime() < deadline) {
                        Thread.yield();
                    }
                    midFrame[0] = setter.getState();
                }
            }
        });
        // join makes the setter's level visible before the bars are read.
        setter.join();
        assertEquals(Thread.State.BLOCKED, midFrame[0]);
        assertEquals(20, wave.bars.get(12).getBase());
    }
}
