/*
 * Drives Wi-Fi provisioning of a device through the device's own access point, then waits until
 * the server reports that device as bound. When the view is created, checkEnvironment schedules
 * checkNetwork one second later; a successful token request stores the access token in apBody and
 * records the phone's current network id. The user picks an SSID from the scanned list, ticks the
 * notice box and taps connect, which makes ApConfigClient ping the device; onConnected then
 * reveals the input group. startApConfig fills apBody and calls configure. On a response it
 * rejoins the saved network and polls bindDevice once a second, up to 30 times, until a terminal
 * answer arrives.
 */
package com.welsania.pglive;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.text.TextUtils;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.welsania.p2p.support.Logger;
import com.welsania.pglive.ap.APBody;
import com.welsania.pglive.ap.APResponse;
import com.welsania.pglive.ap.ApConfigClient;
import com.welsania.pglive.ap.ApConfigListener;
import com.welsania.pglive.ap.WifiSecurity;
import com.welsania.pglive.api.response.XDefaultResponse;
import com.welsania.pglive.api.response.XDevices;
import com.welsania.pglive.api.response.XToken;
import com.welsania.pglive.api.response.XTokenResponse;
import com.welsania.pglive.devices.DeviceHolder;
import com.welsania.pglive.network.ApiClient;
import com.welsania.pglive.util.ToastUtils;

import common.storage.local.prefs.TokenStore;
import common.storage.local.prefs.WifiCredentialStore;
import common.ui.widget.dialog.WaitingDialog;

import org.greenrobot.eventbus.EventBus;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Implements ApConfigListener so that apConfigClient reports ping success or failure, the
 * configuration response and protocol errors back to this fragment.
 */
public class ApConfigFragment extends Fragment implements ApConfigListener {

    private final String TAG = ApConfigFragment.class.getName();

    private View rootView;
    private View inputViewGroup;

    private View findNetView, noNetView;
    private EditText ssidEdit;
    private EditText ssidPasswordEdit;
    private ImageView passwordShowIcon;
    private boolean passwordVisible;

    private ApConfigClient apConfigClient;

    /**
     * Created without an explicit looper, so it posts to the looper of the thread that constructs
     * the fragment; it carries the delayed network check and the polling timeout.
     */
    private Handler handler = new Handler();

    /**
     * Collects the token and token type from checkNetwork, plus the SSID, password and security
     * from startApConfig; configure is refused while the token is empty.
     */
    private APBody apBody;

    private Spinner spinner;
    private List<String> ssidList;
    /**
     * Kept after the spinner is built so getSecurityType can look up capabilities for whatever
     * SSID ends up in the text field.
     */
    private List<ScanResult> scanResults;

    private WifiManager wifiManager;

    /**
     * Read from the "ids" extra and only logged here; stays null when the intent has no extras.
     */
    private ArrayList<CharSequence> deviceIds;
    private Timer pollTimer;

    /**
     * Stays -1 until saveNetworkId records the network that reached the server, and
     * enableSavedNetwork rejoins it after the device accepts the configuration.
     */
    private int networkId = -1;

    WifiCredentialStore credentialStore = new WifiCredentialStore();

    private int pollCount = 0;
    /**
     * The timer's first tick comes at 3 s and then one every 1 s, so ticks with counts 0 to 29
     * make 30 checks (the last at 32 s) and the tick at 33 s times out.
     */
    private int maxPollCount = 30;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_apconf, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        rootView = view;

        if (getActivity() != null
                && getActivity().getIntent() != null
                && getActivity().getIntent().getExtras() != null) {
            deviceIds = getActivity().getIntent()
                    .getExtras().getCharSequenceArrayList("ids");
            if (deviceIds == null) {
                deviceIds = new ArrayList<>();
            }
            Logger.debug(TAG, "已绑定的设备：" + deviceIds.toString());
        }

