/*
 * Abstract base for screens that show a full-screen preview image for a message event passed as
 * JSON in the "json" extra. onCreate parses the event, then Glide loads its image URL with the
 * stored token as the Authorization header. Subclasses reuse the event, the cached token and the
 * helpers for the waiting dialog and the preview.
 */
package com.welsania.pglive;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.welsania.p2p.support.Logger;
import com.welsania.pglive.api.response.XMessageEvent;
import com.welsania.pglive.util.JsonUtils;

import common.storage.local.prefs.TokenStore;
import common.ui.widget.dialog.WaitingDialog;

public abstract class BasePreviewActivity extends AppCompatActivity {
    private final String TAG = getClass().getSimpleName();
    private ImageView previewView;
    private XMessageEvent messageEvent;
    private String token;

    /**
     * The token is sent as the whole Authorization header value, so any scheme prefix must already
     * be part of the stored string.
     */
    private void loadPreview(String bearerToken, String url) {
        Glide.with(this)
                .load(new GlideUrl(url, new LazyHeaders.Builder()
                        .addHeader("Authorization", bearerToken)
                        .build()))
                .into(previewView);
    }

    protected void hidePreview() {
        previewView.setVisibility(View.GONE);
    }

    protected void hideLoading() {
        // Posted with runOnUiThread so subclasses can end loading from background threads.
        runOnUiThread(WaitingDialog::dismiss);
    }

    public XMessageEvent getMessageEvent() {
        return messageEvent;
    }

    public String getToken() {
        // Read from TokenStore only while the cached value is empty, and kept after that.
        if (TextUtils.isEmpty(token)) {
            token = TokenStore.getInstance().getToken(this);
        }
        return token;
    }

    protected void showWaiting() {
        WaitingDialog.show(this, "请等待");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_local_video);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // Parsing failure is fatal: a "json" extra that does not map to XMessageEvent ends
            // onCreate with an IllegalArgumentException.
            messageEvent = JsonUtils.fromJson(extras.getString("json"), XMessageEvent.class);
            if (messageEvent == null) {
                Logger.error(TAG, "extras data is null.");
                throw new IllegalArgumentException("extras not XMessageEvent.class JSON String.");
            }
        }

        previewView = findViewById(R.id.videoPreview);
        loadPreview(getToken(), messageEvent.getImgUrl());
    }
}
