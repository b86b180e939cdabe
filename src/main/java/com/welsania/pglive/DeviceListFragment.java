/*
 * Shows the user's devices in a list: the devices they own and the devices shared with them, first
 * from the local greenDAO cache and then from the server. Both sources go through
 * mergeAndShowDevices. It turns the response objects into P2PDevices rows, carries over the online
 * status of rows already shown, replaces the adapter data and hands the list to an OnlineChecker,
 * whose callbacks update rows through updateDeviceStatus. A row's overflow menu leads to share,
 * rename, delete or cancel-share calls; the rename, delete and cancel-share calls change the
 * adapter only after the server answers. The host activity must implement OnDeviceListListener,
 * which supplies the token for every request and receives row taps, while EventBus events append
 * newly bound devices.
 */
package com.welsania.pglive;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.ListPopupWindow;
import androidx.recyclerview.widget.RecyclerView;

import lib.ui.base.adapter.BaseRecyclerAdapter;
import lib.ui.base.fragment.BaseListFragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.welsania.p2p.live.StoragePaths;
import com.welsania.p2p.model.P2PDevices;
import com.welsania.p2p.online.OnlineChecker;
import com.welsania.p2p.support.Logger;
import com.welsania.pglive.api.response.XDefaultResponse;
import com.welsania.pglive.api.response.XDevices;
import com.welsania.pglive.api.response.XDevicesV2;
import com.welsania.pglive.api.response.XDevicesV2Response;
import com.welsania.pglive.api.response.XShareDevice;
import com.welsania.pglive.database.DatabaseHelper;
import com.welsania.pglive.devices.DeviceHolder;
import com.welsania.pglive.greendao.generate.DaoSession;
import com.welsania.pglive.network.ApiClient;
import com.welsania.pglive.util.ToastUtils;
import com.welsania.p2p.views.SpaceItemDecoration;
import com.welsania.pglive.views.MyCirceView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DeviceListFragment extends BaseListFragment {

    private String tag = DeviceListFragment.class.getName();
    private DeviceAdapter adapter;
    /**
     * Bound to the looper of the thread that constructs the fragment; used for the delayed
     * keyboard request, and onDestroyView clears and nulls it.
     */
    private Handler handler = new Handler();
    /**
     * Set in onAttach and cleared in onDetach; refresh, the server calls and onItemClick read it
     * directly, so they rely on running while the fragment is attached.
     */
    private OnDeviceListListener listener;
    /**
     * Built by the first startStatusMonitor call and released in onDestroyView, so it is null
     * before the first merge of a view and after that view is destroyed.
     */
    private OnlineChecker deviceMonitor;
    /**
     * -1 means no row is waiting to be reopened. A tap sets it, and onResume consumes it once.
     */
    private int pendingPosition = -1;

    /**
     * Does nothing once onDetach has cleared the listener, so a delayed post that lands afterwards has
     * no effect.
     */
    private void openPendingItem(int position) {
        // notifyItemChanged makes the adapter run onBindViewHolder for that row again, which
        // redraws its preview, name and status from the current model.
        if (listener != null && getAdapter() != null) {
            getAdapter().notifyItemChanged(position);
        }
    }

    /**
     * Positive-button handler of the delete dialog; the row is removed later, only once
     * deleteDevice gets a code 200 answer.
     */
    private void onDeleteConfirmed(P2PDevices pDevices, int position, DialogInterface dialog, int which) {
        deleteDevice(pDevices, position);
    }

    /**
     * The typed text is written into the model before sending, because renameDevice reads the new
     * title from pDevices; an empty string is sent as it is.
     */
    private void onRenameConfirmed(P2PDevices pDevices, EditText editText, int position, DialogInterface dialog, int which) {
        pDevices.setTitle(editText.getText().toString());
        renameDevice(pDevices, position);
    }

    /**
     * The field is made focusable and focused first, since showSoftInput acts on the view that has
     * input focus.
     */
    private void showKeyboard(final EditText editText) {
        editText.setFocusable(true);
        editText.setFocusableInTouchMode(true);
        editText.requestFocus();
        InputMethodManager inputManager = (InputMethodManager) getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.showSoftInput(editText, 0);
    }

    /**
     * Shows whatever both cached tables hold; without a DaoSession the list stays unchanged until
     * refresh answers.
     */
    private void loadDevicesFromCache() {
        DaoSession daoSession = DatabaseHelper.getDaoSession(getContext());
        if (daoSession != null) {

            List<XDevices> devices = daoSession.getXDevicesDao().loadAll();

            List<XShareDevice> shareDevices = daoSession.getXShareDeviceDao().loadAll();

            mergeAndShowDevices(devices, shareDevices);
        }
    }

    /**
     * Replaces the cache rather than merging: both tables are emptied first, then each non-empty
     * list is written in one transaction. A server answer with no devices therefore leaves an
     * empty cache, and the next loadDevicesFromCache shows nothing.
     */
    private void saveDevicesToCache(List<XDevices> devices, List<XShareDevice> shareDevices) {
        DaoSession daoSession = DatabaseHelper.getDaoSession(getContext());
        if (daoSession != null) {
            // remove first
            daoSession.getXDevicesDao().deleteAll();
            daoSession.getXShareDeviceDao().deleteAll();

            if (devices != null && !devices.isEmpty()) {
                daoSession.getXDevicesDao().saveInTx(devices);
            }
            if (shareDevices != null && !shareDevices.isEmpty()) {
                daoSession.getXShareDeviceDao().saveInTx(shareDevices);
            }
        }
    }

    /**
     * Builds the rows in a fixed order, every bound device first and then every shared one. Each
     * new row looks for its old counterpart with indexOf, which uses P2PDevices.equals; for
     * example, if a matching row was shown as ONLINE, the fresh row starts ONLINE instead of
     * waiting for the checker to report again.
     */
    private void mergeAndShowDevices(List<XDevices> devices, List<XShareDevice> shareDevices) {
        List<P2PDevices> allDevices = new ArrayList<>();
        List<P2PDevices> oldDevices = getAdapter().getItems();
        for (int i = 0; i < devices.size(); i++) {
            XDevices dto = devices.get(i);
            P2PDevices device = new P2PDevices(dto.getDeviceId(), dto.getTitle());
            int oldIndex = oldDevices.indexOf(device);
            if (oldIndex > -1) {
                Logger.debug(tag, oldIndex + "复用状态");
                device.setStatus(oldDevices.get(oldIndex).getStatus());
            }
            allDevices.add(device);
        }

        for (int i = 0; i < shareDevices.size(); i++) {
            XShareDevice dto = shareDevices.get(i);
            // Shared rows also carry their share id, which cancelShare and the shared-device
            // rename use.
            P2PDevices pDevices = P2PDevices.ofShare(dto.getId(), dto.getDeviceId(), dto.getDeviceName());
            int oldIndex = oldDevices.indexOf(pDevices);
            if (oldIndex > -1) {
                Logger.debug(tag, oldIndex + "复用状态");
                pDevices.setStatus(oldDevices.get(oldIndex).getStatus());
            }
            allDevices.add(pDevices);
        }

        // 每次合并都会再加一个监听，先清掉之前加的
        getRecyclerView().clearOnScrollListeners();
        getRecyclerView().addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            @SuppressLint("NotifyDataSetChanged")
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Idle means the list has stopped; dragging and settling both mark the adapter as
                // selectable.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    getAdapter().setSelectable(false);

                } else {
                    getAdapter().setSelectable(true);
                }
            }
        });

        // setData replaces every row, so holders rebind with the merged statuses.
        getAdapter().setData(allDevices);

        // The adapter's own list is passed after setData, so checker callbacks and
        // updateDeviceStatus work on the rows that are shown.
        startStatusMonitor(getAdapter().getItems());
    }

    // ------------重写部分--------------------------------

    @Override
    public void onResume() {


        super.onResume();
        // Consumes the position recorded by onItemClick; copying and resetting it before posting
        // means a second onResume within the 500 ms does not queue the same row again.
        if (pendingPosition >= 0) {
            final int positionCopy = pendingPosition;
            pendingPosition = -1;
            // A new Handler is used rather than the field, so onDestroyView's
            // removeCallbacksAndMessages does not cancel this post.
            new Handler().postDelayed(() -> openPendingItem(positionCopy), 500);
        }
    }

    @Override
    public RecyclerView.ItemDecoration createItemDecoration() {
        return new SpaceItemDecoration();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Registers for DeviceHolder events. The matching unregister is in onDestroyView.
        EventBus.getDefault().register(this);
    }

    /**
     * The cache is loaded first, so stored rows show while the network request is pending; refresh
     * then replaces them through the same merge.
     */
    @Override
    public void onViewCreated(View view) {
        super.onViewCreated(view);
        // 1.加载缓存数据
        loadDevicesFromCache();
        // 2.从服务器加载最新数据
        refresh();
    }

    @Override
    public BaseRecyclerAdapter createAdapter() {
        // Kept in a field as well as returned, so getAdapter can hand back the typed
        // DeviceAdapter.
        adapter = new DeviceAdapter(getContext());
        return adapter;
    }

    @Override
    public void onEmptyAction() {
        listener.onEmptyAction();
    }

    @Override
    protected void refresh() {
        // The call is enqueued, so onResponse and onFailure run later, on the main thread as
        // Retrofit delivers callbacks by default on Android.
        Call<XDevicesV2Response> call = ApiClient.getInstance().getDevices(listener.getToken());
        call.enqueue(new Callback<XDevicesV2Response>() {
            @Override
            public void onResponse(Call<XDevicesV2Response> call, Response<XDevicesV2Response> response) {
                // Runs before any check, so the refresh indicator stops for every outcome,
                // including a null body.
                finishRefresh();
                // Retrofit gives a null body for an unsuccessful HTTP status; then no branch below
                // runs and only the indicator stops.
                XDevicesV2Response apiResponse = response.body();
                if (apiResponse != null && apiResponse.getCode() == 200) {
                    //要处理服务器返回的数据，区分绑定的设备和分享给我的设备；
                    XDevicesV2 data = apiResponse.getData();
                    // Both lists feed the display and the cache; the cache is written even when
                    // the view is gone, so the next view starts from this answer.
                    List<XDevices> bindDevices = data.getBind();
                    List<XShareDevice> shareToMe = data.getShareToMe();
                    // 合并设备列表并显示；视图已销毁时不再显示，以免启动一个无人停止的检测器
                    if (getView() != null) {
                        mergeAndShowDevices(bindDevices, shareToMe);
                    }
                    // 保存到本地缓存
                    saveDevicesToCache(bindDevices, shareToMe);
                } else if (apiResponse != null && apiResponse.getCode() == 405) {
                    // Code 405 sends the user to login through MainActivity, so the host must be a
                    // MainActivity for this cast to hold.
                    ToastUtils.showToast(getActivity(), "您身份已过期，请重新登录");
                    // 页面已关闭时没有可跳转的界面
                    if (getActivity() != null) {
                        ((MainActivity) getActivity()).toLogin();
                    }
                } else if (apiResponse != null) {
                    // Any other code shows the message returned by the server.
                    ToastUtils.showToast(getActivity(), apiResponse.getMessage());
                }

            }

            @Override
            public void onFailure(Call<XDevicesV2Response> call, Throwable t) {
                finishRefresh();
                ToastUtils.showToast(getActivity(), "无法访问服务");
                t.printStackTrace();
            }
        });
    }

    public DeviceAdapter getAdapter() {
        return adapter;
    }

    /**
     * Only the device id travels to the share screen, under the extra key deviceId.
     */
    public void shareDevice(P2PDevices pDevices) {
        Intent intent = new Intent(getContext(), ShareByDeviceActivity.class);
        intent.putExtra("deviceId", pDevices.getDeviceId());
        startActivity(intent);
    }

    /**
     * Removes the row only when the server answers with code 200; other codes and failures leave
     * the list unchanged. The position is the one captured when the row was bound.
     */
    public void deleteDevice(P2PDevices pDevices, int position) {
        Call<XDefaultResponse> call = ApiClient.getInstance().deleteDevice(listener.getToken(), pDevices.getDeviceId());
        call.enqueue(new Callback<XDefaultResponse>() {
            @Override
            public void onResponse(Call<XDefaultResponse> call, Response<XDefaultResponse> response) {
                if (response.body() != null && response.body().getCode() == 200) {

                    getAdapter().removeItem(position);

                    ToastUtils.showToast(getActivity(), "您已删除" + pDevices.getTitle());
                }
            }

            @Override
            public void onFailure(Call<XDefaultResponse> call, Throwable t) {
                ToastUtils.showToast(getActivity(), "无法访问服务");
                t.printStackTrace();
            }
        });
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Throws at attach time, so a host without the interface fails at once rather than at the
        // first token request.
        if (context instanceof OnDeviceListListener) {
            listener = (OnDeviceListListener) context;
        } else {
            throw new RuntimeException(context.toString() + " must implement OnDeviceListListener");
        }
    }

    /**
     * Cancels by share id rather than device id; like deleteDevice, it removes the row only on
     * code 200.
     */
    public void cancelShare(P2PDevices pDevices, int position) {
        Call<XDefaultResponse> call = ApiClient.getInstance().cancelShare(listener.getToken(), pDevices.getShareId());
        call.enqueue(new Callback<XDefaultResponse>() {
            @Override
            public void onResponse(Call<XDefaultResponse> call, Response<XDefaultResponse> response) {
                if (response.body() != null && response.body().getCode() == 200) {
                    getAdapter().removeItem(position);
                    ToastUtils.showToast(getActivity(), "您已删除" + pDevices.getTitle());
                }
            }

            @Override
            public void onFailure(Call<XDefaultResponse> call, Throwable t) {
                ToastUtils.showToast(getActivity(), "无法访问服务");
                t.printStackTrace();
            }
        });
    }

    /**
     * Chooses the endpoint by row kind: shared rows are renamed through their share id, owned rows
     * through their device id. Both send the title already stored on pDevices.
     */
    public void renameDevice(P2PDevices pDevices, int position) {
        Call<XDefaultResponse> call;
        if (pDevices.isShare())
            call = ApiClient.getInstance().renameShareDevice(listener.getToken(), pDevices.getShareId(),
                    pDevices.getTitle());
        else
            call = ApiClient.getInstance().renameDevice(listener.getToken(), pDevices.getDeviceId(),
                    pDevices.getTitle());

        call.enqueue(new Callback<XDefaultResponse>() {
            @Override
            public void onResponse(Call<XDefaultResponse> call, Response<XDefaultResponse> response) {
                XDefaultResponse data = response.body();
                if (data != null) {
                    if (data.getCode() == 200) {
                        // updateItem rebinds the row with the new title; any other code shows the
                        // server's message and leaves the row unchanged.
                        getAdapter().updateItem(position, pDevices);
                        ToastUtils.showToast(getActivity(), "已修改为：" + pDevices.getTitle());
                    } else {
                        ToastUtils.showToast(getActivity(), data.getMessage());
                    }
                }
            }

            @Override
            public void onFailure(Call<XDefaultResponse> call, Throwable t) {
                ToastUtils.showToast(getActivity(), "无法访问服务");
                t.printStackTrace();
            }
        });
    }

    public void showDeleteDialog(P2PDevices pDevices, int position) {
        // Nothing is shown when getContext() returns null.
        if (getContext() != null) {
            // Not cancelable, so only the two buttons close it, and only the positive one leads to
            // deleteDevice.
            new AlertDialog.Builder(getContext())
                    .setTitle("温馨提示")
                    .setMessage("您确定要删除设备【" + pDevices.getTitle() + "】")
                    .setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) -> {
                        onDeleteConfirmed(pDevices, position, dialog, which);
                    }) // 点击确定按钮
                    .setNegativeButton("取消", null)	// 点击取消按钮
                    .show();
        }
    }

    public void showRenameDialog(P2PDevices pDevices, int position) {
        // Pre-fills the current title with the cursor at its end. The keyboard request is posted
        // 200 ms later through the fragment handler, so onDestroyView can drop it.
        if (getContext() != null) {
            // Inflated with a null root because the AlertDialog attaches this view itself through
            // setView.
            View contentView = LayoutInflater.from(getContext())
                    .inflate(R.layout.dialog_edittext_text, null);
            final EditText inputEditText = contentView
                    .findViewById(R.id.editText);//获取EditText的对象
            inputEditText.setHint("新名称");
            if (!TextUtils.isEmpty(pDevices.getTitle())) {
                inputEditText.setText(pDevices.getTitle());
                inputEditText.setSelection(pDevices.getTitle().length());
            }
            new AlertDialog.Builder(getContext()).setTitle("重命名")
                    .setView(contentView)
                    .setCancelable(false)
                    .setPositiveButton("确定", (dialog, which) -> {
                        onRenameConfirmed(pDevices, inputEditText, position, dialog, which);
                    })
                    .setNegativeButton("取消", null)
                    .show();

            // handler is null once onDestroyView has run.
            if (handler != null)
                handler.postDelayed(() -> {
                    showKeyboard(inputEditText);
                }, 200);
        }
    }

    /**
     * One checker serves the whole life of a view: the first call builds it, and later calls from
     * each merge only restart checking with the new list. Each callback sets one status on the
     * matching row: a login error gives UNKOWN, offline gives OFFLINE and online gives ONLINE.
     */
    public void startStatusMonitor(List<P2PDevices> list) {
        if (deviceMonitor == null) {
            deviceMonitor = new OnlineChecker(getContext()) {
                @Override
                public void onLoginError(String deviceId) {
                    updateDeviceStatus(deviceId, P2PDevices.Status.UNKOWN);
                }

                @Override
                public void onOffline(String deviceId) {
                    updateDeviceStatus(deviceId, P2PDevices.Status.OFFLINE);
                }

                @Override
                public void onOnline(String deviceId) {
                    updateDeviceStatus(deviceId, P2PDevices.Status.ONLINE);
                }
            };
        }
        deviceMonitor.startCheck(list);
    }

    /**
     * Finds the row through a probe built from the id alone, so it matches only if
     * P2PDevices.equals treats that probe as equal to the shown row. Ids that are not in the list
     * are ignored, and a row is rebound only when its status actually changes, so repeated
     * identical reports cause no redraw.
     */
    public void updateDeviceStatus(final String deviceId, P2PDevices.Status status) {
        int position = getAdapter().indexOf(new P2PDevices(deviceId));
        if (position > -1) {
            P2PDevices p2 = getAdapter().getItem(position);
            if (!p2.getStatus().equals(status)) {
                Logger.debug(tag, position + "在、离线状态有变化");
                p2.setStatus(status);
                getAdapter().updateItem(position, p2);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Released and nulled, so the first merge of the next view builds a fresh checker.
        if (deviceMonitor != null) {
            deviceMonitor.release();
            deviceMonitor = null;
        }
        // Pairs with the register in onViewCreated; EventBus throws if the same subscriber
        // registers twice, so a later view of this fragment needs this call first.
        EventBus.getDefault().unregister(this);
        // Drops a keyboard request from showRenameDialog that has not run yet.
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
    }

    /**
     * Delivered on the main thread, so the adapter is touched on the UI thread. The device is
     * appended as an owned row with no status carried over. It is not written to the cache and no
     * online check starts for it here; the next refresh rebuilds both.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onRefreshMsgEventBus(DeviceHolder message) {
        XDevices dto = message.getDevice();
        P2PDevices device = new P2PDevices(dto.getDeviceId(),
                dto.getTitle());
        getAdapter().addItem(device);
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // Once this is null, openPendingItem treats the fragment as detached and does nothing.
        listener = null;
    }

    /**
     * getToken supplies the token for every request in this fragment, onDeviceSelected receives
     * row taps with the share flag, and onEmptyAction handles the empty view.
     */
    public interface OnDeviceListListener {

        void onDeviceSelected(String deviceId, String deviceTitle, boolean shareDevice);

        void onEmptyAction();

        String getToken();
    }

    @Override
    public int getEmptyImageRes() {
        return R.drawable.img_empty_timer;
    }

    @Override
    public String getEmptyText() {
        return "您还没有设备，快去绑定吧！";
    }

    /**
     * An adapter with a single view type whose rows wire their own click handling; the scroll
     * listener in mergeAndShowDevices sets selectable.
     */
    class DeviceAdapter extends BaseRecyclerAdapter<P2PDevices> {

        private boolean selectable = false;
        private final int viewType = 0;

        public DeviceAdapter(Context context) {
            super(context);
        }

        /**
         * Dispatches on the label text, so each case string must match a label built in
         * showItemMenu exactly; the popup is dismissed after any pick.
         */
        private void onMenuItemClick(String[] dropdownMenus, P2PDevices p, int position, ListPopupWindow listPopupWindow, AdapterView<?> parent, View view, int value, long id) {
            String title = dropdownMenus[value];
            switch (title) {

                case "分享":
                    shareDevice(p);
                    break;
                case "重命名":
                    showRenameDialog(p, position);
                    break;
                case "删除设备":
                    showDeleteDialog(p, position);
                    break;
                case "取消分享":
                    cancelShare(p, position);
                    break;
            }

            listPopupWindow.dismiss();
        }

        /**
         * Shared rows get only rename and cancel-share, while owned rows get share, rename and
         * delete. The popup is 300 pixels wide, anchored to the tapped button and aligned to its
         * right.
         */
        private void showItemMenu(P2PDevices p, int position, View view) {
            String[] dropdownMenus;
            // 显示下拉菜单ListView
            if (p.isShare()) {
                dropdownMenus = new String[]{"重命名", "取消分享"};
            } else {
                dropdownMenus = new String[]{"分享", "重命名", "删除设备"};
            }
            final ListPopupWindow listPopupWindow;
            listPopupWindow = new ListPopupWindow(view.getContext());
            listPopupWindow.setAdapter(new ArrayAdapter<>(view.getContext(), R.layout.spinner_dropdown_item, dropdownMenus));
            listPopupWindow.setOnItemClickListener((parent, itemView, value, id) -> onMenuItemClick(dropdownMenus, p, position, listPopupWindow, parent, itemView, value, id));
            listPopupWindow.setWidth(300);
            listPopupWindow.setAnchorView(view);
            listPopupWindow.setDropDownGravity(Gravity.RIGHT);
            listPopupWindow.show();
        }

        private void onItemClick(int position, P2PDevices p, View view) {
            // Remembered so onResume can reopen this row later through openPendingItem.
            pendingPosition = position;
            listener.onDeviceSelected(p.getDeviceId(), p.getTitle(), p.isShare());
        }

        public void setSelectable(boolean value) {
            this.selectable = value;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {
            // Listeners are set on every bind because holders are recycled across rows; each
            // lambda captures this bind's position and item.
            P2PDevices p = getItem(position);
            DeviceViewHolder deviceHolder = (DeviceViewHolder) holder;
            // 加载预览视频(或图片)
            deviceHolder.loadPreview(p.getDeviceId());
            // 加载名字
            deviceHolder.bindName(p.getTitle());
            // 加载状态
            deviceHolder.bindStatus(p.getStatus());
            // 加载分享图标
            deviceHolder.shareTv.setVisibility(p.isShare() ? View.VISIBLE : View.INVISIBLE);

            // 设置更多按钮
            deviceHolder.moreBtn.setOnClickListener(v -> showItemMenu(p, position, v));
            // 设置点击事件
            deviceHolder.preParentView.setOnClickListener(view -> onItemClick(position, p, view));
        }

        @Override
        public int getItemViewType(int position) {
            // Always 0, so onCreateViewHolder ignores its type argument and always inflates
            // item_devices.
            return viewType;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int mViewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.item_devices, parent, false);
            return new DeviceViewHolder(view);
        }
    }

    /**
     * Holds the views of one item_devices row, looked up once when the holder is created.
     */
    class DeviceViewHolder extends RecyclerView.ViewHolder {

        public View rootView;
        private ImageView noPreview;
        public View preParentView;
        private ImageView imgPreview;
        private TextView titleTv;
        private TextView statusTv;
        private TextView shareTv;
        private ImageView moreBtn;
        private MyCirceView statusView;

        public DeviceViewHolder(View view) {
            super(view);
            rootView = view;
            preParentView = view.findViewById(R.id.preParentView);
            imgPreview = view.findViewById(R.id.imgPreview);
            noPreview = view.findViewById(R.id.noPreview);
            titleTv = view.findViewById(R.id.textView);
            statusTv = view.findViewById(R.id.statusTv);
            shareTv = view.findViewById(R.id.tvShare);
            statusView = view.findViewById(R.id.statusView);
            moreBtn = view.findViewById(R.id.btnMore);
        }

        /**
         * An empty or null title leaves the TextView's previous text in place.
         */
        public void bindName(String name) {
            if (!TextUtils.isEmpty(name)) {
                titleTv.setText(name);
            }
        }

        /**
         * Maps each status to a dot color and a label; UNKOWN shows a gray dot and clears the
         * label.
         */
        public void bindStatus(P2PDevices.Status status) {
            switch (status) {
                case UNKOWN:
                    // 加载灰色的圆点
                    statusView.setColor(Color.GRAY);
                    statusTv.setText("");
                    break;
                case ONLINE:
                    // 加载绿色圆点
                    statusView.setColor(Color.GREEN);
                    statusTv.setText("在线");
                    break;
                case OFFLINE:
                    // 加载红色圆点
                    statusView.setColor(Color.RED);
                    statusTv.setText("离线");
                    break;
            }
        }

        /**
         * 加载预览视频
         *
         * @param deviceId
         */
        public void loadPreview(String deviceId) {
            Uri videoUri;
            // If getPreviewUri throws IOException, the stack trace is printed and both image views
            // keep the visibility they had.
            try {
                videoUri = StoragePaths.getPreviewUri(getActivity(), deviceId);
                if (videoUri != null) {

                    noPreview.setVisibility(View.INVISIBLE);
                    imgPreview.setVisibility(View.VISIBLE);

                    // Memory and disk caching are both off, so each bind reads the file again, and
                    // a preview rewritten at the same Uri is not served from an old cached copy.
                    Glide.with(getActivity())
                            .load(videoUri)
                            .skipMemoryCache(true)
                            .diskCacheStrategy(DiskCacheStrategy.NONE)
                            .into(imgPreview);

                } else {


                    // With no preview file the placeholder shows instead; INVISIBLE keeps the
                    // image's layout space.
                    noPreview.setVisibility(View.VISIBLE);
                    imgPreview.setVisibility(View.INVISIBLE);

                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