        ssidEdit = view.findViewById(R.id.editSSID);
        ssidPasswordEdit = view.findViewById(R.id.editPasswd);

        passwordShowIcon = view.findViewById(R.id.passwdShowIcon);
        passwordShowIcon.setOnClickListener(this::togglePasswordVisibility);

        view.findViewById(R.id.btnStartAPConf).setOnClickListener(this::onStartConfigClicked);
        CheckBox checkNotice = view.findViewById(R.id.checkConnect);

        Button btnConnAP = view.findViewById(R.id.btnConnAP);
        // The listener fires only on changes, so the next line copies the checkbox's current state
        // once; the connect button is enabled only while the box is ticked.
        checkNotice.setOnCheckedChangeListener((buttonView, isChecked) -> btnConnAP.setEnabled(isChecked));
        btnConnAP.setEnabled(checkNotice.isChecked());
        btnConnAP.setOnClickListener(this::connectAp);

        view.findViewById(R.id.btnReTry).setOnClickListener(this::onRetryClicked);

        // init view group.
        inputViewGroup = view.findViewById(R.id.inputViewGroup);

        noNetView = view.findViewById(R.id.noNetView);
        noNetView.setOnClickListener(v -> {

        });

        findNetView = view.findViewById(R.id.findNetView);
        findNetView.setOnClickListener(v -> {

        });

        // Starts with only findNetView shown; onConnected later hides it and shows the input
        // group.
        inputViewGroup.setVisibility(View.INVISIBLE);
        noNetView.setVisibility(View.INVISIBLE);
        findNetView.setVisibility(View.VISIBLE);

        // checkNetwork runs one second later through the handler, so apBody, created just below,
        // already exists when its response writes the token into it.
        checkEnvironment();

