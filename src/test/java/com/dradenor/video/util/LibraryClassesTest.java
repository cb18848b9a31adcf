/*
 * Checks three library classes on their own: VolumeManager against Robolectric's audio service,
 * ZegoSurfaceView as a layout that holds one SurfaceView, and the recognition result and options
 * value classes. VolumeManager is reached through the instance that create makes; the other
 * objects are built fresh in each test.
 */
package com.dradenor.video.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.media.AudioManager;
import android.view.SurfaceView;
import android.view.View;

import com.dradenor.asr.core.RecognitionOptions;
import com.dradenor.asr.core.RecognitionResult;

import im.zego.reactnative.ZegoSurfaceView;

import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The library classes that stay in the build: their rules. */
@RunWith(RobolectricTestRunner.class)
public class LibraryClassesTest {
  @Test
  public void volumeManagerClampsMutesAndOffsetsFromItsBase() {
    // VolumeManager.create must run before instance(), which returns the manager whose
    // AudioManager the assertions read the music stream from.
    Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
    VolumeManager.create(activity);
    VolumeManager volume = VolumeManager.instance();
    AudioManager audio = volume.audioManager();
    int max = volume.maxVolume();

    // Volumes are fractions of maxVolume: 2f clamps to max, and 0.2f sets (int)(max * 0.2f), the
    // base that unmuting brings back.
    volume.setVolume(2f);
    assertEquals(max, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    volume.setVolume(0.2f);
    int base = (int) (max * 0.2f);
    assertEquals(base, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    volume.setMuted(true);
    assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    volume.setMuted(false);
    assertEquals(base, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

    // addDeltaVolume returns the level it set, clamped to 0 and max; with max 15 the base is 3, so
    // +0.2f gives 3 + 3 = 6, and +1.5f clamps to 15.
    assertEquals(base + (int) (max * 0.2f), volume.addDeltaVolume(0.2f));
    assertEquals(0, volume.addDeltaVolume(-0.5f));
    assertEquals(max, volume.addDeltaVolume(1.5f));
    // After one more delta, finishAddDeltaVolume ends the adjustment, and unmuting then sets the
    // stream to (int)(max * 0.3f) instead of the earlier base.
    volume.addDeltaVolume(-0.5f);
    volume.finishAddDeltaVolume();
    volume.setMuted(false);
    assertEquals((int) (max * 0.3f), audio.getStreamVolume(AudioManager.STREAM_MUSIC));
  }

  @Test
  public void zegoSurfaceFillsTheViewAndStaysSingleAcrossZOrderChanges() {
    // getView returns the inner SurfaceView; changing the z-order flags must not add or replace
    // it, so the same single child remains.
    ZegoSurfaceView view = new ZegoSurfaceView(Robolectric.buildActivity(Activity.class).setup().get());
    SurfaceView surface = view.getView();
    view.setZOrderOnTop(true);
    view.setZOrderMediaOverlay(true);
    assertEquals(1, view.getChildCount());
    assertSame(surface, view.getChildAt(0));
    // Exact measure specs alone make the surface report 200 by 120, with no layout call made.
    view.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
        View.MeasureSpec.makeMeasureSpec(120, View.MeasureSpec.EXACTLY));
    assertEquals(200, surface.getWidth());
    assertEquals(120, surface.getHeight());
  }

  @Test
  public void recognitionResultReportsByPriorityAndOptionsCopyAndOverride() {
    // getCurrentResult reports the highest-priority field that is set, in the order error, temp,
    // final, original; clearing error and temp falls back to final.
    RecognitionResult result = new RecognitionResult();
    result.setOriginalResult("original");
    assertEquals("original", result.getCurrentResult());
    result.setFinalResult("final");
    assertEquals("final", result.getCurrentResult());
    result.setTempResult("temp");
    assertEquals("temp", result.getCurrentResult());
    result.setErrorResult("error");
    assertEquals("error", result.getCurrentResult());
    result.setErrorResult(null);
    result.setTempResult(null);
    assertEquals("final", result.getCurrentResult());

    // The copy constructor takes base's options, and later changes to the copy leave base alone;
    // setOptions overrides the keys it shares (lang) and keeps the rest.
    RecognitionOptions base = new RecognitionOptions().setOption("lang", "zh").setOption("rate", 16000);
    RecognitionOptions copy = new RecognitionOptions(base).setOption("rate", 8000).setOption("punctuate", true);
    assertEquals(Map.of("lang", "zh", "rate", 16000), toMap(base));
    assertEquals(Map.of("lang", "zh", "rate", 8000, "punctuate", true), toMap(copy));
    assertEquals(Map.of("lang", "en", "rate", 8000, "punctuate", true),
        toMap(copy.setOptions(new RecognitionOptions().setOption("lang", "en"))));
  }

  /**
   * Flattens listOptions into a map so that the comparisons ignore order.
   */
  private static Map<String, Object> toMap(RecognitionOptions options) {
    Map<String, Object> map = new HashMap<>();
    options.listOptions().forEach(option -> map.put(option.getKey(), option.getValue()));
    return map;
  }
}
