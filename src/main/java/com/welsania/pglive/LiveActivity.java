/*
 * Hosts a LiveViewFragment subclass in a single-fragment layout and hands it the launching
 * intent's extras as arguments, unchanged. The nested LiveFragment supplies the device action,
 * which opens the playback screen for the same device.
 */
package com.welsania.pglive;

import android.content.Intent;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;

import com.welsania.p2p.LiveViewFragment;

/////////////////////////////////////////////////////////////////////////////////////
// Describe : 实时画面，参数 deviceId、deviceName、is_share 原样交给 LiveViewFragment
/////////////////////////////////////////////////////////////////////////////////////
public class LiveActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fragment_all);
        // Restored state already holds the fragment.
        if (savedInstanceState == null) {
            LiveFragment fragment = new LiveFragment();
            // The extras bundle becomes the fragment's arguments, so the keys the caller used are
            // the keys the fragment reads.
            fragment.setArguments(getIntent().getExtras());
            getSupportFragmentManager().beginTransaction().replace(R.id.content, fragment).commit();
        }
    }

    /**
     * A public static nested class, so the system can recreate it by class name without an
     * enclosing activity instance.
     */
    public static class LiveFragment extends LiveViewFragment {
        /**
         * 打开该设备的回放录影
         */
        @Override
        public void onDeviceAction() {
            Intent intent = new Intent(getContext(), PlayBackActivity.class);
            // Sends the inherited deviceId field on under the key deviceId.
            intent.putExtra("deviceId", deviceId);
            startActivity(intent);
        }
    }
}
