/*
 * Opens a web page in a WebView under a toolbar titled from the extras. Callers use start with a
 * title and URL, or one of the open helpers, each of which passes a string-resource title and a
 * fixed page address. loadPageFromIntent reads both extras back after the layout is set.
 */
package com.welsania.pglive;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import androidx.appcompat.app.AppCompatActivity;

import common.base.ui.BaseActivity;

/**
 * 网页显示
 */
public class WebViewActivity extends BaseActivity {
    public static void start(AppCompatActivity fragmentActivity, String title, String url) {
        Intent intent = new Intent(fragmentActivity, WebViewActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("url", url);
        fragmentActivity.startActivity(intent);
    }

    public static void openHelp(AppCompatActivity fragmentActivity) {
        // The current time in milliseconds is appended as a query value, so each open requests a
        // distinct URL and a cache cannot serve an older copy of the page.
        start(fragmentActivity, fragmentActivity.getString(R.string.help_html), "http://www.appvendor.example/term/app_help.html?time=" + System.currentTimeMillis());
    }

    public static void openPrivacy(AppCompatActivity fragmentActivity) {
        start(fragmentActivity, fragmentActivity.getString(R.string.privacy), "http://www.appvendor.example/term/app_privacy_term.html?time=" + System.currentTimeMillis());
    }

    public static void openUserService(AppCompatActivity fragmentActivity) {
        start(fragmentActivity, fragmentActivity.getString(R.string.user_service), "http://www.appvendor.example/term/app_service_term.html?time=" + System.currentTimeMillis());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        loadPageFromIntent();
    }

    public void loadPageFromIntent() {
        Bundle bundle = getIntent().getExtras();
        // With no extras, neither the toolbar nor the page is set up.
        if (bundle != null) {
            String title = bundle.getString("title");
            String url = bundle.getString("url");
            setupToolbar(true, title);
            WebView webView = findViewById(R.id.webview);
            webView.loadUrl(url);
        }
    }
}
