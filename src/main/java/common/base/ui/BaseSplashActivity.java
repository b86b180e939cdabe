/*
 * Shows a splash layout filled from the subclass's icon, name and slogan, then hands control to
 * onSplashFinished. The consent flag in PrivacyPrefs picks the path. If consent was given,
 * onSplashFinished runs after SPLASH_DELAY_MS through the handler. On a first run, a
 * non-cancelable dialog appears; its agree button saves consent, calls App.initJVerification and
 * goes on at once. onDestroy removes the delayed runnable, so that delayed call never runs for a
 * destroyed screen.
 */
package common.base.ui;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.welsania.pglive.App;
import com.welsania.pglive.R;
import com.welsania.pglive.WebViewActivity;
import com.welsania.pglive.util.PrivacyPrefs;

/**
 * The app's own splash base (LaunchActivity extends it). Shows the icon getIconRes(), the app name
 * getAppName() and the slogan getSlogan(); the first run asks for privacy consent before
 * onSplashFinished() goes on, later runs go on after a short delay.
 */
public abstract class BaseSplashActivity extends AppCompatActivity {
    /**
     * Milliseconds the splash stays on screen when consent was already given.
     */
    private static final long SPLASH_DELAY_MS = 1000;
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Kept in a field so onDestroy can remove the same Runnable instance it posted.
     */
    private final Runnable next = this::onSplashFinished;

    public abstract String getAppName();

    public abstract int getIconRes();

    public abstract String getSlogan();

    /**
     * Runs on the main thread, either after the delay or from the dialog's agree button.
     */
    public abstract void onSplashFinished();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);
        ((ImageView) findViewById(R.id.splash_icon)).setImageResource(getIconRes());
        ((TextView) findViewById(R.id.splash_name)).setText(getAppName());
        ((TextView) findViewById(R.id.splash_slogan)).setText(getSlogan());

        PrivacyPrefs privacyPrefs = new PrivacyPrefs();
        // This class calls initJVerification only from the dialog, right after consent is saved.
        if (privacyPrefs.isPrivacyAccepted(this)) {
            handler.postDelayed(next, SPLASH_DELAY_MS);
        } else {
            showPrivacyDialog(privacyPrefs);
        }
    }

    @Override
    protected void onDestroy() {
        // Cancels a pending delayed onSplashFinished if the user leaves during the delay.
        handler.removeCallbacks(next);
        super.onDestroy();
    }

    //隐私政策授权弹窗
    private void showPrivacyDialog(PrivacyPrefs privacyPrefs) {
        // The message is built in pieces so each bracketed title can carry its own ClickableSpan.
        SpannableStringBuilder text = new SpannableStringBuilder("欢迎使用" + getAppName() + "！请您阅读并同意");
        appendLink(text, "《" + getString(R.string.user_service) + "》", () -> WebViewActivity.openUserService(this));
        text.append("和");
        appendLink(text, "《" + getString(R.string.privacy) + "》", () -> WebViewActivity.openPrivacy(this));
        text.append("后开始使用。");

        TextView messageView = new TextView(this);
        // 20 dp in pixels: at a density of 3.0 this is 60 px. The bottom padding is 0 because the
        // dialog buttons follow.
        int padding = (int) (20 * getResources().getDisplayMetrics().density);
        messageView.setPadding(padding, padding, padding, 0);
        messageView.setText(text);
        // Without LinkMovementMethod, taps would not reach the ClickableSpans.
        messageView.setMovementMethod(LinkMovementMethod.getInstance());

        new AlertDialog.Builder(this)
                .setTitle("用户协议和隐私政策")
                .setView(messageView)
                .setCancelable(false)
                .setPositiveButton("同意", (dialog, which) -> {
                    // Consent is saved first, so the next launch takes the delayed path.
                    privacyPrefs.setPrivacyAccepted(this);
                    ((App) getApplication()).initJVerification();
                    // Called directly, with no splash delay, because the dialog has already kept
                    // the screen up.
                    onSplashFinished();
                })
                .setNegativeButton("不同意", (dialog, which) -> finish())
                .show();
    }

    private void appendLink(SpannableStringBuilder text, String label, Runnable action) {
        int start = text.length();
        text.append(label);
        // SPAN_EXCLUSIVE_EXCLUSIVE keeps text appended later, such as 和, out of the link.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                action.run();
            }
        }, start, text.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