        apConfigClient = new ApConfigClient(this, getWifiManager());
        apBody = new APBody();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Rebuilt on every resume, so returning from the location settings screen refreshes the
        // SSID list.
        initSpinner(rootView);
    }

    protected void initSpinner(View rootView) {
        LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // Without the GPS provider the dialog offers location settings, but the method still reads
        // whatever results the system returns, which may be empty.
        if (!locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            showAlertDialog("扫描周边WiFi失败，请打开“位置信息”",
                    (dialog, which) -> openLocationSettings(dialog, which));
        }
        // getScanResults returns the results of the latest system scan and does not start a new
        // one.
        scanResults = getWifiManager().getScanResults();
        ssidList = new ArrayList<>();

        if (scanResults.isEmpty()) {
            Logger.error(TAG, "mWifiManager.getScanResults() isEmpty .");
        }

        for (ScanResult rst : scanResults) {
            // Drops entries with an empty SSID and those starting with "AKIPC_"; duplicate SSIDs
            // from several access points are all kept.
            if (!TextUtils.isEmpty(rst.SSID) && !rst.SSID.startsWith("AKIPC_")) {
                ssidList.add(rst.SSID);
            }
            Logger.verbose(TAG, "initSpinner: " + rst.SSID + "; capabilities :" + rst.capabilities);
        }

        spinner = rootView.findViewById(R.id.spinner);
        ArrayAdapter<String> spinnerAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, ssidList);
        spinnerAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(spinnerAdapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                String ssid = ssidList.get(position);
                Logger.verbose(TAG, "onItemSelected SSID: " + ssid);
                // Choosing an entry fills the SSID field and restores any password saved for that
                // SSID by saveWifiCredentials.
                ssidEdit.setText(ssid);
                ssidPasswordEdit.setText(getSavedPassword(ssid));

                String capabilities = scanResults.get(position).capabilities;
                Logger.verbose(TAG, "wifiSecurity: " + capabilities);

            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        // Tapping the change-network text opens the spinner's dropdown instead of a separate
        // picker.
        rootView.findViewById(R.id.tvChangeNetwork).setOnClickListener(v -> openSpinner(v));
    }

    private void openSpinner(View v) {
        spinner.performClick();
    }

    private void openLocationSettings(DialogInterface dialogInterface, int i) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        // Returning from this screen triggers onResume, which rescans and rebuilds the spinner.
        startActivityForResult(intent, 200);
    }

    private void togglePasswordVisibility(View v) {
        // The branch depends on the flag before it flips: true applies plain text (HideReturns),
        // false masks the text (Password); requestFocus keeps the field focused after the switch.
        if (passwordVisible) {
            passwordShowIcon.setImageResource(R.drawable.ic_visibility);
            ssidPasswordEdit.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            passwordShowIcon.setImageResource(R.drawable.ic_visibility_off);
            ssidPasswordEdit.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }
        passwordVisible = !passwordVisible;
        ssidPasswordEdit.requestFocus();
    }

    /**
     * 启动配网
     *
     * @param v
     */
    private void onStartConfigClicked(View v) {
        startApConfig();
    }

    /**
     * 连接设备的AP网络
     *
     * @param v
     */
    private void connectAp(View v) {
        // The waiting dialog stays up until onConnected or onConnectFailed dismisses it.
        WaitingDialog.show(getContext(), "正在连接");
        apConfigClient.startPing();
    }

    /**
     * 重新检测网络
     *
     * @param v
     */
    private void onRetryClicked(View v) {
        checkEnvironment();
    }

    /**
     * Exchanges the stored bearer token for an access token. Code 200 fills apBody and records the
     * network id, another code with a body shows its message, and a null body only dismisses the
     * dialog. A transport failure shows noNetView, where the retry button runs checkEnvironment
     * again.
     */
    private void checkNetwork() {
        String bearerToken = TokenStore.getInstance().getToken(getContext());
        ApiClient.getInstance().requestToken(bearerToken)
                .enqueue(new Callback<XTokenResponse>() {
                    @Override
                    public void onResponse(@NonNull Call<XTokenResponse> call, @NonNull Response<XTokenResponse> response) {
                        XTokenResponse tokenResponse = response.body();
                        if (tokenResponse != null && tokenResponse.getCode() == 200) {
                            // A null context means the fragment is detached; returning here skips
                            // the view updates and the dismiss below.
                            if (getContext() == null) {
                                Logger.log("页面已退出");
                                return;
                            }

                            ToastUtils.showToast(getContext(), "网络正常！");

                            XToken token = tokenResponse.getData();
                            apBody.setToken(token.getAccessToken());
                            apBody.setTokenType(token.getTokenType());

                            noNetView.setVisibility(View.INVISIBLE);
                            findNetView.setVisibility(View.VISIBLE);

                            // Captured while the phone is still on a network that reaches the
                            // server, before the user joins the device's access point.
                            saveNetworkId();

                        } else if (tokenResponse != null) {
                            showError("发送错误:" + tokenResponse.getMessage());
                        }

                        WaitingDialog.dismiss();
                    }

                    @Override
                    public void onFailure(@NonNull Call<XTokenResponse> call, @NonNull Throwable t) {
                        WaitingDialog.dismiss();

                        noNetView.setVisibility(View.VISIBLE);
                        findNetView.setVisibility(View.INVISIBLE);
                        ToastUtils.showToast(getContext(), "无法访问互联网，请检查WiFi！");

                        t.printStackTrace();
                    }
                });
    }

    private void exitActivity(DialogInterface dialogInterface, int i) {
        getActivity().finish();
    }

    private void enableSavedNetwork() {
        // Passing true asks WifiManager to prefer this network over the others, moving the phone
        // back off the device's access point.
        getWifiManager().enableNetwork(networkId, true);
    }

    /**
     * Returns the parsed security of the first scan result whose SSID matches exactly; an SSID
     * typed by hand that was not scanned, or an empty scan, gives 0.
     */
    private int getSecurityType(String ssid) {
        if (scanResults == null || scanResults.isEmpty()) {
            return 0;
        }

        for (ScanResult result : scanResults) {
            if (ssid.equals(result.SSID)) {
                return WifiSecurity.parseSecurity(result.capabilities);
            }
        }

        return 0;
    }

    private WifiManager getWifiManager() {
        if (wifiManager == null) {
            wifiManager = (WifiManager) getActivity().getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        }
        return wifiManager;
    }

    private String getSavedPassword(String ssid) {
        return credentialStore.getPassword(getContext(), ssid);
    }

    private void showAlertDialog(String msg, DialogInterface.OnClickListener onClickListener) {
        // Dismisses any waiting dialog first; with a null listener the button only closes the
        // alert.
        WaitingDialog.dismiss();
        if (getContext() != null) {
            new AlertDialog.Builder(getContext())
                    .setTitle("温馨提示")
                    .setMessage(msg)
                    .setPositiveButton("确定", onClickListener)
                    .show();
        }
    }

    private void checkEnvironment() {
        WaitingDialog.show(getContext(), "检测您网络环境...");
        handler.postDelayed(this::checkNetwork, 1000);
    }

    /**
     * Asks the server whether the device with this serial is bound. 200 publishes the device and
     * ends polling, 201 leaves polling running, and 400 or above with a message shows it and ends
     * polling. Any other reply and network failures also leave polling running.
     */
    private void bindDevice(String sn) {
        String bearerToken = TokenStore.getInstance().getToken(getContext());
        ApiClient.getInstance().checkBinding(bearerToken, sn, apBody.getToken(), apBody.getTokenType())
                .enqueue(new Callback<XDefaultResponse>() {

                    @Override
                    public void onResponse(@NonNull Call<XDefaultResponse> call, @NonNull Response<XDefaultResponse> response) {
                        XDefaultResponse body = response.body();
                        if (body != null && body.getCode() == 200) {
                            // The default name ends with the serial's last four characters, so
                            // serial "SN0012345" gives the suffix "2345"; a serial shorter than
                            // four characters makes substring throw.
                            EventBus.getDefault().post(new DeviceHolder(new XDevices(sn, "摄像头" + sn.substring(sn.length() - 4))));
                            showBindSuccess();
                            stopBindPolling();
                        } else if (body != null && body.getCode() == 201) {
                            Logger.debug(TAG, "等待被绑定");
                        } else if (body != null && body.getCode() >= 400 && !TextUtils.isEmpty(body.getMessage())) {
                            showErrorDialog(body.getMessage());
                            // 终止轮询
                            stopBindPolling();
                        } else {
                            Logger.debug(TAG, "检测绑定，发生未知错误");
                        }

                    }

                    @Override
                    public void onFailure(@NonNull Call<XDefaultResponse> call, @NonNull Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    // -------------------------------------------------------------------------
    // ApConfigListener methods.
    // -------------------------------------------------------------------------

    @Override
    public void onConnected() {
        Logger.info(TAG, "ping ok.");
        WaitingDialog.dismiss();
        findNetView.setVisibility(View.INVISIBLE);
        inputViewGroup.setVisibility(View.VISIBLE);
        ToastUtils.showToast(getContext(), "已连接设备！");
    }

    /**
     * Shows findNetView again so the user can repeat the connect step.
     */
    public void onConnectFailed(Exception e) {
        WaitingDialog.dismiss();
        Logger.error(TAG, "AP连接设备失败");
        ToastUtils.showToast(findNetView.getContext(), "连接设备失败！");
        findNetView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onFailure(Exception e) {
        onConnectFailed(e);
    }

    /**
     * A reply with an id means the device accepted the settings; that id is used as the serial for
     * the binding checks.
     */
    @Override
    public void onResponse(APResponse rspBody) {
        if (rspBody == null || rspBody.getId() == null) {
            onProtocolError(null);
            return;
        }
        WaitingDialog.show(getContext(), "正在为您绑定设备");
        // 连接配置过的网络。
        enableSavedNetwork();
        // 开启轮询，检测设备是否已被绑定。
        startBindPolling(rspBody);
    }

    @Override
    public void onProtocolError(Exception e) {
        showAlertDialog("配置失败,请重新再试", null);
    }

    private void showMessageDialog(String msg) {
        if (getActivity() != null) {
            // Both buttons finish the activity and the dialog cannot be cancelled, so success,
            // server errors and timeout all close the screen.
            DialogInterface.OnClickListener listener = (dialog, which) -> exitActivity(dialog, which);
            new AlertDialog.Builder(getActivity()).setTitle("温馨提示")
                    .setMessage(msg)
                    .setCancelable(false)
                    .setPositiveButton("确定", listener)
                    .setNegativeButton("取消", listener)
                    .show();
        }
    }

    // -------------------------------------------------------------------------
    // Helper methods.
    // -------------------------------------------------------------------------

    private void showError(String msg) {
        showAlertDialog(msg, null);
    }

    private void showErrorDialog(String msg) {
        WaitingDialog.dismiss();
        showMessageDialog(msg);
    }

    private void showBindSuccess() {
        WaitingDialog.dismiss();
        showMessageDialog("您已成功绑定设备");
    }

    // 保存wifi凭据。
    private void saveWifiCredentials(String ssid, String pwd) {
        // Called from startApConfig before the SSID is validated, so an empty SSID and its
        // password are saved too.
        credentialStore.savePassword(getContext(), ssid, pwd);
    }

    // 保存网络ID。
    private void saveNetworkId() {
        // Takes the id from the current connection info, that is the network the phone is joined
        // to at this moment.
        networkId = getWifiManager().getConnectionInfo().getNetworkId();
    }

    private void startBindPolling(APResponse rspBody) {
        // A fresh Timer runs bindDevice on its own background thread; each scheduled check sends
        // an asynchronous request.
        pollTimer = new Timer();
        pollTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                if (pollCount++ < maxPollCount) {
                    bindDevice(rspBody.getId());
                } else {
                    // The timeout dialog is posted to the handler so it is not built on the timer
                    // thread.
                    handler.post(this::onTimeout);
                    stopBindPolling();
                }
            }

            private void onTimeout() {
                showErrorDialog("无法获取绑定的结果，请注意听设备提示音。");
            }
        }, 3000, 1000);
    }

    // 停止轮询操作。
    private void stopBindPolling() {
        if (pollTimer != null) {
            // Timer.cancel may be called more than once, so success, error, timeout and
            // onDestroyView can all call this.
            pollTimer.cancel();
        }
    }

    /**
     * Order matters: credentials are saved, the SSID is checked, apBody is filled, and only once
     * checkNetwork has supplied a token is the configuration sent.
     */
    public void startApConfig() {
        String ssid = ssidEdit.getText().toString();

        String pwd = ssidPasswordEdit.getText().toString();

        saveWifiCredentials(ssid, pwd);

        if (TextUtils.isEmpty(ssid)) {
            showError("请输入您的WiFi信息");
            return;
        }

        apBody.setSsid(ssid);
        apBody.setPasswd(pwd);
        apBody.setSecurity(getSecurityType(ssid));

        if (TextUtils.isEmpty(apBody.getToken())) {
            showError("未初始化成功，请重试。");
            // An empty token means checkNetwork has not succeeded yet; noNetView offers the retry
            // that runs it again.
            noNetView.setVisibility(View.VISIBLE);
            return;
        }

        apConfigClient.configure(apBody);
        WaitingDialog.show(getContext(), "正在配置网络");
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // 离开页面时停止轮询，不再发送绑定检测
        stopBindPolling();

        if (handler != null) {
            // Drops a pending checkNetwork or a posted timeout so none runs against a destroyed
            // view.
            handler.removeCallbacksAndMessages(null);
        }

        if (apConfigClient != null) {
            apConfigClient.release();
        }
    }
}
