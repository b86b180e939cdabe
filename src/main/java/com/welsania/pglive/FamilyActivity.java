/*
 * Hosts the family-member list or the member picker, chosen by the "type" extra, under one toolbar
 * title.
 */
package com.welsania.pglive;

import android.os.Bundle;

import common.base.ui.BaseActivity;

public class FamilyActivity extends BaseActivity {
    private String type;

    public FamilyActivity() {
        // Default used when getExtras() gives no bundle.
        this.type = "list";
    }

    public void initTitle() {
        super.setupToolbar(true, "家庭成员");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_all);
        Bundle bundle = getExtras();
        if (bundle != null) {
            // Any value other than "list" selects FamilySelectFragment.
            this.type = bundle.getString("type");
        }
        // Skipped on recreation, where the FragmentManager restores the chosen fragment.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.content, this.type.equals("list") ? new FamilyListFragment() : new FamilySelectFragment()).commit();
        }
        initTitle();
    }
}
