/*
 * Holds the playback settings for one video view as plain mutable fields, each read and written
 * only through its own getter and setter with no checks or side effects. Track choices come in
 * pairs, a type string plus a bridge Dynamic value, alongside a ReadableArray of track entries,
 * for audio, text and video alike. Setters store the given reference as is, so a later change to a
 * passed map or array is seen here. Fields without an initializer keep Java defaults (null, false,
 * zero) until set.
 */
package com.dradenor.video.util;

import android.net.Uri;

import com.facebook.react.bridge.Dynamic;
import com.facebook.react.bridge.ReadableArray;

import java.util.Map;

public class VideoParameters {
  private String audioTrackType;
  /**
   * Kept unread as a Dynamic so the caller may send whichever bridge type goes with
   * audioTrackType; null until setAudioTrackValue is called.
   */
  private Dynamic audioTrackValue;
  /**
   * Null until set; nothing here checks that the array agrees with audioTrackType or
   * audioTrackValue.
   */
  private ReadableArray audioTracks;

  private boolean disableFocus;
  private String extension;

  private boolean paused;
  /**
   * Starts at false, the same as the default, so only setPlayInBackground(true) turns it on.
   */
  private boolean playInBackground = false;
  /**
   * Starts at 250.0 until setProgressUpdateInterval replaces it; no range is enforced, so zero or
   * negative values are stored unchanged.
   */
  private float progressUpdateInterval = 250.0f;
  private boolean reportBandwidth = false;
  /**
   * Starts at 1; the setter accepts any float, including zero or negative values.
   */
  private float rate = 1f;
  private boolean repeat;
  /**
   * Null until set; the map is kept by reference, not copied, and may be empty.
   */
  private Map<String, String> requestHeaders;
  /**
   * An int code that starts at zero; nothing here maps or validates it.
   */
  private int resizeMode;
  private Uri srcUri;
  private String textTrackType;
  private Dynamic textTrackValue;
  private ReadableArray textTracks;

  private String themeColor;
  private String title;
  /**
   * Starts at zero; setMaxBitRate stores any int, negatives included.
   */
  private int maxBitRate = 0;
  private String videoTrackType;
  private Dynamic videoTrackValue;

  /**
   * Starts at 2, unlike the other int settings, which start at zero.
   */
  private int fullscreenMode = 2;

  private boolean mobilePlayEnable = false;

  // Unset time marker (Long.MIN_VALUE + 1)
  private long seekTime = -9223372036854775807L;
  /**
   * Starts at 3; the setter stores any int without a lower bound.
   */
  private int minLoadRetryCount = 3;

  public String getAudioTrackType() {
    return audioTrackType;
  }

  public Dynamic getAudioTrackValue() {
    return this.audioTrackValue;
  }

  public ReadableArray getAudioTracks() {
    return this.audioTracks;
  }

  public String getExtension() {
    return extension;
  }

  public int getFullscreenMode() { return fullscreenMode; }

  public int getMaxBitRate() {
    return maxBitRate;
  }

  public int getMinLoadRetryCount() {
    return minLoadRetryCount;
  }

  public float getProgressUpdateInterval() {
    return progressUpdateInterval;
  }

  public float getRate() {
    return rate;
  }

  public Map<String, String> getRequestHeaders() {
    return requestHeaders;
  }

  public int getResizeMode() {
    return resizeMode;
  }

  /**
   * Returns the sentinel from the field initializer until setSeekTime stores another value, so
   * callers can compare against it to tell whether a time was ever set.
   */
  public long getSeekTime() { return seekTime; }

  public Uri getSrcUri() {
    return srcUri;
  }

  public String getTextTrackType() {
    return textTrackType;
  }

  public Dynamic getTextTrackValue() {
    return textTrackValue;
  }

  public ReadableArray getTextTracks() {
    return this.textTracks;
  }

  public String getThemeColor() { return themeColor; }

  public String getTitle() {
    return title;
  }

  public String getVideoTrackType() {
    return videoTrackType;
  }

  public Dynamic getVideoTrackValue() {
    return this.videoTrackValue;
  }

  /**
   * Always returns 1 and has no backing field or setter, so volume is not one of the stored
   * settings.
   */
  public float getVolume() { return 1f; }

  public boolean isDisableFocus() {
    return disableFocus;
  }

  public boolean isMobilePlayEnable() {
    return mobilePlayEnable;
  }

  public boolean isPaused() {
    return paused;
  }

  public boolean isPlayInBackground() {
    return playInBackground;
  }

  public boolean isRepeat() {
    return repeat;
  }

  public boolean isReportBandwidth() {
    return reportBandwidth;
  }

  public void setAudioTrackType(String audioTrackType) {
    this.audioTrackType = audioTrackType;
  }

  public void setAudioTrackValue(Dynamic audioTrackValue) {
    this.audioTrackValue = audioTrackValue;
  }

  public void setAudioTracks(ReadableArray audioTracks) {
    this.audioTracks = audioTracks;
  }

  public void setDisableFocus(boolean disableFocus) {
    this.disableFocus = disableFocus;
  }

  public void setExtension(String extension) {
    this.extension = extension;
  }

  public void setFullscreenMode(int fullscreenMode) {
    this.fullscreenMode = fullscreenMode;
  }

  public void setMaxBitRate(int maxBitRate) {
    this.maxBitRate = maxBitRate;
  }

  public void setMinLoadRetryCount(int minLoadRetryCount) {
    this.minLoadRetryCount = minLoadRetryCount;
  }

  public void setMobilePlayEnable(boolean mobilePlayEnable) {
    this.mobilePlayEnable = mobilePlayEnable;
  }

  public void setPaused(boolean paused) {
    this.paused = paused;
  }

  public void setPlayInBackground(boolean playInBackground) {
    this.playInBackground = playInBackground;
  }

  public void setProgressUpdateInterval(float progressUpdateInterval) {
    this.progressUpdateInterval = progressUpdateInterval;
  }

  public void setRate(float rate) {
    this.rate = rate;
  }

  public void setRepeat(boolean repeat) {
    this.repeat = repeat;
  }

  public void setReportBandwidth(boolean reportBandwidth) {
    this.reportBandwidth = reportBandwidth;
  }

  public void setRequestHeaders(Map<String, String> requestHeaders) {
    this.requestHeaders = requestHeaders;
  }

  public void setResizeMode(int resizeMode) {
    this.resizeMode = resizeMode;
  }

  public void setSeekTime(long seekTime) { this.seekTime = seekTime; }

  public void setSrcUri(Uri srcUri) {
    this.srcUri = srcUri;
  }

  public void setTextTrackType(String textTrackType) {
    this.textTrackType = textTrackType;
  }

  public void setTextTrackValue(Dynamic textTrackValue) {
    this.textTrackValue = textTrackValue;
  }

  public void setTextTracks(ReadableArray textTracks) {
    this.textTracks = textTracks;
  }

  public void setThemeColor(String themeColor) {
    this.themeColor = themeColor;
  }

  public void setTitle(String title) {
    this.title = title;
  }

  public void setVideoTrackType(String videoTrackType) {
    this.videoTrackType = videoTrackType;
  }

  public void setVideoTrackValue(Dynamic videoTrackValue) {
    this.videoTrackValue = videoTrackValue;
  }
}
