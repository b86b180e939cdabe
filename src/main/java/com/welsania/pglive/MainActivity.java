/*
 * Main screen with three pager tabs for devices, messages and penetration stats, plus a menu for
 * binding, family, help and logout. It listens to the device list fragment: picking a device opens
 * LiveActivity, and the empty-list action starts binding with the ids of owned devices. The bind
 * menu item reaches the same flow, and logout clears the stored token and cached data before
 * returning to one-tap login.
 */
package com.welsania.pglive;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welsania.p2p.PenetrationFragment;
import com.welsania.p2p.model.P2PDevices;
import com.welsania.pglive.database.DatabaseHelper;

import common.base.ui.BaseActivity;
import common.storage.local.prefs.TokenStore;

import java.util.ArrayList;
import java.util.List;

/////////////////////////////////////////////////////////////////////////////////////
// Describe : 主界面：设备列表、消息、穿透统计三个标签页
/////////////////////////////////////////////////////////////////////////////////////
public class MainActivity extends BaseActivity implements DeviceListFragment.OnDeviceListListener {
    /**
     * Tab titles by index; they must stay in the same order as the fragments added in onCreate.
     */
    private final String[] titles = {"设备", "消息", "统计"};
    private List<Fragment> fragments;
    private DeviceListFragment deviceListFragment;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Fresh fragments are built below, so the saved ones are not restored beside them.
        if (savedInstanceState != null) {
            // Dropping the saved fragment state before super.onCreate keeps old instances from
            // being restored next to the new ones built below. Otherwise the pager would reuse the
            // restored fragments, and deviceListFragment would point at one that is not shown.
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        setupToolbar(false, getString(R.string.app_name));

        deviceListFragment = new DeviceListFragment();
        fragments = new ArrayList<>();
        fragments.add(deviceListFragment);
        fragments.add(new MessageEventFragment());
        fragments.add(new PenetrationFragment());

        ViewPager viewPager = findViewById(R.id.viewPager);
        // A limit equal to the page count keeps every tab's fragment alive, so deviceListFragment
        // stays attached while the other tabs are shown.
        viewPager.setOffscreenPageLimit(fragments.size());
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                // Returns the prebuilt instance; the pager calls this only for pages it has not
                // created yet.
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == R.id.menu_bind) {
            // The bind menu item reuses the same path as the empty-list button.
            onEmptyAction();
        } else if (itemId == R.id.menu_family) {
            Intent intent = new Intent(this, FamilyActivity.class);
            intent.putExtra("type", "list");
            startActivity(intent);
        } else if (itemId == R.id.menu_help) {
            WebViewActivity.openHelp(this);
        } else if (itemId == R.id.menu_logout) {
            toLogin();
        }
        // The result of super is returned even when an item was handled here.
        return super.onOptionsItemSelected(item);
    }

    /**
     * 打开实时画面
     */
    @Override
    public void onDeviceSelected(String deviceId, String deviceTitle, boolean shareDevice) {
        Intent intent = new Intent(this, LiveActivity.class);
        // LiveActivity forwards these three keys unchanged to its fragment.
        intent.putExtra("deviceId", deviceId);
        intent.putExtra("deviceName", deviceTitle);
        intent.putExtra("is_share", shareDevice);
        startActivity(intent);
    }

    /**
     * 绑定设备：带上已绑定的设备id（分享给我的不算）
     */
    @Override
    public void onEmptyAction() {
        ArrayList<CharSequence> ids = new ArrayList<>();
        // Until the list fragment has built its adapter, an empty id list is sent.
        if (deviceListFragment.getAdapter() != null) {
            for (P2PDevices device : deviceListFragment.getAdapter().getItems()) {
                // Shared devices are skipped: with owned device A and device B shared by someone
                // else, only A is sent.
                if (!device.isShare()) {
                    ids.add(device.getDeviceId());
                }
            }
        }
        Intent intent = new Intent(this, APConfActivity.class);
        // Stored as a CharSequence list, so the receiver must read it with the matching getter.
        intent.putCharSequenceArrayListExtra("ids", ids);
        startActivity(intent);
    }

    /**
     * 退出登录：清除token和设备缓存，回到登录页
     */
    public void toLogin() {
        // The token and the local database are cleared before the login screen opens, so nothing
        // from the old account carries into the next login.
        TokenStore.getInstance().clearToken(this);
        DatabaseHelper.clearAll(this);
        startActivity(new Intent(this, LoginOneKeyActivity.class));
        // finish drops the main screen from the back stack.
        finish();
    }
}
