/*
 * Shared helpers for activities: set the action bar from a title, show short toasts, read the
 * current token from TokenStore and the intent extras, and close the screen when the up arrow is
 * tapped.
 */
package common.base.ui;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import common.storage.local.prefs.TokenStore;

/**
 * Base of the app's screens: action bar title and back arrow, toasts, the user's token and the
 * intent extras.
 */
public class BaseActivity extends AppCompatActivity {
    protected final String TAG = getClass().getSimpleName();

    /**
     * 设置标题栏; back shows the arrow that closes the screen.
     */
    public void setupToolbar(boolean back, String title) {
        // Does nothing when the theme provides no action bar.
        ActionBar actionBar = getSupportActionBar();
        if (actionBar != null) {
            actionBar.setTitle(title);
            actionBar.setDisplayHomeAsUpEnabled(back);
        }
    }

    public void showMessage(String msg) {
        Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
    }

    public String getToken() {
        // Returns "" when no token is stored.
        return TokenStore.getInstance().getToken(this);
    }

    public Bundle getExtras() {
        // Returns null when the intent carried no extras.
        return getIntent().getExtras();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // android.R.id.home is the up arrow that setupToolbar(true, ...) enables; tapping it
        // finishes this screen rather than navigating to a parent.
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
