/*
 * Hosts ShareByDeviceFragment in the content container under a toolbar with a back arrow and the
 * share-management title.
 */
package com.welsania.pglive;

import android.os.Bundle;

import common.base.ui.BaseActivity;

/**
 * 设备管理下的分享
 */
public class ShareByDeviceActivity extends BaseActivity {

    public void initToolbar() {
        setupToolbar(true, "分享管理");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_all);
        // The fragment is added only on first creation. After recreation the fragment manager
        // restores the existing fragment, and adding another would stack a second copy.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new ShareByDeviceFragment()).commit();
        }
        initToolbar();
    }
}
