package com.welsania.pglive;

import android.os.Bundle;

import e.g.a.a_2;

/////////////////////////////////////////////////////////////////////////////////////
// Describe : FamilySelectFragment的宿主，设置整体框架
/////////////////////////////////////////////////////////////////////////////////////
public class FamilySelectActivity extends a_2 {
    public void initTitle() {
        super.S(true, "家庭成员");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_all);
        // Runs only on first creation. After recreation, the restored FamilySelectFragment is kept
        // instead of being added twice.
        if (savedInstanceState == null) {
            v().a().m(R.id.content, new FamilySelectFragment()).f();
        }

        initTitle();
    }
}
