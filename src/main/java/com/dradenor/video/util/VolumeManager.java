/*
 * Controls the device's music stream volume through AudioManager as a process-wide singleton,
 * built once by create and fetched by instance. mCurrentVolume is the settled base level:
 * setVolume writes it and the stream, addDeltaVolume only writes the stream, and
 * finishAddDeltaVolume reads the stream back as the new base. Muting writes zero to the stream
 * only, so unmuting restores the base.
 */
package com.dradenor.video.util;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;

import java.util.Objects;

public class VolumeManager {
  private static final float DEFAULT_VOLUME_PERCENT = 0.3f;
  private static VolumeManager sInstance;
  private final AudioManager mAudioManager;
  private final int mMaxVolume;
  private int mCurrentVolume;

  private VolumeManager(Activity activity) {
    mAudioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
    mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
  }

  public static void create(Activity activity) {
    if (sInstance == null) {
      synchronized (VolumeManager.class) {
        if (sInstance == null) {
          sInstance = new VolumeManager(activity);
        }
      }
    }
  }

  public static VolumeManager instance() {
    return Objects.requireNonNull(sInstance);
  }

  public void setMuted(boolean muted) {
    if (muted) {
      mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
    } else {
      if (mCurrentVolume <= 0) {
        setVolume(DEFAULT_VOLUME_PERCENT);
      } else {
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
      }
    }
  }

  public void setVolume(float volumePercent) {
    volumePercent = Math.min(Math.max(0, volumePercent), 1);
    mCurrentVolume = (int) (mMaxVolume * volumePercent);
    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, mCurrentVolume, 0);
  }

  public int addDeltaVolume(float percent) {
    // Offsets are from the base, not the last returned level: with max 15, base 5 and percent 0.2,
    // delta is 3 and 8 is returned; -0.5 gives -7 after truncation toward zero and clamps to 0.
    int delta = (int) (mMaxVolume * percent);
    int newVolume = Math.min(Math.max(0, mCurrentVolume + delta), mMaxVolume);
    mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
    return newVolume;
  }

  public void finishAddDeltaVolume() {
    mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
  }

  public AudioManager audioManager() {
    return mAudioManager;
  }

  public int maxVolume() {
    return mMaxVolume;
  }
}
