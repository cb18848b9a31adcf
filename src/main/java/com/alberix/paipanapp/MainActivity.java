/*
 * Hosts the React Native UI and keeps its script bundle updated over the air. onCreate shows a
 * splash, configures and starts the shared auto-updater, registers an SMS observer when the
 * permission check passes, and initialises device-identifier libraries on a background thread. The
 * static instance set in the constructor lets MainApplication's host ask getJSBundleFile where to
 * load scripts. When the updater reports a finished update, the host is cleared and the activity
 * recreated on the main-thread handler.
 */
package com.alberix.paipanapp;

import SMSContent.SMSContentObserver;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.WindowManager;

import com.velbenix.reactnativeautoupdater.ReactNativeAutoUpdater;
import com.bun.miitmdid.core.JLibrary;
import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.supplier.IIdentifierListener;
import com.bun.supplier.IdSupplier;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.reactnativecomponent.splashscreen.RCTSplashScreen;
import com.swmansion.gesturehandler.react.RNGestureHandlerEnabledRootView;

import javax.annotation.Nullable;

import telneBex.apkUtil.ApkModule;
import telneBex.googlePay.GooglePay;

import startCheck.StartCheck;

import util.PermissionController;
import util.Util;

public class MainActivity extends ReactActivity implements ReactNativeAutoUpdater.Interface {
  /**
   * Set by the constructor, so it holds the most recently constructed instance; MainApplication
   * reads it when its host resolves the bundle file.
   */
  private static MainActivity mainActivity;

 public static MainApplication mainApplication;


  SMSContentObserver smsContent = null;

