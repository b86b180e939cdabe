/*
 * Lists the users one device is shared with, and lets the owner add users or open a share's
 * detail. onCreate takes deviceId from the hosting ShareByDeviceActivity's extras and the token
 * from that activity, and refuses to continue without either. refresh loads the share list into
 * both the adapter and the shares field. The header row and the empty view both open
 * FamilySelectActivity with request code 16; its result is sent through shareToMembers. A row
 * opens ShareByDeviceDetailActivity with code 17, and a reported deletion triggers a reload.
 */
package com.welsania.pglive;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import lib.ui.base.adapter.BaseRecyclerAdapter;
import lib.ui.base.adapter.HeaderRecyclerAdapter;
import lib.ui.base.fragment.BaseListFragment;

import com.welsania.p2p.support.Logger;
import com.welsania.pglive.api.response.XBaseResponse;
import com.welsania.pglive.api.response.XDefaultResponse;
import com.welsania.pglive.api.response.XMyShare;
import com.welsania.pglive.api.response.XMyShareResponse;
import com.welsania.pglive.network.ApiClient;
import com.welsania.pglive.util.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * Fills in the base list fragment's hooks: the adapter, the empty-state image and text, the empty
 * action and the reload.
 */
public class ShareByDeviceFragment extends BaseListFragment {
    /**
     * Set in onCreate and used for messages and as the Intent context; the cast there requires
     * this fragment to be hosted by ShareByDeviceActivity.
     */
    private ShareByDeviceActivity activity;
    private String deviceId;
    private String token;
    /**
     * Replaced on each successful refresh, and read by openFamilySelect to send the phones already
     * shared; before the first response it is empty, so an empty array is sent.
     */
    private List<XMyShare> shares = new ArrayList<>();

    // 分享给新用户
    private void shareToMembers(String[] phones, String deviceId) {
        // Shares the device with all given phones in one request. Code 200 reloads the list, any
        // other code shows the server's message, a null body "分享失败" and a network failure
        // "网络错误".
        ApiClient.getInstance().share(token, phones, deviceId).enqueue(new Callback<XDefaultResponse>() {
            @Override
            public void onResponse(Call<XDefaultResponse> call, Response<XDefaultResponse> response) {
                // Retrofit gives a null body for a non-2xx status, and that case goes to the else
                // branch.
                XBaseResponse r = response.body();
                if (r != null && r.getCode() == 200) {
                    refresh();
                } else {
                    activity.showMessage(r != null ? r.getMessage() : "分享失败");
                }
            }

            @Override
            public void onFailure(Call<XDefaultResponse> call, Throwable t) {
                t.printStackTrace();
                activity.showMessage("网络错误");
            }
        });
    }

    @Override
    public void onViewCreated(View rootView) {
        super.onViewCreated(rootView);
        // The first load happens here, after onCreate has set the deviceId and token that refresh
        // sends.
        refresh();
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new ShareAdapter(getContext());
    }

    @Override
    public void onEmptyAction() {
        // Does the same as tapping the list header.
        getShareAdapter().openFamilySelect();
    }

    @Override
    protected void refresh() {
        // 获取我的设备分享信息
        ApiClient.getInstance().getMyShares(token, deviceId).enqueue(new Callback<XMyShareResponse>() {
            @Override
            public void onResponse(Call<XMyShareResponse> call, Response<XMyShareResponse> response) {
                // Only a code-200 body replaces the data; any other body keeps the old list and
                // shows no message, and finishRefresh runs in both cases.
                XMyShareResponse r = response.body();
                if (r != null && r.getCode() == 200) {
                    // The field and the adapter receive the same list, so openFamilySelect works
                    // from exactly the rows on screen.
                    shares = r.getData();
                    getShareAdapter().setData(r.getData());
                }
                finishRefresh();
            }

            @Override
            public void onFailure(Call<XMyShareResponse> call, Throwable t) {
                finishRefresh();
                t.printStackTrace();
                activity.showMessage("网络错误");
            }
        });
    }

