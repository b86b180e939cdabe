/*
 * Shows one family member passed in as JSON and lets the user delete them. onCreate parses the
 * "data" extra into family before initViews fills the name and phone fields, so the launching
 * intent must carry that extra. The delete button calls the server with the member's phone and the
 * token. A 200 reply sets result code 200 and closes; anything else shows a failure message.
 */
package com.welsania.pglive;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.welsania.p2p.support.Logger;
import com.welsania.pglive.api.response.XDefaultResponse;
import com.welsania.pglive.api.response.XFamily;
import com.welsania.pglive.network.ApiClient;
import com.welsania.pglive.util.JsonUtils;

import common.base.ui.BaseActivity;
import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/////////////////////////////////////////////////////////////////////////////////////
// Describe : 家庭成员的详情，能够显示成员信息，并且将其删除
/////////////////////////////////////////////////////////////////////////////////////
public class FamilyDetailActivity extends BaseActivity {
    private TextView nameText;
    private TextView phoneText;

    /**
     * Set only in onCreate from the "data" extra; initViews and deleteFamily both read it.
     */
    XFamily family;

    private void deleteFamily(){
        // The phone number identifies which member to delete.
        ApiClient.getInstance().deleteFamily(getToken(), family.getPhone()).enqueue(new Callback<XDefaultResponse>() {
            @Override
            public void onResponse(Call<XDefaultResponse> call, Response<XDefaultResponse> response) {
                XDefaultResponse body = response.body();
                // A null body counts as failure too.
                if (body==null || body.getCode() != 200) {
                    showMessage("删除失败");
                } else {
                    showMessage("删除成功");
                    // The result code is 200, not RESULT_OK, and no result data is attached.
                    setResult(body.getCode());
                    finish();
                }
            }

            @Override
            public void onFailure(Call<XDefaultResponse> call, Throwable th) {
                th.printStackTrace();
                // Network failures get their own message, distinct from a refusal by the server.
                showMessage("网络错误");
            }
        });

    }

    private void onDeleteClick(View v){
        deleteFamily();
    }

    public void initViews() {
        setupToolbar(true, "家庭成员");

        phoneText = findViewById(R.id.tvPhone);
        nameText = findViewById(R.id.tvName);
        nameText.setText(family.getName());
        phoneText.setText(family.getPhone());

        (findViewById(R.id.btnDelete)).setOnClickListener(v -> onDeleteClick(v));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_family_detail);

        Bundle bundle = this.getIntent().getExtras();
        if (bundle != null) {
            String data = bundle.getString("data");
            // The raw JSON is logged before parsing.
            Logger.log(data);
            if (!TextUtils.isEmpty(data)) {
                // An empty string is not parsed.
                family = JsonUtils.fromJson(data, XFamily.class);
            }
        }

        // Must come after the parse, because it reads family's fields.
        initViews();

    }

}