  /**
   * Created without a Looper argument, so it binds to the thread constructing the activity, the
   * main thread; updateFinishedHandlerPost relies on that to run the reload there.
   */
  Handler handler =new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
    }
  };


  @Override
  protected ReactActivityDelegate createReactActivityDelegate() {
    return new ReactActivityDelegate(this, getMainComponentName()) {
      @Override
      protected ReactRootView createRootView() {
        return new RNGestureHandlerEnabledRootView(MainActivity.this);
      }
    };
  }

  /**
   * Returns the name of the main component registered from JavaScript. This is used to schedule
   * rendering of the component.
   */
  @Override
  protected String getMainComponentName() {
    return "paipanapp";
  }

  public static MainActivity getMainActivity() {
    return mainActivity;
  }

  private static ReactNativeAutoUpdater updater;

  public MainActivity() {
    mainActivity = this;
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // Runs before super.onCreate so the splash is up before React starts loading; getMainActivity
    // already returns this because the constructor has run.
    RCTSplashScreen.openSplashScreen(MainActivity.getMainActivity());
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
      WindowManager.LayoutParams layoutParams = getWindow().getAttributes();
      layoutParams.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
      getWindow().setAttributes(layoutParams);
    }
    // 创建app时和每次打开app时手动检查脚本更新

    super.onCreate(savedInstanceState);

    // The updater is configured from the overridable getters below before checkForUpdates, so the
    // check uses this metadata URL, frequency and update type.
    updater = ReactNativeAutoUpdater.getInstance(this);
    updater.setUpdateMetadataUrl(getUpdateMetadataUrl())
            .setMetadataAssetName(getMetadataAssetName())
            .setUpdateFrequency(getUpdateFrequency())
            .setUpdateTypesToDownload(getAllowedUpdateType())
            .setHostnameForRelativeDownloadURLs(getHostnameForRelativeDownloadURLs())
            .showProgress(getShowProgress())
            .setParentActivity(this);
    updater.checkForUpdates();

    smsContent = new SMSContentObserver(handler);
    // The observer is always created but only registered when the permission check passes; true
    // makes it watch descendant URIs of the sms tree too.
    if (Util.checkSMSPermiss()) {
      Uri uri = Uri.parse("content://sms/");
      getContentResolver().registerContentObserver(uri, true, smsContent);
    }

    //JLibrary初始化收集需要的一些信息
    try {
      // A failure here is only logged, so startup continues without it.
      JLibrary.InitEntry(this);
    } catch (Exception e) {
      e.printStackTrace();
    }
    // SDK initialisation runs off the main thread, and the listener ignores the identifiers it
    // receives.
    new Thread() {
      @Override
      public void run() {
        //调用 SDK
        MdidSdkHelper.InitSdk(MainActivity.this, true, new IIdentifierListener() {
          @Override
          public void OnSupport(boolean isSupport, IdSupplier idSupplier) {
          }
        });
      }
    }.start();
  }


  /**
   * Provide a custom implementation.
   */
  @Nullable
  protected String getJSBundleFile() {
    // Names the stored bundle after the app version, e.g. version 2.3.1 gives
    // 2.3.1_index.android.bundle, so a bundle stored for another version is not picked up; a
    // lookup failure keeps the previous name.
    try {
      ReactNativeAutoUpdater.RNAU_STORED_JS_FILENAME = Util.getVersionName(getApplicationContext()) +
              "_index.android.bundle";
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
    // A failed start check deletes the stored bundle and returns null, which makes
    // MainApplication's host fall back to its default bundle.
    if(!StartCheck.checkJsStart(this.getApplicationContext())){
      try {
        ReactNativeAutoUpdater.deleteJsBundle(this.getApplicationContext());
      } catch (Exception e) {
        e.printStackTrace();
      }
      return null;
    }

    // Obtained here too, because the host can ask for the bundle during super.onCreate, before
    // onCreate assigns updater.
    updater = ReactNativeAutoUpdater.getInstance(this);
    updater.setMetadataAssetName(getMetadataAssetName());
    return updater.getLatestJSCodeLocation();
  }

  @Override
  public void updateFinished() {
    updateFinishedHandlerPost();
  }

  /**
   * Clearing the host drops the current React instance, so recreate() builds a new one that loads
   * the bundle again through getJSBundleFile.
   */
  private void updateFinishedHandlerPost() {
    handler.post(new Runnable() {
      @Override
      public void run() {
        mainApplication.getReactNativeHost().clear();
        getMainActivity().recreate();
      }
    });

  }

  @Override
  public boolean dispatchTouchEvent(MotionEvent ev) {
    int actionCode = ev.getActionMasked();
    // The masked action drops the pointer index bits, so a second finger and a cancel are
    // dispatched too; other actions are swallowed.
    switch (actionCode) {
      // 触摸屏幕时刻
      case MotionEvent.ACTION_DOWN:
      case MotionEvent.ACTION_UP:
      case MotionEvent.ACTION_MOVE:
      case MotionEvent.ACTION_CANCEL:
      case MotionEvent.ACTION_POINTER_DOWN:
      case MotionEvent.ACTION_POINTER_UP:
        // 由系统处理触摸事件
      case MotionEvent.ACTION_SCROLL:
        // Every listed action reaches the views, ACTION_POINTER_UP by falling through; false is
        // returned whatever the views did.
        super.dispatchTouchEvent(ev);
        return false;
      // Any other masked action is reported as consumed without being dispatched.
      default:
        return true;
    }
  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    ApkModule.sendPermissionEvent(permissions, grantResults);
    PermissionController.onRequestPermissionsResult(MainActivity.this, requestCode, permissions, grantResults);
  }

  @Override
  public Resources getResources() {
    // Each call resets the Resources to a default Configuration, so for example fontScale returns
    // to 1.0 and the system font-size setting does not scale text.
    Resources resources = super.getResources();
    Configuration configuration = new Configuration();
    configuration.setToDefaults();
    resources.updateConfiguration(configuration, resources.getDisplayMetrics());
    return resources;
  }

  @Override
  public void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // Keeps getIntent() returning the newest intent, such as a fresh deep link, when the existing
    // activity is reused.
    setIntent(intent);
  }

  public void onDestroy() {
    super.onDestroy();
    this.getContentResolver().unregisterContentObserver(smsContent);
  }

  @Override
  public void onConfigurationChanged(final Configuration newConfig) {
    super.onConfigurationChanged(newConfig);
    // Rebroadcasts the change under the action onConfigurationChanged, with the Configuration as a
    // parcelable extra.
    Intent intent = new Intent("onConfigurationChanged");
    intent.putExtra("newConfig", newConfig);
    this.sendBroadcast(intent);
  }

  //Google支付完成回调
  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Either code equal to 10001 goes to the billing helper; super sees it only if the helper
    // exists and does not handle it.
    if (requestCode == 10001 || resultCode == 10001) {
      if (GooglePay.getInstance().getIabHelper() != null) {
        if (!GooglePay.getInstance().getIabHelper().handleActivityResult(requestCode, resultCode, data)) {
          super.onActivityResult(requestCode, resultCode, data);
        }
      }
    } else {
      super.onActivityResult(requestCode, resultCode, data);
    }
  }

  protected boolean getShowProgress() {
    return true;
  }

  protected String getUpdateMetadataUrl() {
    return "https://www.app-vendor.example/release/easy/ly/update.json";
  }

  protected String getMetadataAssetName() {
    return "metadata.android.json";
  }

  protected ReactNativeAutoUpdater.ReactNativeAutoUpdaterUpdateType getAllowedUpdateType() {
    return ReactNativeAutoUpdater.ReactNativeAutoUpdaterUpdateType.PATCH;
  }

  protected String getHostnameForRelativeDownloadURLs() {
    return "https://www.app-vendor.example";
  }

  /**
   * EACH_TIME pairs with the check in onCreate, so updates are looked for on every creation.
   */
  protected ReactNativeAutoUpdater.ReactNativeAutoUpdaterFrequency getUpdateFrequency() {
    return ReactNativeAutoUpdater.ReactNativeAutoUpdaterFrequency.EACH_TIME;
  }
}
