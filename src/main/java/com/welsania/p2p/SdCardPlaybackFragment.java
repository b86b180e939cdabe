/*
 * Lists the recording files on a device's SD card and opens playback for the row that is tapped.
 * On view creation it reads the device id and asks LiveManager for the file list; when that
 * request completes, showVideos fills the adapter. search stores a time window and re-fills the
 * adapter from LiveManager without a new request.
 */
package com.welsania.p2p;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.welsania.p2p.live.LiveManager;
import com.welsania.p2p.model.VideoData;
import com.welsania.pglive.util.DateUtils;

import java.util.Calendar;

import lib.ui.base.adapter.BaseRecyclerAdapter;
import lib.ui.base.fragment.BaseListFragment;

/**
 * SD卡录像列表：向设备请求录像文件列表，可按时间段筛选，点按一行打开回放
 */
public class SdCardPlaybackFragment extends BaseListFragment {
    private String deviceId;
    // 筛选的时间段，都设置了才筛选
    private Calendar startTime;
    private Calendar endTime;

    /**
     * Passes the device id through fragment arguments so it survives the fragment being recreated;
     * onViewCreated reads it back under the same key.
     */
    public static SdCardPlaybackFragment newInstance(String deviceId) {
        Bundle args = new Bundle();
        args.putString("deviceId", deviceId);
        SdCardPlaybackFragment fragment = new SdCardPlaybackFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // Requires the arguments set by newInstance.
        deviceId = getArguments().getString("deviceId");
        refresh();
    }

    /**
     * 请求设备的录像文件列表，下载完成（onFileFinished）后显示
     */
    @Override
    protected void refresh() {
        // showVideos runs when the list request completes, which may be after the view is gone.
        LiveManager.getInstance().requestPlaybackList(this::showVideos);
    }

    /**
     * 按时间段筛选已下载的列表
     */
    public void search(Calendar start, Calendar end) {
        startTime = start;
        endTime = end;
        // Before the adapter exists, only the window is stored; the first showVideos after loading
        // applies it.
        if (getListAdapter() != null) {
            showVideos();
        }
    }

    @SuppressWarnings("unchecked")
    private void showVideos() {
        // finishRefresh runs first, so the refresh indicator stops even when the view is gone and
        // nothing is shown.
        finishRefresh();
        // 列表下载完成时界面可能已销毁
        if (getListAdapter() == null || getView() == null) {
            return;
        }
        LiveManager client = LiveManager.getInstance();
        // A window needs both ends; if only one is set, or after search(null, null), the full list
        // is shown. For example, a start of 09:00 with no end still gives getVideoList.
        getListAdapter().setData(startTime != null && endTime != null
                ? client.getVideosBetween(startTime, endTime) : client.getVideoList());
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        return new VideoAdapter();
    }

    @Override
    public int getEmptyImageRes() {
        return R.drawable.img_empty_timer;
    }

    @Override
    public String getEmptyText() {
        return "SD卡没有录像";
    }

    class VideoAdapter extends BaseRecyclerAdapter<VideoData> {

        VideoAdapter() {
            super(getContext());
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_cloud_playback_video, parent, false);
            // An anonymous ViewHolder is enough because onBindViewHolder finds the views again by
            // id instead of caching them.
            RecyclerView.ViewHolder holder = new RecyclerView.ViewHolder(v) {
            };
            // Wires the row to onItemClick below, which receives the position and the item.
            bindItemClick(holder);
            return holder;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // The date text uses the same DateUtils format that onItemClick sends to the player.
            VideoData video = getItem(position);
            ((TextView) holder.itemView.findViewById(R.id.title)).setText(video.getName());
            ((TextView) holder.itemView.findViewById(R.id.date)).setText(DateUtils.formatCalendar(video.getTime()));
        }

        /**
         * 打开回放，参数 id、fileName、date
         */
        @Override
        public void onItemClick(int position, VideoData video) {
            // The player gets the device id under the key id, not deviceId, and the recording time
            // as the same formatted string shown in the row.
            Intent intent = new Intent(getContext(), PlayBackSDCardVideoPlayerActivity.class);
            intent.putExtra("id", deviceId);
            intent.putExtra("fileName", video.getName());
            intent.putExtra("date", DateUtils.formatCalendar(video.getTime()));
            startActivity(intent);
        }
    }
}
