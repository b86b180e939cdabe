/*
 * Lists the cloud-stored videos of one device page by page, optionally limited to a date range,
 * and opens each one for playback. The device id comes from newInstance's arguments and is kept
 * across recreation through saved state. The token is read from TokenStore in onViewCreated before
 * the first refresh. loadData picks the dated or undated query depending on whether setDateRange
 * has set both dates, and both queries feed one callback that fills the adapter and sets whether
 * more pages exist. Tapping a video plays it or shows its text, and unread entries are marked read
 * on the server.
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

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.welsania.p2p.support.Logger;
import com.welsania.p2p.views.SpaceItemDecoration;
import com.welsania.pglive.api.response.XBaseResponse;
import com.welsania.pglive.api.response.XDefaultResponse;
import com.welsania.pglive.api.response.XMessageEvent;
import com.welsania.pglive.api.response.XMessageEventResponse;
import com.welsania.pglive.network.ApiClient;
import com.welsania.pglive.util.DateUtils;
import com.welsania.pglive.util.JsonUtils;

import common.storage.local.prefs.TokenStore;
import lib.ui.base.adapter.PagedRecyclerAdapter;
import lib.ui.base.fragment.BasePagedListFragment;
import lib.ui.base.model.LoadMoreState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.Calendar;
import java.util.List;

public class PlaybackCloudFragment extends BasePagedListFragment {

    /**
     * Read in onViewCreated and sent with both queries and with markAsRead.
     */
    private String token;
    /**
     * Set from the arguments, then overridden by saved state when present. It is sent with every
     * query.
     */
    private String deviceId;
    /**
     * setDateRange sets both dates together, and the dated query is used only when both are
     * non-empty. Neither date is saved, so a recreated fragment lists without a range until
     * setDateRange is called again.
     */
    private String startDate;
    private String endDate;
    private final String TAG =  PlaybackCloudFragment.class.getSimpleName();
    private CloudVideoAdapter adapter;

    /**
     * Passes the device id through the arguments, which survive fragment recreation.
     */
    public static PlaybackCloudFragment newInstance(String deviceId) {
        PlaybackCloudFragment fragment = new PlaybackCloudFragment();
        Bundle bundle = new Bundle();
        bundle.putString("deviceId", deviceId);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new SpaceItemDecoration();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        Logger.log(TAG, "onSaveInstanceState");
        // Only deviceId is stored, and onCreate reads it back under the same key.
        outState.putString("deviceId", deviceId);
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Logger.log(TAG, "onViewStateRestored");
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        Logger.log(TAG, "initView");

        // token must be set before refresh, since both queries in loadData send it.
        token = TokenStore.getInstance().getToken(getContext());
        refresh();
    }

    @Override
    public void loadData(int page, int pageSize) {
        // One callback serves both queries, so the dated and undated lists are paged and finished
        // the same way.
        Callback<XMessageEventResponse> callback = new Callback<XMessageEventResponse>() {
            @Override
            public void onResponse(Call<XMessageEventResponse> call, Response<XMessageEventResponse> response) {
                XMessageEventResponse content = response.body();
                if (content != null && content.getCode() == 200) {
                    List<XMessageEvent> list = content.getData();
                    adapter.setPageData(page, list);

                    LoadMoreState loadState = new LoadMoreState();
                    // With a page size of 10, 7 items mark the end of the list, while exactly 10
                    // allows another request.
                    loadState.setNoMore(list.size() < getPageSize());
                    setLoadMoreState(loadState);
                }
                // Finished on every answer and on failure, so the page can be asked for again.
                finishRefresh();
            }

            @Override
            public void onFailure(Call<XMessageEventResponse> call, Throwable t) {
                finishRefresh();
                t.printStackTrace();
            }
        };

        // Both dates must be non-empty. A range with only one end falls back to the undated query.
        if (!TextUtils.isEmpty(startDate) && !TextUtils.isEmpty(endDate)) {
            ApiClient.getInstance().getCloudVideosByDate(token, deviceId, startDate, endDate, page, pageSize).enqueue(callback);
        } else {
            ApiClient.getInstance().getCloudVideos(token, deviceId, page, pageSize).enqueue(callback);
        }
    }

    @Override
    public PagedRecyclerAdapter createAdapter() {
        // Cached so that loadData and the markAsRead callback update the adapter the list shows.
        if (adapter == null) {
            adapter = new CloudVideoAdapter(getContext());
        }
        return adapter;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Logger.log(TAG, "onActivityCreated");
    }

    /**
     * Formats both ends with DateUtils and reloads through refresh, so the next loadData uses the
     * dated query.
     */
    public void setDateRange(Calendar start, Calendar end) {
        Logger.log(TAG, "setOptionDate:" + this);
        startDate = DateUtils.formatCalendar(start);
        endDate = DateUtils.formatCalendar(end);
        Logger.log(startDate + "-" + endDate);
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log(TAG, "onCreate:" + this);
        if (getArguments() != null) {
            deviceId = getArguments().getString("deviceId");
        }

        // Saved state is read after the arguments, so its deviceId wins when both are present.
        if (savedInstanceState != null) {
            deviceId = savedInstanceState.getString("deviceId");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Logger.log(TAG, "onCreateView" + this);
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Logger.log(TAG, "onDestroy");
    }

    @Override
    public int getEmptyImageRes() {
        return R.drawable.img_empty_timer;
    }

    @Override
    public String getEmptyText() {
        return "没有云存储数据！";
    }

    @Override
    protected int getInitialPage() {
        return 0;
    }

    @Override
    protected int getPageSize() {
        // Also the threshold for ending paging in loadData.
        return 10;
    }

    class CloudVideoAdapter extends PagedRecyclerAdapter<XMessageEvent> {

        public CloudVideoAdapter(Context context) {
            super(context);
        }

        @Override
        public void bindItem(RecyclerView.ViewHolder holder, final int position, XMessageEvent message) {
            CloudVideoViewHolder h = (CloudVideoViewHolder) holder;
            h.titleView.setText(message.getTitle());
            // Rows show only the title and date. The content appears in the dialog for events
            // without a media URL.
            h.dateView.setText(DateUtils.formatDate(message.getCreateDate()));
        }

        @Override
        public void onItemClick(final int position, final XMessageEvent message) {
            if (!TextUtils.isEmpty(message.getMediaUrl())) {
                openPlayback(message);
            } else {
                // The dialog needs a context, so it is skipped once the fragment is detached.
                if (getContext() != null) {
                    new AlertDialog.Builder(getContext()).setTitle(message.getTitle()).setMessage(message.getContent()).setPositiveButton("确定", null).show();
                }
            }

            Logger.log(tag, "url: " + message.getMediaUrl());
            if (!message.isRead()) {
                ApiClient.getInstance().markAsRead(token, message.getId()).enqueue(new Callback<XDefaultResponse>() {
                    @Override
                    public void onResponse(Call<XDefaultResponse> call, Response<XDefaultResponse> response) {

                        XBaseResponse r = response.body();

                        // Only a 200 answer marks the event read locally and redraws its row. On
                        // failure the event stays unread, and a later tap asks again.
                        if (r != null && r.getCode() == 200) {
                            message.setRead(true);
                            adapter.updateItem(position, message);
                        }

                    }

                    @Override
                    public void onFailure(Call<XDefaultResponse> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
            }
        }

        @Override
        public RecyclerView.ViewHolder createItemHolder(ViewGroup parent) {
            View v = LayoutInflater.from(context).inflate(R.layout.item_cloud_playback_video, parent, false);
            return new CloudVideoViewHolder(v);
        }
    }

    class CloudVideoViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView dateView;

        public CloudVideoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.title);
            dateView = itemView.findViewById(R.id.date);
        }
    }

    /**
     * Sends the whole event as JSON under the "json" extra to the playback activity, the same way
     * MessageEventFragment does.
     */
    private void openPlayback(XMessageEvent message) {
        Intent intent = new Intent(getActivity(), PlayBackCloudPlayerOnlineActivity.class);
        intent.putExtra("json", JsonUtils.toJson(message));
        startActivity(intent);
    }
}
