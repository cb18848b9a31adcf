/*
 * Shows a web page whose url and title arrive as intent extras, with a back button that finishes
 * the activity.
 */
package com.alberix.paipanapp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

public class WebActivity extends Activity {
  private ImageView backImage;
  private TextView titleView;
  private WebView webView;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.web_layout);
    initView();
    initData();
  }

  private void initView() {
    backImage = findViewById(R.id.back_btn);
    titleView = findViewById(R.id.title);
    webView = findViewById(R.id.web_view);
  }

  private void initData() {
    Intent intent = getIntent();
    backImage.setOnClickListener(view -> finish());
    titleView.setText(intent.getStringExtra("title"));
    // JavaScript and DOM storage are enabled before the page loads, so the page can use them from
    // the start.
    WebSettings webSettings =  webView.getSettings();
    //设置webView支持javascript脚本
    webSettings.setJavaScriptEnabled(true);
    // 支持DOM存储
    webSettings.setDomStorageEnabled(true);
    String url  = intent.getStringExtra("url");
    webView.loadUrl(url);
    webView.setWebChromeClient(new WebChromeClient());
    // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
    // another app.
    webView.setWebViewClient(new WebViewClient());
  }
}
