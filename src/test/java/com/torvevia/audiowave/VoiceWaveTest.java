package com.torvevia.audiowave;

import android.content.Context;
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
        assertEquals(86, wave.bars.get(12).getBase());
    }
}
