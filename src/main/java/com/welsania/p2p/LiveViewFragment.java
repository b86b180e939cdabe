/*
 * Shows a live P2P camera stream for one device, identified by the deviceId and deviceName
 * fragment arguments, and handles its playback, talk, recording, snapshot and picture controls.
 * onCreate gets the per-device LiveManager, and onViewCreated calls initStream, which installs a
 * callback and connects. After that, connection, frame-statistics and command callbacks from the
 * client drive the online state, the loading and snapshot overlays, the resolution and the stored
 * device settings. User taps are routed through onClick, and most of them become client calls.
 * Definition and log visibility are kept in a SharedPreferences file named after the deviceId, and
 * the call, mute, record and peer state is carried across recreation in the saved-state bundle.
 */
package com.welsania.p2p;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.dlong.rep.dlroundmenuview.DLRoundMenuView;
import com.welsania.p2p.callback.AbstractCallbacks;
import com.welsania.p2p.live.LiveManager;
import com.welsania.p2p.live.ScopedStorage;
import com.welsania.p2p.live.StoragePaths;
import com.welsania.p2p.model.MessageEventP2P;
import com.welsania.p2p.model.MessageSyncSettings;
import com.welsania.p2p.netspeed.NetSpeedMonitor;
import com.welsania.p2p.support.Logger;
import com.welsania.p2p.views.CustomPopup;
import com.welsania.p2p.views.TimeCountDown;
import com.welsania.p2p.views.ZoomFrameLayout;
import com.yanzhenjie.permission.Action;
import com.yanzhenjie.permission.AndPermission;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Subclasses must implement onDeviceAction and may override the empty hooks onLedSet, onLedChanged
 * and onUidSet. Everything else here works against the LiveManager returned by getClient for the
 * current deviceId.
 */
public abstract class LiveViewFragment extends Fragment implements View.OnClickListener {

    protected final String TAG = getClass().getSimpleName();

    /**
     * 各档位视频分辨率参数
     */
    private final static int HVGA_WIDTH_MAX = 1920;
    /**
     * The maximum pair is the default size in loadPreferences and is sent with definition mode 11
     * when high definition is chosen in the popup.
     */
    private final static int HVGA_HEIGHT_MAX = 1080;

    /**
     * The middle pair is sent with definition mode 10 when standard definition is chosen in the
     * popup.
     */
    private final static int HVGA_WIDTH_MID = 1280;
    private final static int HVGA_HEIGHT_MID = 720;

    /**
     * The minimum pair is sent with definition mode 12 when smooth definition is chosen in the
     * popup.
     */
    private final static int HVGA_WIDTH_MIN = 640;
    private final static int HVGA_HEIGHT_MIN = 360;

    protected ZoomFrameLayout zoomLayout;
    protected ImageView snapshotView;
    protected FrameLayout controlsLayout;

    protected ProgressBar loadingBar;

    protected ImageView fullscreenIcon;
    protected ImageView muteMicIcon;
    protected ImageView muteSpeakerIcon;
    protected ImageView playToggleIcon;

    protected ImageView playIcon;
    protected ImageView callIcon;
    protected ImageView captureIcon;
    protected ImageView recordIcon;
    protected ImageView soundIcon;

    protected ImageView settingsIcon;

    private DLRoundMenuView roundMenu;
    protected ImageView mirrorIcon;

    protected CustomPopup settingsPopup;

    protected TextView modeStandardText;
    protected TextView modeHighText;
    protected TextView modeSmoothText;
    protected TextView defHighText;
    protected TextView defStandardText;
    protected TextView defSmoothText;
    protected TextView refreshText;

    protected TextView nameText;
    /**
     * 状态文字：离线时显示“离线”
     */
    protected TextView statusText;
    protected TextView definitionText;

    /**
     * 连接方式提示
     */
    protected TextView tipText;
    private TimeCountDown countDownView;
    protected TextView timeText;

    protected ViewGroup topBar;
    protected ViewGroup bottomBar;
    protected ViewGroup sideBar;

    // 是否显示日志，可通过 logButton 切换
    private boolean isShowLogs;
    private boolean isShare = false;

    protected TextView debugText;
    protected TextView debugInfoText;
    protected Button logButton;
    /**
     * Counts taps on the hidden log trigger. It is reset to zero each time the log display is
     * toggled from there.
     */
    private int debugClickCount = 0;
    private boolean isInit = false;
    /**
     * Set by onSaveInstanceState, including the explicit call from toggleOrientation, and cleared
     * in onResume. While it is set, onDestroyView keeps the client connected so the stream
     * survives a rotation.
     */
    private boolean instanceStateSaved = false;
    /**
     * 设备状态
     * 在线状态值
     */
    private boolean isOnline = false;

    /**
     * Time of the last frame report with a nonzero bitrate or frame rate, or of the last
     * resolution change. restartResolution measures its 3000 ms quiet period from this value.
     */
    private long lastFrameTime = 0;
    /**
     * These start at -1 and are overwritten in onCreate by loadPreferences, whose defaults are
     * mode 11 at 1920x1080. Later device replies that pass through switchResolution replace them.
     */
    private int videoMode = -1;
    private int videoWidth = -1;
    private int videoHeight = -1;

    /**
     * 视频显示模式 0、1、2
     */
    protected int videoShowMode = 0;

    private boolean isSpeech = false;
    /**
     * 麦克风 状态值
     */
    private boolean isMuteMic = false;
    /**
     * 音频 状态值
     * 扬声器 状态值
     */
    private boolean isMuteSpeaker = false;
    /**
     * 通话 状态值
     */
    private boolean isCallIn = false;
    private boolean isRecording = false;
    protected String deviceId;
    protected String deviceName;
    /**
     * Seconds to resume the record counter from. It is restored from the saved bundle and zeroed
     * by stopRecord, so a fresh recording starts its counter at zero.
     */
    private int recordSeconds = 0;

    /**
     * A plain Handler bound to the looper of the thread that builds the fragment. It runs the
     * delayed hide of the controls and is emptied in onDestroyView when the stream is released.
     */
    private Handler handler = new Handler();
    private NetSpeedMonitor speedMonitor = null;
    /**
     * Grows by appending each server-channel message and peer address with no separator. It is
     * shown under the debug heading and survives recreation through the saved-state bundle.
     */
    private String peerInfo = "";
    private String peerThrough = "";

    /**
     * Stamped when the P2P connection succeeds and set back to zero on the first onVideoStarted
     * that follows.
     */
    private long connectTime = 0;

    /**
     * Posted with a 3000 ms delay by scheduleHideControls. cancelHideControls removes it when the
     * user hides the bars by hand.
     */
    private Runnable hideControlsTask = new Runnable() {
        @Override
        public void run() {
            hideControls();
        }
    };

