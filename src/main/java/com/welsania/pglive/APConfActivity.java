package com.welsania.pglive;

import android.Manifest;
import android.os.Bundle;

import com.welsania.p2p.support.Logger;
import com.yanzhenjie.permission.AndPermission;

import java.util.List;

import e.g.a.a_2;

/////////////////////////////////////////////////////////////////////////////////////
// Describe : AP配网
/////////////////////////////////////////////////////////////////////////////////////
public class APConfActivity extends a_2 {

    public void initTitle() {
        super.S(true, "配网绑定");
    }

    private void onPermissionDenied(List<String> deniedList) {
        Logger.error(s, "Permission Denied:" + deniedList.toString());
        super.a0("缺少权限，无法获取周边WiFi");
    }

    private void onPermissionGranted(List<String> grantedList) {
        Logger.debug(s, "Permission 通过:" + grantedList.toString());
    }

    /**
     * 申请定位权限，否则无法获取周边WiFi
     */
    public void requestLocationPermission() {
        // Android requires location permission for nearby WiFi scan results. A grant is only
        // logged; a denial is logged and passed to a0 with a message.
        AndPermission.with(this).a()

            .b(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)

            .d(grantedList -> {onPermissionGranted(grantedList);}
        )

            .e(deniedList -> {onPermissionDenied(deniedList);})

            .start();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_all);
        // Restored state already holds the fragment, and adding it again would stack a duplicate.
        if (savedInstanceState == null) {
            v().a().m(R.id.content, new ApConfigFragment()).f();
        }

        initTitle();
        requestLocationPermission();
    }
}
