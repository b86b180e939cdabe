/*
 * Fetches the family members for the token taken from the host activity and shows them through a
 * header adapter. The header row and the empty view both open FamilyAddActivity, and a member row
 * opens FamilyDetailActivity with that member as JSON; all three launches use request code 12.
 * onActivityResult then reloads the list on result 200 or shows the returned message on result
 * 418. onCreate must run before refresh, because it sets the token and activity that refresh and
 * the launches use.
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
import com.welsania.pglive.api.response.XFamily;
import com.welsania.pglive.api.response.XFamilyResponse;
import com.welsania.pglive.network.ApiClient;
import com.welsania.pglive.util.JsonUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Lists family members under a header row that opens the add screen. It must be hosted by a
 * FamilyActivity that supplies a non-empty token, or onCreate throws.
 */
public class FamilyListFragment extends BaseListFragment {

    /**
     * Read once in onCreate; every getFamilies call sends it.
     */
    private String token;
    /**
     * Set in onCreate; used as the Intent context and to show messages.
     */
    private FamilyActivity activity;

    // ------------重写部分--------------------------------

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // Reloads from the server each time the view is created; there is no local cache.
        refresh();
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new FamilyAdapter(getContext());
    }

    @Override
    public void onEmptyAction() {
        openAddFamily();
    }

    @Override
    protected void refresh() {
        // token is read from the activity in onCreate.
        Call<XFamilyResponse> call = ApiClient.getInstance().getFamilies(token);
        call.enqueue(new Callback<XFamilyResponse>() {
            @Override
            public void onResponse(Call<XFamilyResponse> call, Response<XFamilyResponse> response) {
                // A non-200 code or a null body leaves the current rows unchanged and shows
                // nothing; finishRefresh runs either way.
                XFamilyResponse apiResponse = response.body();
                if (apiResponse != null && apiResponse.getCode() == 200) {
                    getFamilyAdapter().setData(apiResponse.getData());
                }
                finishRefresh();
            }

            @Override
            public void onFailure(Call<XFamilyResponse> call, Throwable t) {
                finishRefresh();
                t.printStackTrace();
                activity.showMessage("网络错误");
            }
        });
    }

    public FamilyAdapter getFamilyAdapter() {
        // The cast holds because createAdapter always returns a FamilyAdapter.
        return (FamilyAdapter) getListAdapter();
    }

    public void openAddFamily(){
        Intent intent = new Intent(activity, FamilyAddActivity.class);
        startActivityForResult(intent, 12);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Logger.info("onActivityResult requestCode："+requestCode);
        Logger.info("onActivityResult resultCode："+resultCode);
        // For any other request code only the logs and the super call run.
        if(requestCode == 12){
            // Result codes are compared with 200 and 418 rather than RESULT_OK, so the launched
            // activities must finish with exactly these values.
            if(resultCode == 200){
                // 重新加载列表
                refresh();
            } else if(resultCode == 418){
                // A 418 result without an Intent shows nothing.
                if(data != null){
                    String message = data.getStringExtra("message");
                    // 显示返回的消息
                    activity.showMessage(message);
                }
            }
        }
    }

    @Override
    public int getEmptyImageRes() {
        return R.drawable.img_empty_add;
    }

    @Override
    public String getEmptyText() {
        return "暂无家庭成员，点击我开始邀请！";
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A host of another type fails on this cast with ClassCastException, and a missing
        // activity fails on the null check below.
        activity = (FamilyActivity) getActivity();
        if (activity == null) {
            throw new RuntimeException("no inside FamilyActivity.");
        }
        token = activity.getToken();
        if (TextUtils.isEmpty(token)) {
            throw new RuntimeException("token params is not null.");
        }
    }

    class FamilyAdapter extends HeaderRecyclerAdapter<XFamily> {

        public FamilyAdapter(Context context) {
            super(context);
        }

        private void onAddClick(View view) {
            openAddFamily();
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, int position, XFamily xFamily) {
            FamilyViewHolder mHolder = (FamilyViewHolder) holder;
            // The member's name fills the title view and the phone number fills the description.
            mHolder.title.setText(getItem(position).getName());
            mHolder.description.setText(getItem(position).getPhone());
        }

        @Override
        public void onItemClick(int position, XFamily xFamily) {
            Logger.info(position + "");
            openFamilyDetail(xFamily);
        }

        public void openAddFamily(){
            Intent intent = new Intent(activity, FamilyAddActivity.class);
            startActivityForResult(intent, 12);
        }

        /**
         * A null member is ignored. The member travels as JSON under the key data, and the detail
         * screen's result comes back through the same request code 12, so a 200 result reloads the
         * list.
         */
        public void openFamilyDetail(XFamily family){

            if(family != null){
                Bundle bundle = new Bundle();
                bundle.putString("data", JsonUtils.toJson(family));
                Intent intent = new Intent(activity, FamilyDetailActivity.class);
                intent.putExtras(bundle);
                startActivityForResult(intent, 12);
            }

        }

        @Override
        public RecyclerView.ViewHolder createHeaderHolder(ViewGroup viewGroup) {
            // An anonymous subclass is needed because RecyclerView.ViewHolder is abstract; the
            // header keeps no view fields.
            return new RecyclerView.ViewHolder(LayoutInflater.from(context).inflate(R.layout.item_family_header, viewGroup, false)) {
            };
        }

        @Override
        public void bindHeader(RecyclerView.ViewHolder holder) {
            // The whole header row is the tap target for adding a member.
            holder.itemView.setOnClickListener(v -> onAddClick(v));
        }

        @Override
        public RecyclerView.ViewHolder createItemHolder(ViewGroup viewGroup) {
            return new FamilyViewHolder(LayoutInflater.from(context).inflate(R.layout.item_share, viewGroup, false));
        }

    }

    /**
     * Holds the title and des views of one item_share row.
     */
    class FamilyViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public TextView description;

        public FamilyViewHolder(View view) {
            super(view);
            title = view.findViewById(R.id.title);
            description = view.findViewById(R.id.des);
        }
    }
}
