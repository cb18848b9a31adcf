/*
 * Launch screen that lets the user into MainActivity only after the user policy is accepted. On
 * first use the policy dialog appears after a short delay. Its links open WebActivity with a page
 * and title, rejecting closes the screen, and agreeing checks three storage and phone permissions
 * before starting MainActivity. startReactActivity forwards a VIEW deep link from the launch
 * intent and then finishes the splash.
 */
package com.alberix.paipanapp;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;

import com.alberix.paipanapp.userPolicy.UserPolicyDialog;
import com.alberix.paipanapp.userPolicy.UserPolicyListener;

import java.util.List;

import util.PermissionController;

public class SplashScreenActivity extends Activity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash_layout);
    if (!UserPolicyDialog.isAgreeUserPolicy(SplashScreenActivity.this)) {
      // The splash layout stays up for 500 ms before the dialog appears, unless this screen has
      // closed or been recreated by then.
      new Handler().postDelayed(() -> {
        if (!isFinishing() && !isDestroyed()) {
          showUserPolicyDialog();
        }
      }, 500);
    } else {
      startReactActivity();
    }

  }

  @Override
  public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    // PermissionController matches this result to the request made in onAgree and calls that
    // request's listener.
    PermissionController.onRequestPermissionsResult(SplashScreenActivity.this, requestCode, permissions, grantResults);
  }

  private void showUserPolicyDialog() {
    UserPolicyDialog.show(this, new UserPolicyListener() {
      @Override
      public void clickUserAgreement() {
        Intent intent = new Intent();
        intent.setClass(SplashScreenActivity.this, WebActivity.class);
        intent.putExtra("url", "http://www.app-vendor.example/agreement/getNewAgreementContent/6/5971582.html");
        intent.putExtra("title", "用户协议");
        startActivity(intent);
      }

      @Override
      public void clickPrivacyPolicy() {
        Intent intent = new Intent();
        intent.setClass(SplashScreenActivity.this, WebActivity.class);
        intent.putExtra("url", "http://www.app-vendor.example/agreement/getNewAgreementContent/6/5985083.html");
        intent.putExtra("title", "隐私政策");
        startActivity(intent);
      }

      @Override
      public void onReject() {
        // Rejecting finishes the splash without starting MainActivity.
        finish();
      }

      @Override
      public void onAgree() {
        String[] permissions = new String[]{
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.READ_PHONE_STATE
        };
        // Counts the granted permissions; e.g. storage granted but phone state not gives 2 of 3,
        // so the request below is made with code 1000.
        int granted = 0;
        for (String permission : permissions) {
          if (ActivityCompat.checkSelfPermission(SplashScreenActivity.this, permission)
                  == PackageManager.PERMISSION_GRANTED) {
            granted++;
          }
        }
        if (granted == permissions.length) {
          startReactActivity();
        } else {
          // Both outcomes start MainActivity, so a denial does not block entry.
          PermissionController.requestPermissions(SplashScreenActivity.this, 1000, permissions, new PermissionController.RequestPermissionListener() {
            @Override
            public void onGranted(List<String> permissions) {
              startReactActivity();
            }

            @Override
            public void onDenied(List<String> permissions) {
              // 虽然拒绝了权限，但也启动MainActivity
              startReactActivity();
            }
          });
        }
      }
    });
  }

  private void startReactActivity() {
    Intent intent = new Intent();
    intent.setClass(SplashScreenActivity.this, MainActivity.class);
    // 将data保留到MainActivity中去
    setData(intent);
    // The deep link is copied before this call, so MainActivity gets it in its launch intent.
    startActivity(intent);
    // 动画
    overridePendingTransition(R.anim.anim_in, R.anim.anim_out);
    // Finishing removes the splash from the back stack, so Back from MainActivity does not return
    // here.
    finish();
  }

  /**
   * 获取启动页activity携带的数据，并把它存入intent里
   * @param intent 要传递到MainActivity里的intent
   */
  private void setData(Intent intent) {
    try {
      Intent launchIntent = getIntent();
      String action = launchIntent.getAction();
      Uri data = launchIntent.getData();
      // Only a VIEW action with a URI is forwarded; any other launch starts MainActivity with no
      // data or action.
      if (Intent.ACTION_VIEW.equals(action) && data != null) {
        intent.setData(data);
        intent.setAction(action);
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
