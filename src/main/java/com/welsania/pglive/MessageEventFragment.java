/*
 * Lists the user's message events page by page from the server and opens each one on tap.
 * onViewCreated reads the token from TokenStore and starts a refresh. The paged base class then
 * calls loadData, whose answer fills the adapter and sets whether more pages exist. Tapping an
 * event opens cloud playback when it has a media URL, or shows its text in a dialog otherwise. An
 * unread event is then marked read on the server and redrawn without its unread dot.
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
import com.welsania.pglive.api.response.XBaseResponse;
import com.welsania.pglive.api.response.XDefaultResponse;
import com.welsania.pglive.api.response.XMessageEvent;
import com.welsania.pglive.api.response.XMessageEventResponse;
import com.welsania.pglive.network.ApiClient;
import com.welsania.pglive.util.DateUtils;
import com.welsania.pglive.util.JsonUtils;
import com.welsania.pglive.views.MyCirceView;

import common.storage.local.prefs.TokenStore;
import lib.ui.base.adapter.PagedRecyclerAdapter;
import lib.ui.base.fragment.BasePagedListFragment;
import lib.ui.base.model.LoadMoreState;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public class MessageEventFragment extends BasePagedListFragment {

    private String token;
    /**
     * Created once by createAdapter and also used by the callbacks of loadData and markAsRead, so
     * they update the same adapter the list shows.
     */
    private MessageEventAdapter adapter;

    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);

        // token must be set before refresh, since loadData sends it with every page request.
        token = TokenStore.getInstance().getToken(getContext());
        refresh();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void loadData(int page, int pageSize) {
        // page and pageSize come from the base class. Pages start at 0 here, as getInitialPage
        // sets, with 30 items each.
        ApiClient.getInstance().getMessageEvents(token, page, pageSize).enqueue(new Callback<XMessageEventResponse>() {
            @Override
            public void onResponse(Call<XMessageEventResponse> call, Response<XMessageEventResponse> response) {
                XMessageEventResponse content = response.body();
                if (content != null && content.getCode() == 200) {
                    List<XMessageEvent> list = content.getData();
                    // Stores the list for that page index in the adapter. A code other than 200
                    // leaves the adapter unchanged.
                    adapter.setPageData(page, list);

                    LoadMoreState loadState = new LoadMoreState();
                    // A short page ends paging. With a page size of 30, 12 items set noMore, while
                    // exactly 30 lets another page be requested, which may come back empty.
                    loadState.setNoMore(list.size() < getPageSize());
                    setLoadMoreState(loadState);
                }
                // The refresh indicator is finished on every answer, whatever its code, and on
                // failure.
                finishRefresh();
            }

            @Override
            public void onFailure(Call<XMessageEventResponse> call, Throwable t) {
                finishRefresh();
                // Failures are only logged, and no message is shown.
                t.printStackTrace();
            }
        });
    }

    @Override
    public PagedRecyclerAdapter createAdapter() {
        // Returns the same adapter on later calls, so the field and the list always refer to one
        // adapter.
        if (adapter == null) {
            adapter = new MessageEventAdapter(getContext());
        }
        return adapter;
    }

    @Override
    protected int getInitialPage() {
        return 0;
    }

    @Override
    protected int getPageSize() {
        // Also the threshold that loadData compares each page against.
        return 30;
    }

    @Override
    public int getEmptyImageRes() {
        return R.drawable.img_empty_timer;
    }

    @Override
    public String getEmptyText() {
        return "还没有消息通知！";
    }

    private void openPlayback(XMessageEvent message) {
        Intent intent = new Intent(getActivity(), PlayBackCloudPlayerOnlineActivity.class);
        // The whole event is serialized to JSON and sent under the "json" extra rather than as
        // single fields.
        String json = JsonUtils.toJson(message);
        Logger.log("Test", json);
        intent.putExtra("json", json);
        startActivity(intent);
    }

    class MessageEventViewHolder extends RecyclerView.ViewHolder {

        public TextView titleView;
        public TextView dateView;
        public TextView contentView;
        /**
         * The dot is shown only for unread events.
         */
        private MyCirceView statusView;

        public MessageEventViewHolder(View itemView) {
            super(itemView);

            titleView = itemView.findViewById(R.id.tvTitle);
            dateView = itemView.findViewById(R.id.tvDate);
            contentView = itemView.findViewById(R.id.tvContent);
            statusView = itemView.findViewById(R.id.statusView);
        }
    }

    class MessageEventAdapter extends PagedRecyclerAdapter<XMessageEvent> {

        public MessageEventAdapter(Context context) {
            super(context);
        }


        @Override
        public void bindItem(RecyclerView.ViewHolder holder, final int position, XMessageEvent message) {
            MessageEventViewHolder h = (MessageEventViewHolder) holder;

            h.titleView.setText(message.getTitle());
            h.contentView.setText(message.getContent());
            h.dateView.setText(DateUtils.formatDate(message.getCreateDate()));

            if (message.isRead()) {
                // INVISIBLE rather than GONE keeps the dot's space, so rows lay out the same
                // whether read or not.
                h.statusView.setVisibility(View.INVISIBLE);
            } else {
                h.statusView.setVisibility(View.VISIBLE);
            }

        }


        @Override
        public void onItemClick(final int position, final XMessageEvent message) {
            // An event with a media URL opens playback. Otherwise its title and content appear in
            // a dialog, which is shown only while the fragment has an activity.
            if (!TextUtils.isEmpty(message.getMediaUrl())) {
                openPlayback(message);
            } else {
                if (getActivity() != null) {
                    new AlertDialog.Builder(getActivity()).setTitle(message.getTitle()).setMessage(message.getContent())
                            .setPositiveButton("确定", null).show();
                }
            }
            Logger.log(tag, "url: " + message.getMediaUrl());
            // Runs after either branch, and read events skip the request.
            if (!message.isRead()) {
                ApiClient.getInstance().markAsRead(token, message.getId()).enqueue(new Callback<XDefaultResponse>() {
                    @Override
                    public void onResponse(Call<XDefaultResponse> call, Response<XDefaultResponse> response) {

                        XBaseResponse r = response.body();

                        if (r != null && r.getCode() == 200) {
                            // The local flag is set only after the server answers 200. updateItem
                            // then redraws the row at the tapped position so the dot disappears. A
                            // failure leaves the row unread, so a later tap asks again.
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
            View v = LayoutInflater.from(context).inflate(R.layout.item_message_event, parent, false);
            return new MessageEventViewHolder(v);
        }
    }
}
