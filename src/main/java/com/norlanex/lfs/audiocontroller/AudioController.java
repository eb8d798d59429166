/*
 * Manages audio focus for game music through a static AudioManager. initAudioService must run
 * before the other methods, because they dereference mAudioManager. On permanent focus loss the
 * listener gives up focus and asks native code to fade the music out over 2 seconds and pause the
 * BGM.
 */
package com.norlanex.lfs.audiocontroller;

import android.content.Context;
import android.media.AudioManager;
import android.util.Log;

import com.norlanex.lfs.LFSActivity;

public class AudioController {
  private static AudioManager mAudioManager;

  /**
   * Only AUDIOFOCUS_LOSS is acted on; every other focus code, including transient losses, just
   * logs an error.
   */
  private static AudioManager.OnAudioFocusChangeListener afChangeListener = new AudioManager.OnAudioFocusChangeListener() {
    public void onAudioFocusChange(int focusChange) {
      switch(focusChange) {
      // フォーカス喪失
      case AudioManager.AUDIOFOCUS_LOSS:
        Log.d("sound", "AudioFocus: received AUDIOFOCUS_LOSS");
        mAudioManager.abandonAudioFocus(afChangeListener);
        fadeoutMusic(2.0f);
        pauseBGM();

        break;

      default:
        // 合致しないものがあれば表記
        Log.e("sound", "Unknown audio focus change code");
      }
    }
  };

  private static native void fadeoutMusic(float time);

  public static void initAudioService() {
    mAudioManager = (AudioManager)LFSActivity.getActivity().getApplicationContext().getSystemService(Context.AUDIO_SERVICE);
  }

  // 他のアプリから音楽データが再生されているか調べる
  // @return true ...再生中
  public static boolean isOtherMusicPlaying() {
    return mAudioManager.isMusicActive();
  }

  private static native void pauseBGM();

  // BGMのフォーカスを設定
  public static void requestAudioFocus() {
    // Asks for permanent focus on the music stream; the returned grant result is ignored.
    mAudioManager.requestAudioFocus(
        afChangeListener,
        AudioManager.STREAM_MUSIC,
        AudioManager.AUDIOFOCUS_GAIN);
  }
}