    public boolean isLandscape() {
        FragmentActivity activity = getActivity();
        if (activity == null) {
            return false;
        }

        // Returns false when getActivity() is null, so callers treat a detached fragment as portrait.
        return activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are read first. A saved bundle then replaces the name and id, while isShare
        // comes only from the arguments.
        if (getArguments() != null) {
            deviceName = getArguments().getString("deviceName");
            deviceId = getArguments().getString("deviceId");
            isShare = getArguments().getBoolean("is_share");
        }
        lastFrameTime = System.currentTimeMillis();

        if (savedInstanceState != null) {
            deviceName = savedInstanceState.getString("deviceName");
            deviceId = savedInstanceState.getString("deviceId");

            videoShowMode = savedInstanceState.getInt("videoShowMode");
            isSpeech = savedInstanceState.getBoolean("isSpeech");
            isMuteMic = savedInstanceState.getBoolean("isMuteMic");
            isMuteSpeaker = savedInstanceState.getBoolean("isMuteAM");
            isCallIn = savedInstanceState.getBoolean("isCallInTalk");
            isRecording = savedInstanceState.getBoolean("isRecordCam");
            recordSeconds = savedInstanceState.getInt("timeCodView");
            peerInfo = savedInstanceState.getString("peerInfo");
            peerThrough = savedInstanceState.getString("peerThrough");
        }

        // This has to follow the deviceId assignment, because the preference file name is the
        // deviceId.
        loadPreferences();
        // 提前创建播放实例
        getClient();

    }

    private SharedPreferences getPreferences() {
        // Each device gets its own private preference file, named by its deviceId, so one camera's
        // definition and log flag never leak into another's.
        return getActivity().getSharedPreferences(deviceId, Activity.MODE_PRIVATE);
    }

    private void loadPreferences() {
        SharedPreferences sharedPref = getPreferences();
        // Definition mode, width and height are read as one set and written back as one set by
        // savePreferences, so they stay consistent.
        videoMode = sharedPref.getInt("HVGA_MODE", 11);
        videoWidth = sharedPref.getInt("HVGA_WIDTH", HVGA_WIDTH_MAX);
        videoHeight = sharedPref.getInt("HVGA_HEIGHT", HVGA_HEIGHT_MAX);

        isShowLogs = sharedPref.getBoolean("LOGS_SHOW", false);
        Logger.debug(TAG, "loadSPVariate isShowLogs:" + isShowLogs);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        instanceStateSaved = true;
        // Every field restored by onCreate is written here under the same keys. The speaker mute
        // is stored as isMuteAM and the call state as isCallInTalk, and a rename on either side
        // alone would silently lose that state.
        isInit = true;
        outState.putString("deviceName", deviceName);
        outState.putString("deviceId", deviceId);

        outState.putInt("videoShowMode", videoShowMode);
        outState.putBoolean("isSpeech", isSpeech);
        outState.putBoolean("isMuteMic", isMuteMic);
        outState.putBoolean("isMuteAM", isMuteSpeaker);
        outState.putBoolean("isCallInTalk", isCallIn);
        outState.putBoolean("isRecordCam", isRecording);
        outState.putString("peerInfo", peerInfo);
        outState.putString("peerThrough", peerThrough);
        if (countDownView != null) {
            // The running counter value is saved under the key that onCreate restores into
            // recordSeconds. onViewCreated then resumes the counter from it when isRecording was restored as
            // true.
            outState.putInt("timeCodView", countDownView.getValue());
        }
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        Logger.warn(TAG, "onLowMemory: ...");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(LayoutRes.fragment_live_view, container, false);
        // Views are bound before onViewCreated runs initStream, which needs zoomLayout and the
        // status views already assigned.
        bindViews(v);
        return v;
    }

