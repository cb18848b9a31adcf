/*
 * Shows one bridged VideoView full screen by moving it from its current parent into the container
 * of a single app-wide Dialog, and moves it back on exit. bridge must come first: it links this
 * object, the VideoView and the PlayerControlView, and onExitFullscreen ends by unbridging, so
 * each session needs a new bridge call. isFullscreen stops a second enter, and window flags switch
 * in step so the dialog takes key input and hides system bars only while fullscreen.
 */
package com.dradenor.video.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.facebook.infer.annotation.Assertions;
import com.dradenor.netinfo.NetInfo;
import com.dradenor.video.R;
import com.dradenor.video.listener.FullscreenListener;

public class FullscreenPlayerView implements FullscreenListener {
  /**
   * Built by create with the Activity passed; later create calls keep this instance and its
   * Activity until the host is destroyed.
   */
  private static FullscreenPlayerView sInstance;
  private Activity activity;
  private VideoView videoView;
  private RelativeLayout fullscreen;
  private Dialog dialog;
  private PlayerControlView playerControlView;
  private boolean isFullscreen = false;

  private FullscreenPlayerView(Activity activity) {
    this.activity = activity;
    initViews();
  }

  public static void create(Activity activity) {
    if (sInstance == null) {
      synchronized (FullscreenPlayerView.class) {
        if (sInstance == null) {
          sInstance = new FullscreenPlayerView(activity);
        }
      }
    }
  }

  /**
   * Initial layout view
   */
  private void initViews() {
    dialog = new Dialog(activity, R.style.Theme_FullScreenDialog);
    dialog.setContentView(R.layout.view_fullscreen_player);
    dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
    // Not focusable while idle so the hidden dialog does not take key input from the activity;
    // onEnterFullscreen clears this flag and onExitFullscreen sets it again.
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
    // Only key-up events are handled: Back is consumed and sent to videoView.backFullscreen, while
    // any other key is forwarded to the activity's onKeyUp but still reported as unhandled by
    // returning false.
    dialog.setOnKeyListener((dialogInterface, keyCode, event) -> {
      if (event.getAction() == KeyEvent.ACTION_UP) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
          videoView.backFullscreen();
          return true;
        } else if (activity != null) {
          activity.onKeyUp(keyCode, event);
        }
      }
      return false;
    });
    fullscreen = dialog.getWindow().findViewById(R.id.video_view);
    // The control bar lives in the dialog layout, so one PlayerControlView serves every bridged
    // video in turn.
    playerControlView = new PlayerControlView(activity, dialog.getWindow().findViewById(R.id.video_controls));
  }

  public static FullscreenPlayerView instance() {
    Assertions.assertNotNull(sInstance, "Uninitialized `FullscreenPlayerView`, please " +
      "invoke `create(Activity activity)` method");
    return sInstance;
  }

  /**
   * Returns this so a call such as bridge(view).show() can chain.
   */
  public FullscreenPlayerView bridge(VideoView videoView) {

    // bridge playerView
    videoView.bridge(this);
    this.videoView = videoView;
    playerControlView.bind(videoView);

    return this;
  }

  private void unBridge() {

    videoView.unBridge();
    videoView = null;
    playerControlView.unbind();
  }

  public void show() {
    // Does nothing until bridge has set a video view.
    if (videoView != null) {
      videoView.showFullscreen();
    }
  }

  Window getWindow() {
    Assertions.assertNotNull(dialog, "Uninitialized `FullscreenPlayerView`, please " +
      "invoke `create(Activity activity)` method");
    return dialog.getWindow();
  }

  @Override
  public void onEnterFullscreen() {
    // With no bridged view, or one without a parent, the dialog is hidden and emptied instead of
    // entering.
    ViewGroup parent = videoView != null ? (ViewGroup) videoView.getParent() : null;
    if (videoView != null && parent != null) {
      // Refreshed before the isFullscreen check, so a repeated enter call still updates the
      // button.
      playerControlView.updateFullscreenBtn();
    } else {
      setGone();
      return;
    }

    if (isFullscreen) {
      return;
    }
    isFullscreen = true;
    hideActionBar();

    // Only the video view leaves its parent, which must detach it before addView will accept it;
    // the parent's other children stay.
    parent.removeView(videoView);

    fullscreen.addView(videoView);

    fullscreen.setVisibility(View.VISIBLE);

    // Flags change before show so the window opens focusable and free of system bar limits.
    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    setFullscreen(true);
    dialog.show();
  }

  @Override
  public void onExitFullscreen() {
    ViewGroup originalParent = videoView != null ? videoView.getOriginalParent() : null;
    if (videoView != null && originalParent != null) {
      // The else branch leaves isFullscreen untouched and only hides and empties the dialog.
      isFullscreen = false;
    } else {
      setGone();
      return;
    }

    showActionBar();

    fullscreen.setVisibility(View.GONE);

    fullscreen.removeAllViews();

    reLayout(originalParent);

    dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
    dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    setFullscreen(false);
    dialog.hide();

    // Unbridging last keeps videoView available to reLayout above; afterwards videoView is null
    // until bridge is called again.
    unBridge();

    NetInfo.instance().removeListener();
  }

  @Override
  public void onHostResume() {
    // Reapplies the immersive flags when the host resumes, only while fullscreen.
    if (isFullscreen) {
      setFullscreen(true);
    }
  }

  @Override
  public void onHostPause() {
  }

  @Override
  public void onHostDestroy() {
    NetInfo.instance().unregister();
    // The dialog and the instance belong to the destroyed activity: the next create builds anew.
    dialog.dismiss();
    sInstance = null;
  }

  private void reLayout(ViewGroup parent) {
    parent.addView(videoView);
    // Measures exactly to the parent's measured size and lays out at once rather than waiting for
    // the next layout pass.
    videoView.measure(
      View.MeasureSpec.makeMeasureSpec(parent.getMeasuredWidth(), View.MeasureSpec.EXACTLY),
      View.MeasureSpec.makeMeasureSpec(parent.getMeasuredHeight(), View.MeasureSpec.EXACTLY)
    );
    videoView.layout(0, 0, videoView.getMeasuredWidth(), videoView.getMeasuredHeight());
  }

  @SuppressLint("InlinedApi")
  private void setFullscreen(boolean fullscreen) {
    if (fullscreen) {
      dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
        | View.SYSTEM_UI_FLAG_LOW_PROFILE
        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // 隐藏虚拟按键(导航栏)
        | View.SYSTEM_UI_FLAG_FULLSCREEN);     // 全屏
    } else {
      dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_VISIBLE);
    }
  }

  /**
   * Hides the dialog and drops whatever the container holds, without touching isFullscreen or the
   * window flags.
   */
  private void setGone() {
    if (dialog != null) {
      dialog.hide();
      fullscreen.removeAllViews();
    }
  }

  private void showActionBar() {
    if (activity instanceof AppCompatActivity) {
      if (((AppCompatActivity) activity).getSupportActionBar() != null) {
        ((AppCompatActivity) activity).getSupportActionBar().show();
      }
    }
  }
  private void hideActionBar() {
    if (activity instanceof AppCompatActivity) {
      if (((AppCompatActivity) activity).getSupportActionBar() != null) {
        ((AppCompatActivity)activity).getSupportActionBar().hide();
      }
    }
  }
}