    public ShareAdapter getShareAdapter() {
       // The cast relies on the base fragment returning the adapter built by createAdapter, which
       // is always a ShareAdapter.
       return (ShareAdapter) super.getListAdapter();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.log("onActivityResult requestCode：" + requestCode);
        Logger.log("onActivityResult resultCode：" + resultCode);
        // The cases match the request codes used by openFamilySelect (16) and openDetail (17).
        switch (requestCode) {
            case 16:
                if (resultCode == 110) {
                    if(data != null){
                        // The picked phones come back under the same "data" key that
                        // openFamilySelect used to send the phones already shared.
                        String[] phones = data.getStringArrayExtra("data");
                        for(int i = 0; i < phones.length; i ++){
                            Logger.log("收:" + phones[i]);
                        }
                        shareToMembers(phones, deviceId);
                    }
                }
                break;
            case 17:
                // 删除分享
                if (resultCode == ShareByDeviceDetailActivity.resultDeletedCode) {
                    refresh();
                }
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // getActivity() returns null when the fragment is not attached; a host of another type
        // fails the cast with ClassCastException before the null check is reached.
        activity = ((ShareByDeviceActivity) getActivity());
        if (activity == null) {
            throw new RuntimeException("no inside ShareByDeviceActivity.");
        }
        Bundle bundle = activity.getExtras();
        if (bundle != null) {
            deviceId = bundle.getString("deviceId");
        }
        token = activity.getToken();
        // The checks run after both reads, so refresh and shareToMembers, which send these values
        // to the API, never run with an empty id or token.
        if (TextUtils.isEmpty(deviceId)) {
            throw new RuntimeException("deviceId params is not null.");
        }
        if (TextUtils.isEmpty(token)) {
            throw new RuntimeException("token params is not null.");
        }
    }

    @Override
    public int getEmptyImageRes() {
        return R.drawable.img_empty_add;
    }

    @Override
    public String getEmptyText() {
        return "暂无分享，点击我开始共享设备吧！";
    }

    /**
     * The header opens the family picker, and each item row shows a share's name as the title and
     * its phone as the description.
     */
    class ShareAdapter extends HeaderRecyclerAdapter<XMyShare> {
        public ShareAdapter(Context context) {
            super(context);
        }

        private void onHeaderClick(View view) {
            openFamilySelect();
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder viewHolder, int position, XMyShare item) {
            ShareItemViewHolder shareItemViewHolder = (ShareItemViewHolder) viewHolder;
            shareItemViewHolder.title.setText(getItem(position).getName());
            shareItemViewHolder.description.setText(getItem(position).getPhone());
        }

        @Override
        public void onItemClick(int position, XMyShare item) {
            Logger.log(position+"");
            if (item != null) {
                openDetail(item);
            }
        }

        public void openDetail(XMyShare share) {
            Intent intent = new Intent(activity, ShareByDeviceDetailActivity.class);
            // The share goes to the detail screen as a JSON string under "data".
            intent.putExtra("data", JsonUtils.toJson(share));
            startActivityForResult(intent, 17);
        }
        public void openFamilySelect() {

            // Phones are taken from the shares field: two shares give a two-element array, and
            // none give an empty array.
            String[] phones = new String[shares.size()];
            for (int i = 0; i < shares.size(); i ++) {
                phones[i] = shares.get(i).getPhone();
            }
            Intent intent = new Intent(activity, FamilySelectActivity.class);
            intent.putExtra("data",  phones);
            startActivityForResult(intent, 16);
        }

        @Override
        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup parent) {
            View headerView = LayoutInflater.from(context).inflate(R.layout.item_share_header, parent, false);
            // The header binds no fields, but RecyclerView.ViewHolder is abstract, so an empty
            // anonymous subclass is needed.
            return new RecyclerView.ViewHolder(headerView) {
            };
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder viewHolder) {
            // The listener is set again on every header bind.
            viewHolder.itemView.setOnClickListener(view -> {
                onHeaderClick(view);
            });
        }

        @Override
        public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
            return new ShareItemViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share, parent, false));
        }
    }

    /**
     * Holds the item_share views: title for the name and des for the phone.
     */
    class ShareItemViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;

        public ShareItemViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            description = itemView.findViewById(R.id.des);
        }
    }
}
