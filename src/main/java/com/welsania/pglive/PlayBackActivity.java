/*
 * Shows a two-tab playback screen for one device, with an SD-card page and a cloud page in a
 * ViewPager that is linked to a TabLayout. onCreate builds both fragments once from the "deviceId"
 * extra and keeps them in fields. This lets the toolbar's search action reach whichever page is
 * showing. Choosing search opens a date-range dialog, and its callback hands the chosen start and
 * end to searchRecords, which routes them by the current page index. onCreate must have run before
 * any search, because searchRecords reads the viewPager and fragment fields that it sets.
 */
package com.welsania.pglive;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.welsania.p2p.SdCardPlaybackFragment;
import com.welsania.p2p.support.Logger;
import com.welsania.p2p.views.DateRangeDialogFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class PlayBackActivity extends AppCompatActivity {
    private final String tag = getClass().getSimpleName();
    private List<Fragment> fragments;
    private SdCardPlaybackFragment sdCardFragment;
    private PlaybackCloudFragment cloudFragment;
    private ViewPager viewPager;
    /**
     * Routes a date range by the visible page. Index 0, the first fragment added, runs an SD-card
     * search at once. Any other index (only 1 exists) passes the range to the cloud fragment
     * through setDateRange.
     */
    private void searchRecords(Calendar startTime, Calendar endTime) {
        if (viewPager.getCurrentItem() == 0) {
            sdCardFragment.search(startTime, endTime);
        } else {
            Logger.debug(tag, "show:" + cloudFragment);
            cloudFragment.setDateRange(startTime, endTime);
        }
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The saved fragment state is dropped before super.onCreate so the fragment manager does
        // not restore old fragment instances after recreation. The adapter then serves the fresh
        // instances made below, which are the ones the fields point at.
        if (savedInstanceState != null) {
            // 删除保存的fragment信息
            savedInstanceState.remove("android:support:fragments");
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_playback_list);

        Logger.debug(tag, "onCreate");
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("回放录影");
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        String deviceId = getIntent().getExtras().getString("deviceId");
        sdCardFragment = SdCardPlaybackFragment.newInstance(deviceId);
        cloudFragment = PlaybackCloudFragment.newInstance(deviceId);

        fragments = new ArrayList<>();
        fragments.add(sdCardFragment);
        fragments.add(cloudFragment);
        Logger.debug(tag, "create fragment:" + cloudFragment);
        viewPager = findViewById(R.id.viewPager);
        // getItem and getCount read straight from the fragments list, so page order is list order:
        // 0 is the SD card and 1 is the cloud. searchRecords and getPageTitle both depend on this
        // order.
        viewPager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(), FragmentPagerAdapter.BEHAVIOR_SET_USER_VISIBLE_HINT) {
            @Override
            public Fragment getItem(int i) {
                return fragments.get(i);
            }

            @Override
            public int getCount() {
                return fragments.size();
            }

            @Override
            public CharSequence getPageTitle(int position) {
                // Titles follow the same index rule: position 0 gets the SD-card title, and every
                // other position gets the cloud title.
                return (position == 0) ? "sd卡" : "云存储";
            }

        });
        TabLayout tabLayout = findViewById(R.id.tabLayout);
        // setupWithViewPager builds one tab per adapter page and labels each tab from
        // getPageTitle.
        tabLayout.setupWithViewPager(viewPager);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_video, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // The up arrow enabled in onCreate closes this screen.
        if (itemId == android.R.id.home) {
            finish();
        } else if (itemId == R.id.search) {
            DateRangeDialogFragment.show(this, (startTime, endTime) -> searchRecords(startTime, endTime));
        }
        return super.onOptionsItemSelected(item);
    }
}
