/*
 * Shows one device's stored sync settings as a list of eight labelled values. loadSyncSettings
 * reads the "deviceId" extra, takes the JSON stored under "sync_setting_body_" plus that id in the
 * default SharedPreferences, and parses it with Gson into syncSettings. onCreate sets up the list
 * only when syncSettings and its storage and device-info parts are non-null, and shows the empty
 * view otherwise. InfoAdapter reads syncSettings directly for each row, so it depends on that
 * check having passed.
 */
package com.welsania.p2p;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.welsania.p2p.model.MessageSyncSettings;

public class DeviceInfoActivity extends AppCompatActivity {

    /**
     * Stays null when nothing is stored for the device or parsing fails, and onCreate treats null
     * as nothing to show.
     */
    private MessageSyncSettings syncSettings = null;
    private String deviceId;

    private void setupList() {
        RecyclerView rv = findViewById(R.id.recycler_view);
        rv.setAdapter(new InfoAdapter());
        rv.setLayoutManager(new LinearLayoutManager(this));
    }

    /**
     * Throws when the extra is missing or empty, which aborts onCreate, so the activity cannot run
     * without a device id.
     */
    private void loadSyncSettings() {
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            this.deviceId = extras.getString("deviceId");
        }

        if (TextUtils.isEmpty(deviceId)) {
            throw new RuntimeException("deviceId is NULL");
        }

        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);
        String json = sharedPreferences.getString("sync_setting_body_" + deviceId, null);
        if (json != null) {
            try {
                com.google.gson.Gson gson = new com.google.gson.Gson();
                MessageSyncSettings messageSyncSettings = gson.fromJson(json, MessageSyncSettings.class);
                this.syncSettings = messageSyncSettings;
            } catch (Exception e) {
                e.printStackTrace();
                // finish only schedules the close, so control returns to onCreate, which finds
                // syncSettings null and shows the empty view.
                finish();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_device_info);
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("设备信息");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        loadSyncSettings();
        // The adapter dereferences getStorage and getDeviceInfo without checks, so all three
        // values must be present before the list is built.
        if (syncSettings == null || syncSettings.getStorage() == null || syncSettings.getDeviceInfo() == null) {
            findViewById(R.id.empty_view).setVisibility(View.VISIBLE);
        } else {
            this.setupList();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Each position maps to one fixed field, and getItemCount limits positions to 0 through 7.
     */
    class InfoAdapter extends RecyclerView.Adapter<InfoViewHolder> {

        @Override
        public void onBindViewHolder(InfoViewHolder holder, int position) {
            switch (position) {
                case 0:
                    try {
                        String diskState;
                        // A total of exactly 0 is read as no SD card. Otherwise both values print
                        // with two decimals, so 12.5 and 32 give "可用 12.50 GB / 总量 32.00 GB".
                        if (syncSettings.getStorage().getTotalSpace() == 0.0f) {
                            diskState = "无SD卡";
                        } else {
                            diskState = String.format("可用 %.2f GB / 总量 %.2f GB", syncSettings.getStorage().getAvailableSpace(), syncSettings.getStorage().getTotalSpace());
                        }
                        holder.bind("存储", diskState);
                    } catch (Exception e) {
                        // A failure here is only logged, and the row is not bound.
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    holder.bind("WiFi", syncSettings.getDeviceInfo().getWifi());
                    break;
                case 2:
                    holder.bind("IP地址", syncSettings.getDeviceInfo().getIp());
                    break;
                case 3:
                    // An empty or null MAC binds an empty value, since toUpperCase cannot run on
                    // null and a recycled row must not keep its old texts.
                    if (!TextUtils.isEmpty(syncSettings.getDeviceInfo().getMac()))
                        holder.bind("MAC", syncSettings.getDeviceInfo().getMac().toUpperCase());
                    else
                        holder.bind("MAC", "");
                    break;
                case 4:
                    holder.bind("固件版本", syncSettings.getDeviceInfo().getFirmwareVersion());
                    break;
                case 5:
                    holder.bind("硬件版本", syncSettings.getDeviceInfo().getHardwareVersion());
                    break;
                case 6:
                    holder.bind("型号", syncSettings.getDeviceInfo().getModel());
                    break;
                case 7:
                    // Same rule as the MAC row: an empty type binds an empty value, and any other
                    // type is shown in upper case.
                    if (!TextUtils.isEmpty(syncSettings.getDeviceInfo().getType()))
                        holder.bind("类型", syncSettings.getDeviceInfo().getType().toUpperCase());
                    else
                        holder.bind("类型", "");
                    break;
            }
        }

        @Override
        public InfoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new InfoViewHolder(inflater.inflate(R.layout.item_device_info, parent, false));
        }

        @Override
        public int getItemCount() {
            // Fixed at eight to match the cases in onBindViewHolder.
            return 8;
        }
    }

    /**
     * Looks up the title and value views once per inflated row, so binding only sets their text.
     */
    private class InfoViewHolder extends RecyclerView.ViewHolder {
        public TextView titleView;
        public TextView valueView;

        public InfoViewHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.item_title);
            valueView = itemView.findViewById(R.id.item_value);
        }

        public void bind(String title, String value) {
            titleView.setText(title);
            valueView.setText(value);
        }
    }


}