    /**
     * Every call goes through getOrCreateInstance with the current deviceId, so deviceId has to be
     * assigned before the first call. onCreate does this from its arguments before calling here.
     */
    public LiveManager getClient() {
        return LiveManager.getOrCreateInstance(getContext(), deviceId);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // initStream must run before updateCallIcon and the record resume, because they need a
        // connected client and bound views. A restored recording resumes its counter from the
        // saved seconds and switches the icon to its recording image.
        initStream();
        updateCallIcon();
        if (isRecording) {
            countDownView.setValue(recordSeconds);
            countDownView.startCountDown();
            updateRecordIcon();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Definition and log settings are persisted on every pause, in addition to the immediate
        // save in switchResolution.
        savePreferences();
    }

    private void savePreferences() {
        Logger.debug(TAG, "saveSPVariate isShowLogs:" + isShowLogs);
        SharedPreferences.Editor editor = getPreferencesEditor();
        editor.putInt("HVGA_MODE", videoMode);
        editor.putInt("HVGA_WIDTH", videoWidth);
        editor.putInt("HVGA_HEIGHT", videoHeight);
        editor.putBoolean("LOGS_SHOW", isShowLogs);
        editor.apply();
    }
    private SharedPreferences.Editor getPreferencesEditor() {
        return getPreferences().edit();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration here is paired with unregistering in onStop, which also stops the client.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
        // Leaving the foreground stops the stream but keeps the connection. onDestroyView decides
        // separately whether to disconnect and release.
        getClient().stopLive();
    }

    public void requestDeviceState() {
        // The three requests are answered through onCommand as get_mirror, get_video_definition
        // and sync_setting, and those replies update the mirror icons, the definition and the
        // stored settings.
        getClient().getMirror();
        getClient().getVideoDefinition();
        getClient().syncSettings();
    }

    public void showLiveView() {
        // The play overlay is hidden before playback is requested, so a tap on it during startup
        // cannot trigger a second play.
        playIcon.setVisibility(View.GONE);
        getClient().playLive();
    }

    public void releaseLive() {
        Logger.debug(TAG, "释放 P2P 播放资源");
        // Recording is stopped first so the client can close the file before the connection is
        // torn down and released.
        stopRecord();
        getClient().disconnect();
        getClient().release();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // 仅在未保存状态时销毁才释放播放资源
        if (!instanceStateSaved) {
            // Passing null drops every pending callback on this handler, including the delayed
            // hide of the controls, so nothing touches the views after they are gone.
            handler.removeCallbacksAndMessages(null);
            releaseLive();
        }
        // The speed monitor is stopped even during a rotation. The next onVideoStarted creates a
        // fresh one.
        stopSpeedMonitor();
    }

    public void toggleOrientation() {
        // 标记状态已保存，旋转屏幕销毁时不释放播放资源
        onSaveInstanceState(new Bundle());
        if (isLandscape()) {
            // The fragment does not track the new orientation itself. Requesting the opposite
            // orientation lets the activity be recreated, and the new view picks up the landscape
            // or portrait layout through isLandscape.
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            getActivity().setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    /**
     * 方法名：exitBackVideo
     * 功能描述：收到退出回放事件后切回直播画面
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void exitBackVideo(MessageEventP2P messageEvent) {
        if (messageEvent.cmd.equals("exit_back_video")) {
            // The event is sticky, so it is removed once handled. Otherwise it would be delivered
            // again on the next register in onStart and restart playback. Events with any other
            // cmd are left untouched.
            EventBus.getDefault().removeStickyEvent(messageEvent);
            Logger.debug(TAG, "收到EventBus App退出回放页面");
            showLiveView();
        }
    }

    public boolean hasNavigationBar(Context context) {
        Resources rs = context.getResources();
        // The framework bool resource config_showNavigationBar gives the starting answer. An id of
        // 0 means the resource is missing, and the answer then stays false.
        int id = rs.getIdentifier("config_showNavigationBar", "bool", "android");
        boolean hasNav = false;
        if (id > 0) {
            hasNav = rs.getBoolean(id);
        }
        try {
            // SystemProperties is not public API, so it is reached by reflection. A value of "1"
            // forces the answer to false and "0" forces it to true, any other value keeps the
            // resource answer, and any reflection failure is swallowed with the resource answer
            // kept.
            Class systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Method m = systemPropertiesClass.getMethod("get", String.class);
            String navBarOverride = (String) m.invoke(systemPropertiesClass, "qemu.hw.mainkeys");
            if ("1".equals(navBarOverride)) {
                hasNav = false;
            } else if ("0".equals(navBarOverride)) {
                hasNav = true;
            }
        } catch (Exception e) {
        }
        return hasNav;
    }

    public void setShowMode(int mode) {
        // The mode is recorded before the client call, so a popup built later via
        // showSettingsPopup selects the same option.
        videoShowMode = mode;
        getClient().setStreamMode(mode);

        if (modeStandardText != null) {
            // Once the popup is built its selection follows the mode, shown or not. Modes outside
            // 0 to 2 are still passed to the client but leave the popup selection unchanged.
            switch (mode) {
                case 0:
                    modeStandardText.setSelected(true);
                    modeHighText.setSelected(false);
                    modeSmoothText.setSelected(false);
                    break;
                case 1:
                    modeStandardText.setSelected(false);
                    modeHighText.setSelected(true);
                    modeSmoothText.setSelected(false);
                    break;
                case 2:
                    modeStandardText.setSelected(false);
                    modeHighText.setSelected(false);
                    modeSmoothText.setSelected(true);
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
        // The device must be online for most controls. Back, fullscreen and the video area stay
        // usable offline, and any other tap while offline only shows the offline toast.
        if (isOnline || i == IdRes.iv_back || i == IdRes.iv_fullscreen || i == IdRes.zoom_layout) {
            // A playing stream is stopped and the play overlay shown; otherwise live playback is
            // started.
            if (i == IdRes.iv_play_toggle || i == IdRes.iv_play) {
                // 正在播放则停止，否则开始播放
                if (isPlaying()) {
                    showOfflineView();
                } else {
                    showLiveView();
                }
            } else if (i == IdRes.iv_fullscreen) {
                toggleOrientation();
            } else if (i == IdRes.iv_back) {
                if (isLandscape()) {
                    toggleOrientation();
                } else {
                    getActivity().finish();
                }
            } else if (i == IdRes.iv_settings) {
                Intent intent = new Intent();
                intent.putExtra("deviceId", deviceId);

                if (isShare) {
                    intent.setClass(getContext(), DeviceInfoActivity.class);
                } else {
                    intent.setClass(getContext(), GeneralPreferActivity.class);
                }

                if (getActivity()!= null) {
                    getActivity().startActivity(intent);
                }
            } else if (i == IdRes.zoom_layout) {
                dismissSettingsPopup();
                toggleControls();
            } else if (i == IdRes.tv_show_mode_0) {
                setShowMode(0);
            } else if (i == IdRes.tv_show_mode_1) {
                setShowMode(1);
            } else if (i == IdRes.tv_show_mode_2) {
                setShowMode(2);
            } else if (i == IdRes.tv_def_standard) {
                // For each definition choice, the label changes at once and the client gets the
                // mode code with its matching width and height constants. The stored videoMode
                // changes only when the device's reply reaches switchResolution.
                showLongToast("正在切换到标清");
                updateDefinitionUi(10);
                getClient().setVideoDefinition(10, HVGA_WIDTH_MID, HVGA_HEIGHT_MID);
                dismissSettingsPopup();
            } else if (i == IdRes.tv_def_high) {
                showLongToast("正在切换到高清");
                updateDefinitionUi(11);
                getClient().setVideoDefinition(11, HVGA_WIDTH_MAX, HVGA_HEIGHT_MAX);
                dismissSettingsPopup();
            } else if (i == IdRes.tv_def_smooth) {
                showLongToast("正在切换到流畅");
                updateDefinitionUi(12);
                getClient().setVideoDefinition(12, HVGA_WIDTH_MIN, HVGA_HEIGHT_MIN);
                dismissSettingsPopup();
            } else if (i == IdRes.tv_refresh) {
                getClient().refreshStorage();
            } else if (i == IdRes.iv_call) {
                // 通话，需要麦克风权限
                requestAudioPermission();
            } else if (i == IdRes.iv_capture) {
                // 拍照
                if (ScopedStorage.supportsScopedStorage()) {
                    takeSnapshot();
                } else {
                    if (hasStoragePermission(getContext())) {
                        takeSnapshot();
                    } else {
                        requestStoragePermission(LiveViewFragment.this::onPhotoPermissionGranted);
                    }
                }
            } else if (i == IdRes.iv_record) {
                // 本地录像
                if (ScopedStorage.supportsScopedStorage()) {
                    toggleRecord();
                } else {
                    if (hasStoragePermission(getContext())) {
                        toggleRecord();
                    } else {
                        requestStoragePermission(LiveViewFragment.this::onRecordPermissionGranted);
                    }
                }  
            } else if (i == IdRes.iv_mic) {
                // 麦克风开关
                toggleMic();
            } else if (i == IdRes.iv_speaker) {
                // 扬声器开关
                toggleSpeaker();
            } else if (i == IdRes.tv_definition) {
                // 画面设置弹窗
                showSettingsPopup();
            } else if (i == IdRes.tv_time) {
                onDeviceAction();
            } else if (i == IdRes.iv_sound) {
                toggleSoundIcon();
            } else if (i == IdRes.iv_mirror) {
                toggleMirrorIcon();
            } else if (i == IdRes.log_trigger) {
                // 连续点击多次后显示/隐藏日志
                if (debugClickCount++ > 5) {
                    isShowLogs = !isShowLogs;
                    updateLogVisibility();
                    debugClickCount = 0;
                }
            } else if (i == IdRes.btn_log) {
                // The visible log button flips the flag immediately. Because updateLogVisibility
                // hides the button when logs are off, it can only switch logs off.
                isShowLogs = !isShowLogs;
                updateLogVisibility();
            }
        } else {
            showDeviceOfflineToast();
        }
    }



    private void requestAudioPermission() {

        // A talk session starts only after RECORD_AUDIO is granted, through
        // onAudioPermissionGranted. A denial only shows a toast and leaves the call state
        // unchanged.
        AndPermission.with(getActivity())
                .runtime()
                .permission(Manifest.permission.RECORD_AUDIO)
                .onGranted(LiveViewFragment.this::onAudioPermissionGranted)
                .onDenied(LiveViewFragment.this::onMicPermissionDenied)
                .start();
    }

    private boolean hasStoragePermission(Context context) {
        // Both read and write external storage must be granted, and holding only one counts as no
        // permission.
        return ContextCompat.checkSelfPermission(context, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                ContextCompat.checkSelfPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    private void requestStoragePermission(Action<List<String>> onGranted) {
        // The caller passes the action to run after the grant, so the same request serves both
        // snapshot and recording. A denial for either one shows the same toast.
        AndPermission.with(getActivity())
                .runtime()
                .permission(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                .onGranted(onGranted)
                .onDenied(LiveViewFragment.this::onStoragePermissionDenied)
                .start();
    }

    private void onAudioPermissionGranted(List strings) {
        toggleCall();
    }

    private void onMicPermissionDenied(List data) {
        showLongToast("无法获取麦克风的权限");
    }

    private void onPhotoPermissionGranted(List data) {
        takeSnapshot();
    }

    private void onRecordPermissionGranted(List data) {
        toggleRecord();
    }

    private void onStoragePermissionDenied(List data) {
        showLongToast("无存储权限，拍照和录像功能无法使用！");
    }

    /**
     * 功能描述：更新分辨率状态UI
     */
    private void updateDefinitionUi(int videoMode) {

        // The label is made visible even for a mode other than 10, 11 or 12, and in that case it
        // keeps its previous text.
        definitionText.setVisibility(View.VISIBLE);
        switch (videoMode) {
            case 10:
                definitionText.setText("标清");
                break;
            case 11:
                definitionText.setText("高清");
                break;
            case 12:
                definitionText.setText("流畅");
                break;
        }

        // 画质选择 选中项
        if (settingsPopup != null && settingsPopup.isShowing())
            switch (videoMode) {
                case 11:
                    defHighText.setSelected(true);
                    defSmoothText.setSelected(false);
                    defStandardText.setSelected(false);
                    break;

                case 10:
                    defHighText.setSelected(false);
                    defSmoothText.setSelected(false);
                    defStandardText.setSelected(true);
                    break;

                case 12:
                    defSmoothText.setSelected(true);
                    defHighText.setSelected(false);
                    defStandardText.setSelected(false);

                    break;
            }
    }

    private void showDeviceOfflineToast() {
        showShortToast("设备已离线");
    }

    public void initStream() {
        // 绑定 缩放视图
        getClient().attachSurfaceView(zoomLayout);
        getClient().setLiveCallback(new AbstractCallbacks() {

            @Override
            public void onServerChannelInfo(String message) {
                // Messages are appended, not replaced, so the debug text keeps the whole history
                // of server-channel information.
                peerInfo = peerInfo + message;
            }

            /**
             * P2P建连成功
             */
            @Override
            public void onConnected() {
                connectTime = System.currentTimeMillis();
                showOnline();
                // The camera is asked for its mirror state, definition and settings before
                // playLive, so each new connection shows the camera's current state.
                requestDeviceState();
                playIcon.setVisibility(View.GONE);
                loadingBar.setVisibility(View.VISIBLE);
                // The saved display mode is reapplied on every connection, because a reconnected
                // client may not keep the earlier setting.
                setShowMode(videoShowMode);
                showLiveView();
            }

            /**
             * 方法名：onVideoStatus
             * 功能描述：设备反馈的帧统计信息
             * @param info
             * @param bitrate 码率
             * @param frmrate 帧率
             * @param frmNo 帧序号
             */
            @Override
            public void onVideoStatus(String info, int bitrate, int frmrate, int frmNo, int gopsec) {

                // Frames reported with both bitrate and frame rate at zero while online mean the
                // stream has stalled. restartResolution throttles how often the definition is
                // resent.
                if (isOnline && bitrate == 0 && frmrate == 0) {
                    Log.e(TAG, "frmrate:" + frmrate + " ; bitrate:" + bitrate);
                    restartResolution();
                } else {
                    Log.i(TAG, "frmrate:" + frmrate + " ; bitrate:" + bitrate);
                    // 刷新时间，避免检查时重启分辨率
                    lastFrameTime = System.currentTimeMillis();
                }


                // The size shown is the stored definition size, not a value measured from the
                // frame report.
                String logResolution = String.format("%dx%d; 帧号 %d", videoWidth, videoHeight, frmNo);

                String logInfo = "调试日志 调试日志 调试日志\n" + info + "\n" + peerInfo;
             updateDebugText(logResolution, logInfo);
            }

            /**
             * 更新设备状态
             * 设备离线
             */
            @Override
            public void onOffline() {

                showOffline();
            }

            @Override
            public void onPeerInfo(String address, String type) {
                // The address is appended to the same running peerInfo string, while the
                // connection type replaces the previous one and drives the tip text.
                peerInfo = peerInfo + address;
                peerThrough = type;
                updatePeerText(peerThrough);
            }


            /**
             * 开始播放，更新界面显示
             */
            @Override
            public void onVideoStarted() {
                // connectTime is cleared on the first video start after a connection. Later starts
                // leave it at zero.
                if (connectTime > 0) {
                    connectTime = 0L;
                }

                showOnline();
                // Each video start shows the device online, starts the speed monitor if none runs,
                // hides the spinner, fades out the preview image and schedules the bars to hide
                // after 3000 ms.
                startSpeedMonitor();
                hideLoading();
                fadeOutSnapshot();
                scheduleHideControls();
            }

            /**
             * 显示加载中
             */
            @Override
            public void onNoVideo() {
                showLoading();
            }

            /**
             * 方法名：onCommand
             * 功能描述：对于接收到的消息，分别做不同的处理
             *
             * @param cmd     消息标识
             * @param dataMsg 消息
             */
            @Override
            public void onCommand(String cmd, JSONObject dataMsg) throws JSONException {

                switch (cmd) {
                    case "set_mirror":
                    case "get_mirror":
                        if (!dataMsg.isNull("value")) {
                            // The value is a bit field that applyMirrorState splits into the
                            // mirror and sound icon states. A null value leaves both icons
                            // unchanged.
                            applyMirrorState(dataMsg.getInt("value"));
                        }
                        break;
                    case "sync_time":
                        // Several commands are only re-posted on the EventBus as a MessageEventP2P
                        // carrying the command name, for other screens subscribed to it.
                        postEvent(cmd);
                        break;
                    // 设备端设置分辨率后，继续按获取分辨率处理
                    case "set_video_definition":
                        // Refreshing the frame time gives the new resolution a 3000 ms window
                        // before a stalled-stream report can make restartResolution resend the
                        // definition.
                        lastFrameTime = System.currentTimeMillis();
                    case "get_video_definition":
                        if (!dataMsg.isNull("mode") && !dataMsg.isNull("width") && !dataMsg.isNull("height")) {
                            int msgMode = dataMsg.getInt("mode");
                            int msgWidth = dataMsg.getInt("width");
                            int msgHeight = dataMsg.getInt("height");
                            updateDefinitionUi(msgMode);
                            switchResolution(msgMode, msgWidth, msgHeight);
                            // A reply with result false still applies the reported mode and size.
                            // The toast only tells the user that the requested definition was
                            // refused.
                            if (!dataMsg.isNull("result") && !dataMsg.getBoolean("result")) {
                                showLongToast("设备不支持此分辨率");
                            }
                        } else {
                            showLongToast("获取分辨率失败");
                        }
                        break;
                    case "set_device_uid":
                        if (!dataMsg.isNull("result")) {
                            int resultCode = dataMsg.getInt("result");
                            onUidSet(resultCode);
                        }
                        break;
                    case "sync_setting":

                        // getJSONObject throws JSONException when "settings" is absent. That
                        // exception propagates out of onCommand.
                        JSONObject settingsObject = dataMsg.getJSONObject("settings");
                        String dataString = settingsObject.toString();

                        saveSyncSettings(dataString);

                        break;
                    case "set_expand_door_power":
                        if (!dataMsg.isNull("value")) {
                            int value = dataMsg.getInt("value");
                            Logger.debug(TAG, "Notify: set_expand_door_power: " + value);
                        }
                        break;
                    case "clean_sdcard":
                        postEvent(cmd);
                        break;
                    case "set_record":
                        showLongToast("设置成功");
                        postEvent(cmd);
                        break;
                    case "get_LED":
                        // getInt throws JSONException when value is missing, and that exception
                        // leaves onCommand just as a missing settings object does.
                        onLedChanged(dataMsg.getInt("value"));
                        break;
                    case "set_LED":
                        onLedSet(dataMsg.getInt("value"));
                        break;

                    case "pir":
                        showLongToast("设置成功");
                        postEvent(cmd);
                        break;

                    case "mir":
                        showLongToast("设置成功");
                        postEvent(cmd);
                        break;
                }
            }
        });


        // The device type must be set before connect. The definition from preferences is pushed
        // right after, so the stream starts at the last used quality.
        getClient().setDeviceType(deviceName);
        getClient().connect(deviceId);
        updateDefinitionUi(videoMode);
        getClient().setVideoQuality(videoMode, videoWidth, videoHeight);
        setShowMode(videoShowMode);
        showLiveView();
        // When the view is first set up while already landscape, the client's surface is placed
        // in the zoom layout once more.
        if (isLandscape()) {
            // This repeats the surface attach made at the top of this method.
            getClient().attachSurfaceView(zoomLayout);
        }

    }

    private void restartResolution() {
        // Example: lastFrameTime is 10000 and a zero report arrives at 14000. The gap of 4000 is
        // over 3000, so the definition is resent and lastFrameTime becomes 14000. A zero report at
        // 15000 then has a gap of 1000 and is ignored.
        long currentTime = System.currentTimeMillis();
        long checkTimeout = currentTime - lastFrameTime;
        if (checkTimeout > 3000) {
            lastFrameTime = System.currentTimeMillis();
            Log.i(TAG, "重启分辨率");
            // The stored mode and size are resent unchanged, and this is meant to make the device
            // restart its encoder output.
            getClient().setVideoDefinition(videoMode, videoWidth, videoHeight);
        } else {
            Log.w(TAG, "忽视重启分辨率");
        }
    }


    private void postEvent(String cmd) {
        // Each call posts a new non-sticky event carrying only the command name.
        EventBus.getDefault().post(new MessageEventP2P(cmd));
    }

    /**
     * Empty hook for the set_LED reply, which subclasses override to react to the value.
     */
    public void onLedSet(int ledValue) {

    }

    /**
     * Empty hook for the get_LED reply, which subclasses override to show the reported value.
     */
    public void onLedChanged(int brightness) {


    }

    /**
     * 功能描述：客户端切换分辨率
     *
     * @param definition
     * @param msgWidth
     * @param msgHeight
     */
    private void switchResolution(int definition, int msgWidth, int msgHeight) {
        // A switch is persisted at once, so the new mode survives even if onPause is never reached.
        videoMode = definition;
        videoWidth = msgWidth;
        videoHeight = msgHeight;
        savePreferences();
        Logger.debug(TAG, "正在切换分辨率: " + String.format("mode=%d;width=%d;height=%d", definition, msgWidth, msgHeight));
        getClient().setVideoQuality(definition, msgWidth, msgHeight);
    }

    /**
     * Empty hook for the set_device_uid reply, which receives the integer result code.
     */
    public void onUidSet(int result) {


    }

    /**
     * Called when the time text is tapped. That listener is only registered when the device is not
     * shared.
     */
    public abstract void onDeviceAction();

    public void showOfflineView() {
        // The stream is stopped but the connection is kept, so showLiveView can resume without
        // reconnecting. The debug texts are cleared only when logs are shown.
        playIcon.setVisibility(View.VISIBLE);
        getClient().stopLive();
        updateDebugText("", "");
    }

    private void updatePeerText(String t) {
        // A null or empty connection type hides the tip instead of showing an empty label.
        if (TextUtils.isEmpty(t)) {
            tipText.setVisibility(View.GONE);
        } else {
            tipText.setVisibility(View.VISIBLE);
            tipText.setText(t);
        }
    }

    public void bindViews(View v) {
        // Keeps the screen on for as long as this window shows the live view.
        getActivity().getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON,
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        zoomLayout = (ZoomFrameLayout) v.findViewById(IdRes.zoom_layout);
        boolean hasNavBar = hasNavigationBar(getContext());
        // In landscape the side bar is padded on its right by the navigation bar height. In
        // portrait the whole root view is padded at the bottom. The amount is a fixed dimension
        // resource.
        if (hasNavBar) {
            int navigationBarHeight = getResources().getDimensionPixelOffset(DimenRes.navigation_bar_height);

            if (isLandscape()) {
                v.findViewById(IdRes.side_bar).setPadding(0, 0, navigationBarHeight, 0);
            } else {
                v.setPadding(0, 0, 0, navigationBarHeight);
            }
        }
        roundMenu = (DLRoundMenuView) v.findViewById(IdRes.round_menu);
        // Round-menu indexes go to setPtzDirection, which sends only indexes 0, 1 and 2 and
        // ignores the rest.
        roundMenu.setOnMenuClickListener(i -> onMenuItemClick(i));

        settingsIcon = (ImageView) v.findViewById(IdRes.iv_settings);
        controlsLayout = (FrameLayout) v.findViewById(IdRes.frame_controls);
        fullscreenIcon = (ImageView) v.findViewById(IdRes.iv_fullscreen);
        muteMicIcon = (ImageView) v.findViewById(IdRes.iv_mic);
        muteSpeakerIcon = (ImageView) v.findViewById(IdRes.iv_speaker);
        soundIcon = (ImageView) v.findViewById(IdRes.iv_sound);
        mirrorIcon = (ImageView) v.findViewById(IdRes.iv_mirror);

        callIcon = (ImageView) v.findViewById(IdRes.iv_call);
        captureIcon = (ImageView) v.findViewById(IdRes.iv_capture);
        recordIcon = (ImageView) v.findViewById(IdRes.iv_record);


        loadingBar = v.findViewById(IdRes.progress_loading);
        loadingBar.setIndeterminateTintList(ColorStateList.valueOf(Color.WHITE));
        playIcon = (ImageView) v.findViewById(IdRes.iv_play);
        playToggleIcon = (ImageView) v.findViewById(IdRes.iv_play_toggle);
        topBar = v.findViewById(IdRes.top_bar);
        bottomBar = v.findViewById(IdRes.bottom_bar);
        sideBar = v.findViewById(IdRes.side_bar);
        countDownView = (TimeCountDown) v.findViewById(IdRes.time_count_down);

        // Mute buttons start hidden. onViewCreated calls updateCallIcon, which shows them again
        // when a restored call is active.
        hideCallIcons();

        zoomLayout.setOnClickListener(LiveViewFragment.this);
        settingsIcon.setOnClickListener(LiveViewFragment.this);
        v.findViewById(IdRes.iv_back).setOnClickListener(LiveViewFragment.this);
        playIcon.setOnClickListener(LiveViewFragment.this);
        playToggleIcon.setOnClickListener(LiveViewFragment.this);
        fullscreenIcon.setOnClickListener(LiveViewFragment.this);
        callIcon.setOnClickListener(LiveViewFragment.this);
        captureIcon.setOnClickListener(LiveViewFragment.this);
        recordIcon.setOnClickListener(LiveViewFragment.this);
        muteMicIcon.setOnClickListener(LiveViewFragment.this);
        muteSpeakerIcon.setOnClickListener(LiveViewFragment.this);
        soundIcon.setOnClickListener(LiveViewFragment.this);
        mirrorIcon.setOnClickListener(LiveViewFragment.this);

        statusText = v.findViewById(IdRes.tv_status);
        debugText = v.findViewById(IdRes.tv_debug);
        nameText = (TextView) v.findViewById(IdRes.tv_name);
        definitionText = (TextView) v.findViewById(IdRes.tv_definition);
        definitionText.setVisibility(View.INVISIBLE);
        timeText = (TextView) v.findViewById(IdRes.tv_time);
        // In share mode the time entry is hidden and gets no click listener, so onDeviceAction can
        // only be reached for devices that are not shared.
        timeText.setVisibility(isShare ? View.GONE : View.VISIBLE);
        tipText = v.findViewById(IdRes.tv_tip);
        tipText.setVisibility(View.GONE);
        updatePeerText(peerThrough);
        debugInfoText = v.findViewById(IdRes.tv_debug_info);
        logButton = (Button) v.findViewById(IdRes.btn_log);
        logButton.setOnClickListener(LiveViewFragment.this);
        v.findViewById(IdRes.log_trigger).setOnClickListener(LiveViewFragment.this);
        snapshotView = v.findViewById(IdRes.iv_snapshot);
        // The stored preview image is shown until video starts, when fadeOutSnapshot hides it.
        loadSnapshot();

        definitionText.setOnClickListener(this);
        if (!isShare) {
            timeText.setOnClickListener(this);
        }

        // This must run after debugText, debugInfoText, logButton and roundMenu are bound, because
        // it sets the visibility of all four.
        updateLogVisibility();
    }

    private void updateRecordIcon() {
        if (isRecording) {
            recordIcon.setImageResource(ResDrawable.ic_recording);
        } else {
            recordIcon.setImageResource(ResDrawable.ic_record);
        }
    }

    private void loadSnapshot() {
        try {
            // getPreviewUri can throw IOException. It is caught below, the stack trace is printed
            // and the view keeps whatever it already shows.
            Uri uri = StoragePaths.getPreviewUri(getContext(), deviceId);
            // Opacity is restored before loading, because an earlier onVideoStarted may have faded
            // the view to zero.
            resetSnapshotAlpha();

            // Both the memory and disk caches are skipped, so the latest preview file for the
            // device is read every time. A failed load shows the placeholder drawable.
            RequestBuilder<Drawable> builder = Glide.with(getContext())
                    .load(uri)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .error(ResDrawable.snapshot_placeholder);
            builder.into(snapshotView);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void resetSnapshotAlpha() {
        snapshotView.setAlpha(1);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing the flag after the fragment returns means a later destroy that is not preceded
        // by a save state will release the stream.
        instanceStateSaved = false;
        isInit = false;
    }

    /**
     * Menu index 0 sends direction 2, index 1 sends 5 and index 2 sends 3. Any other index returns
     * without calling the client.
     */
    private synchronized void setPtzDirection(int menuIndex) {
        int direction;
        switch (menuIndex) {
            case 0:
                direction = 2;
                break;
            case 1:
                direction = 5;
                break;
            case 2:
                direction = 3;
                break;
            default:
                return;
        }
        getClient().setPtzDirection(direction);
    }

    private void updateDebugText(String logResolution, String logInfo) {
        if (isShowLogs) {
            debugText.setText(logResolution);
            debugInfoText.setText(logInfo);
        }
    }

    private void scheduleHideControls() {
        if (handler != null) {
            // All pending handler messages are removed first, so repeated video starts keep only
            // one pending hide, due 3000 ms after the latest call.
            handler.removeCallbacksAndMessages(null);
            handler.postDelayed(hideControlsTask, 3000);
        }
    }

    private void hideControls() {
        topBar.animate().alpha(0.0f).setDuration(800);
        bottomBar.animate().alpha(0.0f).setDuration(800);
        // The side bar and round menu are only moved in landscape. In portrait just the top and
        // bottom bars fade.
        if (isLandscape() && sideBar != null) {
            sideBar.animate().translationX(200).setDuration(500);
            roundMenu.animate().alpha(0.0f).setDuration(500);
        }
    }

    private void cancelHideControls() {
        if (handler != null) {
            handler.removeCallbacks(hideControlsTask);
        }
    }

    private void showControls() {
        topBar.animate().alpha(1.0f).setDuration(800);
        bottomBar.animate().alpha(1.0f).setDuration(800);
        if (isLandscape() && sideBar != null) {
            sideBar.animate().translationX(0).setDuration(500);
            roundMenu.animate().alpha(1.0f).setDuration(500);
        }
    }

    private void toggleControls() {
        // Only an exact alpha of 1.0 counts as visible. A tap during a fade therefore fades the
        // bars back in.
        if (topBar.getAlpha() == 1.0f) {
            hideControls();
            // Removing the delayed hide stops it from running again after the user has already
            // hidden the bars.
            cancelHideControls();
        } else {
            showControls();
        }
    }

    private void onMenuItemClick(int menuId) {
        setPtzDirection(menuId);

    }

    private void toggleSoundIcon() {
        // The icon's selected state is the source of truth, and both flags are sent together, so
        // changing either one resends the other unchanged.
        soundIcon.setSelected(!soundIcon.isSelected());
        sendMirrorState();
    }

    private void toggleMirrorIcon() {
        mirrorIcon.setSelected(!mirrorIcon.isSelected());
        sendMirrorState();
    }

    private void sendMirrorState() {
        getClient().setMirrorFlags(mirrorIcon.isSelected(), soundIcon.isSelected());
    }

    private void updateLogVisibility() {
        Logger.debug(TAG, "showLogs :" + isShowLogs);
        if (isShowLogs) {
            debugText.setVisibility(View.VISIBLE);
            debugInfoText.setVisibility(View.VISIBLE);
            logButton.setVisibility(View.VISIBLE);
            // While logs are shown the round menu is hidden, and hiding the logs brings it back.
            // The detail text is also cleared on hide, so stale logs do not reappear.
            roundMenu.setVisibility(View.GONE);

        } else {
            debugText.setVisibility(View.GONE);
            debugInfoText.setVisibility(View.GONE);
            debugInfoText.setText("");
            logButton.setVisibility(View.GONE);
            roundMenu.setVisibility(View.VISIBLE);
        }
    }

    private void startSpeedMonitor() {
        // Only one monitor runs at a time. stopSpeedMonitor clears the field so the next onVideoStarted
        // starts a fresh one, whose output replaces the name text.
        if (speedMonitor == null) {
            // The monitor reports every 2000 ms through showSpeed, which writes into nameText and
            // replaces the device name shown there.
            speedMonitor = new NetSpeedMonitor(getContext(), content -> showSpeed(content));
            speedMonitor.startSpeedTimer(2000);

        }

    }

    private void stopSpeedMonitor() {
        if (speedMonitor != null) {
            speedMonitor.stopSpeedTimer();
            speedMonitor = null;
        }
    }

    private void showSpeed(String content) {
        nameText.setText(content);
    }

    private void showSettingsPopup() {
        if (settingsPopup != null && settingsPopup.isShowing()) {
            return;
        }
        // The popup is built once and reused. Its size is fixed for the orientation at build time,
        // but the gravity below is chosen again on each show.
        if (settingsPopup == null) {
            LayoutInflater inflater = LayoutInflater.from(getActivity());
            @SuppressLint("InflateParams")
            View popupLayout = inflater.inflate(LayoutRes.popup_video_settings, null);

            modeStandardText = popupLayout.findViewById(IdRes.tv_show_mode_0);
            modeStandardText.setSelected(true);
            modeHighText = popupLayout.findViewById(IdRes.tv_show_mode_1);
            modeSmoothText = popupLayout.findViewById(IdRes.tv_show_mode_2);
            defHighText = popupLayout.findViewById(IdRes.tv_def_high);
            defStandardText = popupLayout.findViewById(IdRes.tv_def_standard);
            defSmoothText = popupLayout.findViewById(IdRes.tv_def_smooth);
            refreshText = popupLayout.findViewById(IdRes.tv_refresh);

            modeStandardText.setOnClickListener(this);
            modeHighText.setOnClickListener(this);
            modeSmoothText.setOnClickListener(this);
            defHighText.setOnClickListener(this);
            defStandardText.setOnClickListener(this);
            defSmoothText.setOnClickListener(this);
            refreshText.setOnClickListener(this);

            // Called after the option fields are assigned, so the selection follows videoShowMode
            // instead of the standard option preselected above.
            setShowMode(videoShowMode);

            CustomPopup.Builder builder = new CustomPopup.Builder(getActivity())
                    .setContentView(popupLayout)
                    .setDimAmount(0.5f)
                    .setAnimationStyle(StyleRes.popup_animation)
                    .setOutsideTouchable(true)
                    .setListener(new CustomPopup.OnItemClickListener() {
                               @Override
                               public void onItemClick(View view, int position) {
                               }
                           }
                    );
            if (isLandscape()) {
                builder.setSize(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            } else {
                builder.setSize(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }

            settingsPopup = builder.build();
        }

        settingsPopup.showAtLocation(zoomLayout, isLandscape() ? Gravity.END : Gravity.TOP, 0, 0);

        updateDefinitionUi(videoMode);
    }

    private void dismissSettingsPopup() {
        if (settingsPopup != null && settingsPopup.isShowing()) {
            settingsPopup.dismiss();
        }
    }

    private void toggleRecord() {
        // Recording needs a playing stream. Without one the tap does nothing and the icon stays as
        // it was.
        if (!isPlaying()) {
            return;
        }
        // The flag is flipped before acting. startRecord may set it back to false when the client
        // refuses, and updateRecordIcon then shows the result that actually took effect.
        isRecording = !isRecording;
        if (isRecording) {
            startRecord();
        } else {
            stopRecord();
        }
        updateRecordIcon();
    }

    private void startRecord() {
        // The flag takes the client's answer, so a failed start leaves isRecording false and the
        // counter untouched.
        isRecording = getClient().startRecording();
        if (isRecording) {
            countDownView.setValue(recordSeconds);
            countDownView.startCountDown();

        } else {

            showLongToast("无法启动录制");
            Logger.error(TAG, "无法启动录制");
        }
    }

    private void stopRecord() {
        getClient().stopRecording();
        // Zeroing the seconds means the next recording's counter starts from zero. A null counter
        // is possible when this runs from releaseLive after the views are gone.
        recordSeconds = 0;
        if (countDownView != null) {
            countDownView.reset();
        }

    }

    private void toggleMic() {
        // The icon is chosen from the state before the flip. Example: with isMuteMic false the off
        // image is set, the flag becomes true, and the client receives mic disabled with the
        // speaker unchanged.
        if (isMuteMic) {
            muteMicIcon.setImageResource(ResDrawable.ic_mic_on);
        } else {
            muteMicIcon.setImageResource(ResDrawable.ic_mic_off);
        }
        isMuteMic = !isMuteMic;
        // The client gets enable flags, the inverse of the mute fields, and both channels are sent
        // together on every toggle.
        getClient().setAudioChannels(!isMuteMic, !isMuteSpeaker);
    }

    private void toggleSpeaker() {
        if (isMuteSpeaker) {
            muteSpeakerIcon.setImageResource(ResDrawable.ic_speaker_on);
        } else {
            muteSpeakerIcon.setImageResource(ResDrawable.ic_speaker_off);
        }
        isMuteSpeaker = !isMuteSpeaker;
        getClient().setAudioChannels(!isMuteMic, !isMuteSpeaker);
    }

    private void applyMirrorState(int optionValue) {
        // Only the low two bits are kept: bit 1 is the mirror and bit 0 is sound. Example: 3
        // selects both, 2 only the mirror, 1 only sound, and 6 masks to 2.
        int mirrState = optionValue & 0b11;
        int soundState = mirrState & 0b01;
        mirrorIcon.setSelected(mirrState >> 1 == 1);
        soundIcon.setSelected(soundState == 1);
    }

    private void updateCallIcon() {
        // The mute buttons are only offered during a call, so ending one hides them. Their mute
        // flags are kept.
        if (!isCallIn) {
            callIcon.setImageResource(ResDrawable.ic_call_off);
            hideCallIcons();
        } else {
            callIcon.setImageResource(ResDrawable.ic_call_on);
            showCallIcons();
        }
    }

    private void hideCallIcons() {
        muteMicIcon.setVisibility(View.GONE);
        muteSpeakerIcon.setVisibility(View.GONE);
    }

    private void showCallIcons() {
        muteMicIcon.setVisibility(View.VISIBLE);
        muteSpeakerIcon.setVisibility(View.VISIBLE);
    }

    private void toggleCall() {
        // The icon is updated before the client is told. A failure inside setCallPhone is not
        // reported back here.
        isCallIn = !isCallIn;
        updateCallIcon();
        getClient().setCallPhone(isCallIn);
    }

    private void showShortToast(String text) {
        // Both toast helpers create the toast with empty text and then set the real text.
        Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_SHORT);
        toast.setText(text);
        toast.show();
    }

    private void showLongToast(String text) {
        Toast toast = Toast.makeText(getContext(), "", Toast.LENGTH_LONG);
        toast.setText(text);
        toast.show();
    }

    private boolean isPlaying() {
        return getClient().isPlaying();
    }

    private void showLoading() {
        // The visibility checks avoid redundant visibility changes when frame callbacks repeat.
        if (loadingBar.getVisibility() != View.VISIBLE) {
            loadingBar.setVisibility(View.VISIBLE);
        }
    }

    private void showOffline() {
        // isOnline gates onClick, so going offline disables every control except back, fullscreen
        // and the video area.
        isOnline = false;
        statusText.setText("离线");
        statusText.setTextColor(getResources().getColor(ResColor.status_offline));
    }

    private void showOnline() {
        isOnline = true;
        statusText.setText("");
        statusText.setTextColor(getResources().getColor(ResColor.status_online));
    }

    private void hideLoading() {
        if (loadingBar.getVisibility() == View.VISIBLE) {
            loadingBar.setVisibility(View.GONE);
        }
    }

    private void fadeOutSnapshot() {
        // The fade only starts from full opacity, so repeated video starts do not restart it.
        // loadSnapshot resets the alpha to 1.
        if (snapshotView.getAlpha() == 1) {
            snapshotView.animate().alpha(0f).setDuration(200);
        }
    }

    private void takeSnapshot() {
        // Without a playing stream there is no frame to capture, so the user is asked to wait and
        // the client is not called.
        if (!isPlaying()) {
            showLongToast("未发现图像，请稍等");
            return;
        }
        getClient().takeSnapshot(getActivity());
    }

    private void saveSyncSettings(String dataString) {

        // The settings JSON is parsed into MessageSyncSettings, and the raw text is also kept
        // under a key that includes the deviceId.
        MessageSyncSettings messageSyncSettings = new com.google.gson.Gson().fromJson(dataString, MessageSyncSettings.class);
        // 使用SharedPreferences存储设备传来配置信息
        SharedPreferences sharedPref = PreferenceManager.getDefaultSharedPreferences(getActivity());
        // These go to the app's default preferences, not the per-device file. Apart from the raw
        // body, each key is shared, so the last synced device overwrites it.
        SharedPreferences.Editor editor = sharedPref.edit();
        editor.putString("sync_setting_body_" + deviceId, dataString);
        editor.putString("syncTime", messageSyncSettings.getSyncTime());
        // Each of the three list values is stored as a string by concatenating it with an empty
        // string.
        editor.putString("listRecord", messageSyncSettings.getRecord().getValue() + "");
        editor.putString("listRX", messageSyncSettings.getRx().getValue() + "");
        editor.putString("listRT", messageSyncSettings.getRt().getValue() + "");

        // SD卡
        editor.putBoolean("sdcard", messageSyncSettings.getRecord().hasSdcard());
        // 设备应答的录像开关
        editor.putBoolean("switchRecord", messageSyncSettings.getRecord().hasSdcard() && messageSyncSettings.getRecord().isEnabled());
        editor.putBoolean("switchRT", messageSyncSettings.getRt().isEnabled());
        editor.putBoolean("switchRX", messageSyncSettings.getRx().isEnabled());
        // 左中右三个探测开关
        List<Boolean> states = messageSyncSettings.getRt().getSensors();
        // Sensor switches are written only when exactly three states arrive, in left, center,
        // right order. Any other count leaves the earlier stored values in place.
        if (states != null && states.size() == 3) {
            // 左
            editor.putBoolean("sensorLeft", states.get(0));
            // 中
            editor.putBoolean("sensorCenter", states.get(1));
            // 右
            editor.putBoolean("sensorRight", states.get(2));
        }
        editor.apply();
    }
}
