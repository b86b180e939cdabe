/*
 * Shows one share, passed as JSON in the "data" extra, and lets the user delete it through the
 * API. onCreate parses the share, then bindViews fills in the name, phone and status and wires up
 * the delete button. On a reply with code 200, the activity sets its result to resultDeletedCode
 * and finishes. Any other reply, or a network failure, only shows a message.
 */
package com.welsania.pglive;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welsania.p2p.support.Logger;
import com.welsania.pglive.api.response.XDefaultResponse;
import com.welsania.pglive.api.response.XMyShare;
import com.welsania.pglive.network.ApiClient;
import com.welsania.pglive.util.JsonUtils;

import common.base.ui.BaseActivity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * 设备的分享详细，用于删除
 */
public class ShareByDeviceDetailActivity extends BaseActivity {
    private TextView phoneView;
    private TextView statusView;
    private TextView nameView;
    /**
     * Result code 14 is returned to the starting activity after a successful delete. Being public
     * and static, it lets callers compare the result they receive against it.
     */
    public static int resultDeletedCode = 14;


    /**
     * Parsed from the "data" extra. It stays null when there are no extras or the string is empty.
     */
    XMyShare share;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share_detail);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            String data = bundle.getString("data");
            Logger.log(data);
            if (!TextUtils.isEmpty(data)) {
                share = JsonUtils.fromJson(data, XMyShare.class);
                Logger.log(share.toString());
            }
        }

        bindViews();
    }


    public void bindViews() {
        setupToolbar(true, "分享管理");
        phoneView = findViewById(R.id.tvPhone);
        statusView = findViewById(R.id.tvStatus);
        nameView = findViewById(R.id.tvName);

        nameView.setText(share.getName());
        phoneView.setText(share.getPhone());
        // isEnable true shows the normal-status label, and false shows the frozen label.
        statusView.setText(share.isEnable() ? "正常" : "冻结");

        findViewById(R.id.btnDelete).setOnClickListener(v -> onDeleteClicked(v));
    }


    private void onDeleteClicked(View v) {
        deleteShare();
    }

    /**
     * The request sends the session token and the share's id and runs asynchronously through
     * enqueue. Retrofit on Android delivers the callbacks on the main thread, so the message,
     * setResult and finish calls run there.
     */
    private void deleteShare() {
        ApiClient.getInstance()
                .deleteShare(getToken(), share.getId())
                .enqueue(new Callback<XDefaultResponse>() {
                    @Override
                    public void onResponse(Call<XDefaultResponse> call, Response<XDefaultResponse> response) {
                        XDefaultResponse resp = response.body();
                        // A null body, as Retrofit gives for a non-2xx HTTP status, or any code
                        // other than 200 is treated as a failed delete.
                        if (resp != null && resp.getCode() == 200) {
                            showMessage("删除成功");
                            setResult(resultDeletedCode);
                            finish();
                        } else {
                            showMessage("删除失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<XDefaultResponse> call, Throwable t) {
                        t.printStackTrace();
                        showMessage("网络错误");
                    }
                });
    }
}
