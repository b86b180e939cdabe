/*
 * Hosts FamilySelectFragment in the shared fragment layout and sets the toolbar title.
 */
package com.welsania.pglive;

import android.os.Bundle;

import common.base.ui.BaseActivity;

/////////////////////////////////////////////////////////////////////////////////////
// Describe : FamilySelectFragment的宿主，设置整体框架
/////////////////////////////////////////////////////////////////////////////////////
public class FamilySelectActivity extends BaseActivity {
    public void initTitle() {
        super.setupToolbar(true, "家庭成员");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_all);
        // The fragment is added only on first creation; after recreation the FragmentManager
        // restores it.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, new FamilySelectFragment()).commit();
        }

        initTitle();
    }
}
