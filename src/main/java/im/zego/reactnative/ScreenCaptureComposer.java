/*
 * Coordinates screen capture for a React Native bridge through one shared instance.
 * requestScreenCapture asks the user for capture consent and, once it is granted, starts
 * ScreenCaptureService as a foreground service carrying the grant and the notification text. The
 * request's promise is stored and is resolved only when noticeCapture hands back the
 * MediaProjection, which enableScreenCapture then passes to the Zego engine as a custom video
 * source. The service intent field also acts as a guard: while it is set, new requests are
 * rejected, and stopScreenCapture or stopService clear it. Calls must run in the order request,
 * then noticeCapture, then enableScreenCapture.
 */
package im.zego.reactnative;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.projection.MediaProjection;
import android.media.projection.MediaProjectionManager;
import android.os.Build;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.BaseActivityEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;

import im.zego.zegoexpress.ZegoExpressEngine;
import im.zego.zegoexpress.constants.ZegoPublishChannel;
import im.zego.zegoexpress.constants.ZegoVideoBufferType;
import im.zego.zegoexpress.constants.ZegoVideoConfigPreset;
import im.zego.zegoexpress.entity.ZegoCustomVideoCaptureConfig;
import im.zego.zegoexpress.entity.ZegoVideoConfig;

import java.io.Serializable;

public class ScreenCaptureComposer implements Serializable {
    public enum Action {
        START,
        STOP
    }

    /**
     * Picked once per process and kept below Short.MAX_VALUE, so the listener can tell the consent
     * result apart from other activity results.
     */
    private static final int REQUEST_CODE = (int) (Math.random() * Short.MAX_VALUE);

    public static final ScreenCaptureComposer INSTANCE = new ScreenCaptureComposer();

    /**
     * Held from requestScreenCapture until noticeCapture resolves it. Each new request replaces
     * it.
     */
    private Promise mRequestPromise;
    private MediaProjectionManager mMediaProjectionManager;
    /**
     * Null until noticeCapture sets it. enableScreenCapture passes whatever value it holds at the
     * moment of that call.
     */
    private MediaProjection mMediaProjection;
    /**
     * Non-null from the time the service is started until it is stopped, which lets it guard
     * against a second request.
     */
    private Intent service;

    private ScreenCaptureComposer() {
    }

    public void requestScreenCapture(
        ReactApplicationContext context,
        String notificationTitle,
        String notificationContent,
        Promise promise
    ) {
        Activity activity = context.getCurrentActivity();

        // 重复请求录屏判断
        if (service != null){
            promise.reject("500", "service have exist,please stop service");
            return;
        }

        // 监听录屏授权主动回调
        mRequestPromise = promise;

        // 监听录屏授权 activity 结果回调
        ActivityEventListener listener = new BaseActivityEventListener() {
            @Override
            public void onActivityResult(
                Activity activity,
                int requestCode,
                int resultCode,
                Intent data
            ) {
                super.onActivityResult(activity, requestCode, resultCode, data);
                // The listener receives every activity result, so it acts only on its own request
                // code.
                if (requestCode == REQUEST_CODE) {
                    // One result per request: later requests add listeners of their own.
                    context.removeActivityEventListener(this);
                    if (resultCode == Activity.RESULT_OK) {
                        // 低于 26 安卓版本不支持录屏应用内
                        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                            promise.reject("500", "NotAllowedLowerThan 26");
                            return;
                        }

                        // 创建用于录屏的 service
                        service = new Intent(context, ScreenCaptureService.class);
                        // The grant's result code and Intent travel to the service as extras,
                        // together with the notification text. Nothing here resolves the promise
                        // on success.
                        service.putExtra("code", resultCode);
                        service.putExtra("data", data);
                        service.putExtra("title", notificationTitle);
                        service.putExtra("content", notificationContent);
                        context.startForegroundService(service);
                    } else {
                        promise.reject("500", "NotAllowedError");
                    }
                }
            }
        };
        context.addActivityEventListener(listener);

        // This check runs before the consent screen is shown, so on versions below 26 the user is
        // never asked.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            context.removeActivityEventListener(listener);
            promise.reject("500", "NotAllowedLowerThan 26");
            return;
        }

        mMediaProjectionManager =
            (MediaProjectionManager) activity.getSystemService(
                    Context.MEDIA_PROJECTION_SERVICE
            );
        activity.startActivityForResult(
            mMediaProjectionManager.createScreenCaptureIntent(),
            REQUEST_CODE
        );
    }

		/**
		 * 停止录屏 （关闭 service）
		 *
		 * @param context ReactApplicationContext
		 * @param promise 回调
		 */
    public void stopScreenCapture(ReactApplicationContext context, Promise promise) {
        try {
            // A fresh intent for the same service class is enough to stop the service, so this
            // works even when the field was never set.
            service = new Intent(context, ScreenCaptureService.class);
            context.stopService(service);
            // Clearing the field lets a later requestScreenCapture pass its duplicate check.
            service = null;
            promise.resolve("200");
        } catch (Exception err) {
            promise.reject("500", err.getMessage());
        }
    }

    /**
		 * 开启录屏推流
		 *
		 * @param channel ZegoPublishChannel 发布流通道
		 * @param width Integer 发布流宽
		 * @param height Integer 发布流高
		 * @param promise Promise 回调
		 */
    public void enableScreenCapture(
        ZegoPublishChannel channel,
        int width,
        int height,
        Promise promise
    ) {
        try {
            ZegoCustomVideoCaptureConfig config = new ZegoCustomVideoCaptureConfig();
            // Frames are expected through a surface texture. The engine's video config uses the
            // 720p preset, while width and height go only to the capture handler.
            config.bufferType = ZegoVideoBufferType.SURFACE_TEXTURE;
            ZegoExpressEngine engine = ZegoExpressEngine.getEngine();
            engine.enableCustomVideoCapture(true, config, channel);
            engine.setCustomVideoCaptureHandler(
                new ScreenCaptureAndroid(mMediaProjection, width, height, engine)
            );
            engine.setVideoConfig(
                new ZegoVideoConfig(ZegoVideoConfigPreset.PRESET_720P),
                channel
            );
            promise.resolve("200");
        } catch (Exception err) {
            promise.reject("500", err.getMessage());
        }
    }

		/**
		 * 主动触发回调，用于通知调用方录屏权限获取成功
		 *
		 * @param mediaProjection 录屏权限
		 */
    public void noticeCapture(MediaProjection mediaProjection) {
        mMediaProjection = mediaProjection;
        // Requires an earlier requestScreenCapture, since that call is what stores the promise
        // resolved here.
        mRequestPromise.resolve("200");
    }

		/**
		 * 主动触发停止服务
		 *
		 * @param context ReactApplicationContext
		 */
    public void stopService(ReactApplicationContext context) {
        // Unlike stopScreenCapture, this uses the stored intent and settles no promise.
        context.stopService(service);
        service = null;
    }

		/**
		 * 获取 MediaProjectionManager 对象
		 *
		 * @return MediaProjectionManager
		 */
    public MediaProjectionManager getMediaProjectionManager() {
        // Null until requestScreenCapture has passed its version check.
        return mMediaProjectionManager;
    }
}
