/*
 * Sets up the process and owns the single ReactNativeHost. attachBaseContext installs multidex.
 * onCreate then sets a VM policy, loads native libraries, sets up the file downloader, tracks the
 * last started activity and hands itself to MainActivity for later host resets. The host combines
 * autolinked packages with a fixed manual list, and asks MainActivity for the bundle path, falling
 * back to the default bundle when that returns null.
 */
package com.alberix.paipanapp;

import SMSContent.SMSPackage;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;

import androidx.multidex.MultiDex;

import com.BV.LinearGradient.LinearGradientPackage;
import com.velbenix.reactnativeautoupdater.ReactNativeAutoUpdaterPackage;
import com.dieam.reactnativepushnotification.ReactNativePushNotificationPackage;
import com.dreamser.screenshotcatch.RNScreenshotcatchPackage;
import com.facebook.react.PackageList;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.soloader.SoLoader;
import com.liulishuo.filedownloader.FileDownloader;
import com.github.wumke.RNExitApp.RNExitAppPackage;
import com.horcrux.svg.SvgPackage;
import com.i18n.reactnativei18n.ReactNativeI18n;
import com.jadsonlourenco.RNShakeEvent.RNShakeEventPackage;
import com.learnium.RNDeviceInfo.RNDeviceInfo;
import com.ocetnik.timer.BackgroundTimerPackage;
import com.reactlibrary.AlipayPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.reactnativecomponent.splashscreen.RCTSplashScreenPackage;
import com.theweflex.react.WeChatPackage;
import com.wheelpicker.WheelPickerPackage;
import com.zmxv.RNSound.RNSoundPackage;

import fr.greweb.reactnativeviewshot.RNViewShotPackage;

import java.util.List;

import javax.annotation.Nullable;

import lylinking.LinkingRegister;

import org.pgsqlite.SQLitePluginPackage;
import org.reactnative.camera.RNCameraPackage;

import telneBex.apkUtil.ApkPackage;
import telneBex.channel.ChannelPackage;
import telneBex.googlePay.GooglePayPackage;
import telneBex.newUpdate.NewUpdatePackage;

import shareImage.ShareImagePage;

import startCheck.StartCheckPage;

import tim.TimModulPackage;

import update.UpdatePage;

public class MainApplication extends Application implements ReactApplication {
  /**
   * Replaced on every onActivityStarted, so it holds the most recently started activity, or null
   * before the first start.
   */
  private static Activity sActivity;

  public static Activity getsActivity(){
    return sActivity;
  }
  private final ReactNativeHost mReactNativeHost = new ReactNativeHost(this) {
    @Override
    public boolean getUseDeveloperSupport() {
      // Developer support is off, so scripts come from a bundle file rather than a development
      // server.
      return false;
    }

    @Override
    protected List<ReactPackage> getPackages() {

      @SuppressWarnings("UnnecessaryLocalVariable")
      List<ReactPackage> packages = new PackageList(this).getPackages();
      // Packages that cannot be autolinked yet can be added manually here
      packages.add(new ChannelPackage());
      packages.add(new SvgPackage());
      packages.add(new RNScreenshotcatchPackage());
      packages.add(new BackgroundTimerPackage()); //  Timer Background
      packages.add(new RNExitAppPackage());
      packages.add(new ReactNativeAutoUpdaterPackage());
      packages.add(new AlipayPackage());
      packages.add(new LinearGradientPackage());
      packages.add(new RCTSplashScreenPackage());
      packages.add(new RNShakeEventPackage());
      packages.add(new WheelPickerPackage());
      packages.add(new ReactNativePushNotificationPackage());    // 推送
      packages.add(new RNCameraPackage());
      packages.add(new RNDeviceInfo());
      packages.add(new WeChatPackage());  //微信
      packages.add(new RNSoundPackage());  //声音
      packages.add(new RNViewShotPackage());

      packages.add(new PickerPackage());//选择图片，包括视频等等，ImageCropPicker，图片选择
      packages.add(new ReactNativeI18n());  //多语言支持

      packages.add(new SQLitePluginPackage());
      packages.add(new ShareImagePage());
      packages.add(new UpdatePage());
      packages.add(new StartCheckPage()); // 确保JS文件可以正常加载
      packages.add(new NewUpdatePackage()); // 新增更新
      packages.add(new ApkPackage());
      packages.add(new TimModulPackage());
      packages.add(new LinkingRegister());
      packages.add(new SMSPackage());// 短信
      packages.add(new GooglePayPackage());// Google支付
      return packages;
    }

    @Nullable
    @Override
    protected String getJSBundleFile() {
      // Depends on MainActivity having been constructed, since getMainActivity returns its static
      // instance; a null result means no usable stored bundle, so super supplies the host's
      // default.
      String jsBundleFile = MainActivity.getMainActivity().getJSBundleFile();
      if (jsBundleFile == null) {
        return super.getJSBundleFile();
      }
      return jsBundleFile;
    }

    @Override
    protected String getJSMainModuleName() {
      return "index";
    }
  };
  @Override
  public ReactNativeHost getReactNativeHost() {
    return mReactNativeHost;
  }
  @Override
  public void onCreate() {
    super.onCreate();
    // A policy built from an empty builder replaces the VM policy in effect with one that has no
    // detections.
    StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
    StrictMode.setVmPolicy(builder.build());
    builder.detectFileUriExposure();
    // Native libraries must be loadable before React starts; false means no exopackage.
    SoLoader.init(this, /* native exopackage */ false);
    FileDownloader.setup(this);
    initializeFlipper(this);
    // Only onActivityStarted records anything; the other callbacks are empty.
    registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
      @Override
      public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
      }

      @Override
      public void onActivityStarted(Activity activity) {
        sActivity = activity;
      }

      @Override
      public void onActivityResumed(Activity activity) {

      }

      @Override
      public void onActivityPaused(Activity activity) {

      }

      @Override
      public void onActivityStopped(Activity activity) {

      }

      @Override
      public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

      }

      @Override
      public void onActivityDestroyed(Activity activity) {

      }
    });

    // Gives MainActivity this application, so updateFinishedHandlerPost can clear this host.
    MainActivity.mainApplication = this;

  }

  @Override
  protected void attachBaseContext(Context base) {
    super.attachBaseContext(base);
    // Runs before onCreate, so classes in secondary dex files can be found on devices without
    // native multidex.
    MultiDex.install(this);
  }

  private static void initializeFlipper(Context context) {
  }
}
