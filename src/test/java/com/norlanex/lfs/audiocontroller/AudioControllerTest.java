/*
 * Checks AudioController's audio focus handling through Robolectric's AudioManager. Launching
 * first gives the app a context, and initAudioService runs before the other calls. The focus
 * listener is taken from the recorded request and called by hand, and native calls logged before
 * and after each focus change are compared. Only a permanent loss reaches native code.
 */
package com.norlanex.lfs.audiocontroller;

import static com.norlanex.lfs.Start.nativeCalls;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioManager;

import com.norlanex.lfs.Start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AudioControllerTest {
    @Test
    public void permanentFocusLossFadesAndPausesTheMusic() {
        Context context = Start.launch(null).get().getApplicationContext();
        ShadowAudioManager audio = shadowOf((AudioManager) context.getSystemService(Context.AUDIO_SERVICE));
        AudioController.initAudioService();
        // isOtherMusicPlaying reports what AudioManager says about active music.
        audio.setIsMusicActive(true);
        assertTrue(AudioController.isOtherMusicPlaying());

        AudioController.requestAudioFocus();
        ShadowAudioManager.AudioFocusRequest request = audio.getLastAudioFocusRequest();
        // Focus is asked for on the music stream with permanent gain.
        assertEquals(AudioManager.STREAM_MUSIC, request.streamType);
        assertEquals(AudioManager.AUDIOFOCUS_GAIN, request.durationHint);

        int calls = nativeCalls().size();
        // A transient loss leaves the music alone and keeps focus.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(calls, nativeCalls().size());
        assertNull(audio.getLastAbandonedAudioFocusListener());

        // A permanent loss gives focus up with the same listener, then fades the music out over
        // 2.0 and pauses the BGM, in that order.
        request.listener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertSame(request.listener, audio.getLastAbandonedAudioFocusListener());
        assertEquals(Arrays.asList("fadeoutMusic(2.0)", "pauseBGM()"), nativeCalls().subList(calls, nativeCalls().size()));
    }
}
