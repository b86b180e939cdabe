/*
 * Screen for AP-mode network setup. It shows ApConfigFragment in the shared fragment layout, sets
 * the toolbar title and asks for location permission when created. Permission results are only
 * logged or shown as a message; this code does not pass them on to the fragment.
 */
package com.welsania.pglive;

import android.Manifest;
import android.os.Bundle;

import com.welsania.p2p.support.Logger;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import common.base.ui.BaseActivity;

/////////////////////////////////////////////////////////////////////////////////////
// Describe : AP配网
/////////////////////////////////////////////////////////////////////////////////////
public class APConfActivity extends BaseActivity {

    public void initTitle() {
        super.setupToolbar(true, "配网绑定");
    }

    private void onPermissionDenied(List<String> deniedList) {
        // deniedList holds the permissions refused in this request.
        Logger.error(TAG, "Permission Denied:" + deniedList.toString());
        super.showMessage("缺少权限，无法获取周边WiFi");
    }

    private void onPermissionGranted(List<String> grantedList) {
        Logger.debug(TAG, "Permission 通过:" + grantedList.toString());
    }

    /**
     * 申请定位权限，否则无法获取周边WiFi
     */
    public void requestLocationPermission() {
        // Android requires location permission for nearby WiFi scan results. A grant is only
        // logged; a denial is logged and passed to showMessage with a message.
        AndPermission.with(this).runtime()
                .permission(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
                .onGranted(this::onPermissionGranted)
                .onDenied(this::onPermissionDenied)
                .start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_all);
        if (savedInstanceState == null) {
            // Only on first creation; after recreation the FragmentManager restores the fragment,
            // and replacing again would create a second instance.
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new ApConfigFragment()).commit();
        }

        initTitle();
        // Runs on every onCreate, including after recreation, so the request can repeat.
        requestLocationPermission();
    }
}
