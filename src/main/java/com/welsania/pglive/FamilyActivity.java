package com.welsania.pglive;

import android.os.Bundle;

import e.g.a.a_2;

public class FamilyActivity extends a_2 {
    private String type;

    public FamilyActivity() {
        // Default used when P() gives no bundle.
        this.type = "list";
    }

    public void initTitle() {
        super.S(true, "家庭成员");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_all);
        Bundle bundle = P();
        if (bundle != null) {
            // A non-null bundle must carry "type". Only "list" shows FamilyListFragment; any other
            // value shows FamilySelectFragment.
            this.type = bundle.getString("type");
        }
        if (savedInstanceState == null) {
            v().a().m(R.id.content, this.type.equals("list") ? new FamilyListFragment() : new FamilySelectFragment()).f();
        }
        initTitle();
    }
}
