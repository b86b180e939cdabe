/*
 * Hosts the settings screen for one camera device and turns edits into LiveManager commands.
 * SettingsFragment reads the "deviceId" extra in onAttach. It then loads that device's sync JSON
 * to learn whether an SD card and motion sensor are present, and those flags gate the record
 * switch and the sensor switches. List edits go through onPreferenceChange and dispatchListChange,
 * and switch taps go through onPreferenceClick and handleSwitch; each sends the paired switch or
 * list value along. Command replies arrive as EventBus events while the fragment is started.
 */
package com.welsania.p2p;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.preference.TwoStatePreference;
import android.text.TextUtils;
import android.util.Log;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.welsania.p2p.live.LiveManager;
import com.welsania.p2p.model.MessageEventP2P;
import com.welsania.p2p.model.MessageSyncSettings;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import common.ui.widget.dialog.WaitingDialog;

public class GeneralPreferActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_general_prefer);
        // After recreation the FragmentManager restores the fragment it already holds, so a new
        // one is added only on first creation.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.settings_container, new SettingsFragment())
                    .commit();
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        System.out.println("执行 onDestroy()");
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        // Returns true for every item, so the event is consumed here and super is never consulted.
        return true;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static class SettingsFragment extends PreferenceFragment implements
            Preference.OnPreferenceChangeListener, Preference.OnPreferenceClickListener {

        private final String TAG = SettingsFragment.class.getSimpleName();
        private ListPreference listRxPreference;
        private ListPreference listRtPreference;
        private ListPreference listRecordPreference;
        private SwitchPreference switchRtPreference;
        private CheckBoxPreference sensorLeftPreference;
        private CheckBoxPreference sensorCenterPreference;
        private CheckBoxPreference sensorRightPreference;
        /**
         * Set in onAttach, which runs before onCreate, so loadSyncSettings in onCreate can build
         * the device's key.
         */
        private String deviceId = null;
        /**
         * Both flags start false and change only when sync JSON is found, so recording and the
         * sensor switches stay blocked until it is.
         */
        private boolean sdCardInserted = false;
        private boolean sensorInstalled = false;

        /**
         * Attaches only a change listener, so the three list preferences notify
         * onPreferenceChange. The stored value is read as a string to set the initial summary.
         */
        private void initPreference(Preference p) {
            p.setOnPreferenceChangeListener(this);
            SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(p.getContext());
            String value = prefs.getString(p.getKey(), "");
            updateSummary(p, value);
        }

        /**
         * With no stored JSON the flags keep their current values. When it is called again from
         * the preference listener, a present JSON overwrites both flags.
         */
        private void loadSyncSettings() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            String json = sharedPreferences.getString("sync_setting_body_" + deviceId, null);
            if (!TextUtils.isEmpty(json)) {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                MessageSyncSettings messageSyncSettings = gson.fromJson(json, MessageSyncSettings.class);
                this.sdCardInserted = messageSyncSettings.getRecord().hasSdcard();
                this.sensorInstalled = messageSyncSettings.getRt().isSensorInstalled();
            }
        }

        @Override
        public void onAttach(Activity activity) {
            super.onAttach(activity);
            Bundle extras = activity.getIntent().getExtras();
            if (extras != null) {
                this.deviceId = extras.getString("deviceId");
            }
        }

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            addPreferencesFromResource(R.xml.general_preferences);
            setHasOptionsMenu(true);
            loadSyncSettings();
            listRxPreference = (ListPreference) findPreference("listRX");
            listRtPreference = (ListPreference) findPreference("listRT");
            listRecordPreference = (ListPreference) findPreference("listRecord");
            initPreference(listRxPreference);
            initPreference(listRtPreference);
            initPreference(listRecordPreference);
            // These five keys are routed to onPreferenceClick, and "title" opens
            // DeviceInfoActivity for this device.
            findPreference("title").setOnPreferenceClickListener(this);
            findPreference("syncTime").setOnPreferenceClickListener(this);
            findPreference("cleanSdCard").setOnPreferenceClickListener(this);
            findPreference("switchRecord").setOnPreferenceClickListener(this);
            findPreference("switchRX").setOnPreferenceClickListener(this);
            switchRtPreference = (SwitchPreference) findPreference("switchRT");
            sensorLeftPreference = (CheckBoxPreference) findPreference("sensorLeft");
            sensorCenterPreference = (CheckBoxPreference) findPreference("sensorCenter");
            sensorRightPreference = (CheckBoxPreference) findPreference("sensorRight");
            // The motion switch and the three sensor checkboxes get click listeners, so their
            // changes reach handleSwitch through onPreferenceClick.
            switchRtPreference.setOnPreferenceClickListener(this);
            sensorLeftPreference.setOnPreferenceClickListener(this);
            sensorCenterPreference.setOnPreferenceClickListener(this);
            sensorRightPreference.setOnPreferenceClickListener(this);
            // Stays registered for the fragment's whole life and is removed in onDestroy.
            registerPrefListener();
        }

        @Override
        public void onStart() {
            super.onStart();
            // Registered only between onStart and onStop, so command replies are delivered only
            // while the fragment is started.
            EventBus.getDefault().register(this);
        }

        @Override
        public void onStop() {
            EventBus.getDefault().unregister(this);
            super.onStop();
        }


        @Subscribe(threadMode = ThreadMode.MAIN)
        public void onMessageEvent(MessageEventP2P msg) {
            // Every event dismisses the waiting dialog, including commands not listed below.
            WaitingDialog.dismiss();
            switch (msg.cmd) {
                case "sync_time":
                    showTip("已同步时间");
                    break;
                case "clean_sdcard":
                    showTip("已清理SD卡");
                    break;
            }
        }

        private void onSharedPrefChanged(SharedPreferences sharedPreferences, String key) {
            Log.d("SharedPreferenceChange", key + "key change");
            // Any sync-body key triggers a reload, but loadSyncSettings reads only this fragment's
            // deviceId key.
            if (key.startsWith("sync_setting_body_")) {
                Log.d("SharedPreferenceChange", "key:" + key + "->" + sharedPreferences.getString(key, "null"));
                loadSyncSettings();
            } else if (key.equals("switchRecord")) {
                // A switchRecord value written to preferences elsewhere is mirrored onto the
                // visible switch.
                TwoStatePreference twoStatePreference = (TwoStatePreference) findPreference("switchRecord");
                twoStatePreference.setChecked(sharedPreferences.getBoolean(key, false));
            } else if (key.equals("sdcard")) {
                boolean sdCardIsInserted = sharedPreferences.getBoolean(key, false);
                showToast(sdCardIsInserted ? "存储卡已插入" : "存储卡已拔出");
            }
        }

        /**
         * Kept in a field because SharedPreferences holds its listeners weakly and unregistering
         * needs the same instance.
         */
        private final SharedPreferences.OnSharedPreferenceChangeListener prefListener = (sp, key) -> onSharedPrefChanged(sp, key);

        private void registerPrefListener() {
            SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(getActivity());
            sharedPreferences.registerOnSharedPreferenceChangeListener(prefListener);
        }

        @Override
        public void onDestroy() {
            PreferenceManager.getDefaultSharedPreferences(getActivity()).unregisterOnSharedPreferenceChangeListener(prefListener);
            super.onDestroy();
        }

        /**
         * value is the parsed list entry. listRX and listRecord send the new level with their
         * switch's state (recording only with an SD card). The RT level goes through sendRtConfig
         * so the current switch and sensor states are sent with it.
         */
        private void dispatchListChange(String key, int value) {
            switch (key) {
                case "listRX":
                    LiveManager.getInstance().setMirrorLevel(((TwoStatePreference) findPreference("switchRX")).isChecked(), value);
                    break;
                case "listRT":
                    sendRtConfig(value);
                    break;
                case "listRecord":
                    // Recording is sent as enabled only when a card is present and the switch is
                    // on.
                    LiveManager.getInstance().setRecordEnabled(sdCardInserted && ((TwoStatePreference) findPreference("switchRecord")).isChecked(), value);
                    break;
                default:
                    break;
            }
        }

        /**
         * Sends the switch state, the given level and the three sensor flags in left, center,
         * right order, so every motion-setting change sends the whole configuration.
         */
        private void sendRtConfig(int pirLevel) {
            boolean pirDetectionEnabled = this.switchRtPreference.isChecked();
            boolean[] pirSensorEnabled = {
                    this.sensorLeftPreference.isChecked(),
                    sensorCenterPreference.isChecked(),
                    sensorRightPreference.isChecked()
            };
            LiveManager.getInstance().setPirDetection(pirDetectionEnabled, pirLevel, pirSensorEnabled);
        }

        private void showToast(String msg) {
            Toast toast = Toast.makeText(getActivity(), null, Toast.LENGTH_LONG);
            toast.setText(msg);
            toast.show();
        }

        private void showTip(String msg) {
            new AlertDialog.Builder(getActivity()).setTitle("温馨提示").setMessage(msg).setPositiveButton("确定", null).show();
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            // List values are parsed with Integer.valueOf, so an entry value of "2" dispatches 2,
            // and a non-numeric value throws.
            String stringValue = newValue.toString();
            if (preference instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) preference;
                updateSummary(listPreference, stringValue);
                dispatchListChange(listPreference.getKey(), Integer.valueOf(stringValue));
            } else if (preference instanceof SwitchPreference) {
                handleSwitch((SwitchPreference) preference);
            } else {
                preference.setSummary(stringValue);
            }
            // Returning true lets the framework persist the new value.
            return true;
        }

        private void updateSummary(Preference p, String value) {
            if (p instanceof ListPreference) {
                ListPreference listPreference = (ListPreference) p;
                // The summary shows the entry label for the stored value. An empty or unknown
                // value gives index -1, which clears the summary.
                int prefIndex = listPreference.findIndexOfValue(value);
                listPreference.setSummary(prefIndex >= 0 ?
                        listPreference.getEntries()[prefIndex] : null);
            }
        }

        @Override
        public boolean onPreferenceClick(Preference preference) {
            switch (preference.getKey()) {
                case "title":
                    Intent intent = new Intent(getActivity(), DeviceInfoActivity.class);
                    intent.putExtra("deviceId", deviceId);
                    startActivity(intent);
                    break;
                case "syncTime":
                    WaitingDialog.show(getContext(), "正在同步时间");
                    LiveManager.getInstance().syncTime();
                    break;
                case "cleanSdCard":
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    AlertDialog dialog = builder.setTitle("警告")
                            .setMessage("你将格式化摄像机的SD卡，录像数据将被清除")
                            .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int i) {
                                    WaitingDialog.show(getContext(), "正在格式化SD卡");
                                    LiveManager.getInstance().cleanSdcard();
                                }
                            }).setNegativeButton("取消", null).create();
                    dialog.show();
                    break;
                default:
                    if (preference instanceof SwitchPreference) {
                        handleSwitch((SwitchPreference) preference);
                    } else if (preference instanceof CheckBoxPreference) {
                        handleSwitch((CheckBoxPreference) preference);
                    }
                    break;
            }
            // Returning false lets the framework continue its own click handling.
            return false;
        }

        public void handleSwitch(TwoStatePreference preference) {
            String key = preference.getKey();
            // The framework has already toggled the state before calling the click listener, so
            // isChecked reads the new value.
            boolean newValue = preference.isChecked();
            switch (key) {
                case "switchRX":
                    LiveManager.getInstance().setMirrorLevel(newValue, Integer.valueOf(listRxPreference.getValue()));
                    break;
                case "switchRecord":
                    if (!this.sdCardInserted) {
                        // With no SD card the switch is forced back off, and setChecked also
                        // writes false to preferences.
                        preference.setChecked(false);
                        showTip("未插入sd卡");
                    } else {
                        LiveManager.getInstance().setRecordEnabled(newValue, Integer.valueOf(listRecordPreference.getValue()));
                    }
                    break;
                case "switchRT":
                case "sensorLeft":
                case "sensorCenter":
                case "sensorRight":
                    // Any of the four keys sends the full configuration with the current list
                    // level, or is reverted when no sensor is installed.
                    if (this.sensorInstalled) {
                        sendRtConfig(Integer.valueOf(listRtPreference.getValue()));
                    } else {
                        preference.setChecked(false);
                        showTip("人体侦测传感器未安装");
                    }
                    break;
            }
        }
    }
}
