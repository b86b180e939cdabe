/*
 * run starts the REST server and the AP camera, lets prepare shape the phone and the account, then
 * walks two launch paths. follow turns the intent each screen started into the next activity, so
 * the path follows the app's own navigation. save idles the main looper before capturing, then
 * writes the visible texts and a PNG under a shared counter, shots. Native graphics mode is needed
 * so draw renders real pixels into the bitmaps.
 */
package com.welsania.pglive;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.DhcpInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welsania.pglive.network.ApiClient;

import common.storage.local.prefs.TokenStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.BindException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import p2p.sdk.core.client.P2PClient;

import standin.camera.ApCameraServer;
import standin.server.RestServer;

/**
 * The start command (README "Running"): mvn -B test -Dtest=StartRunner. Robolectric creates App and
 * starts LaunchActivity with the REST, camera-AP and P2P stand-ins running, follows the launch to
 * the first screen without a stored token (privacy consent, one-key login, main screen) and with
 * one (main screen directly), and saves what each screen shows under target/start/: NN-name.txt
 * (its visible texts) and NN-name.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartRunner {
    /**
     * A relative path, resolved against the working directory of the test run.
     */
    private final File outDir = new File("target/start");
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Incremented once per save. It numbers the files 01, 02, … and gives the total printed at the
     * end.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        RestServer server = new RestServer(0).start();
        ApiClient.setBaseUrl(server.getBaseUrl());
        // The camera is started after the server. startCamera retries while its address is still
        // in use.
        ApCameraServer camera = startCamera("CAM00005678");
        try {
            prepare(server);

            // no stored token: first run
            TokenStore.getInstance().clearToken(app);
            LaunchActivity launch = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            AlertDialog consent = (AlertDialog) ShadowDialog.getLatestDialog();
            save("launch-consent", launch, consent);
            // Accepting consent makes the launch activity start the login screen, which follow
            // picks up.
            consent.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            LoginOneKeyActivity login = (LoginOneKeyActivity) follow(launch);
            save("login", login, null);
            login.findViewById(R.id.btnLogin).performClick();
            // Login finishes asynchronously, so this waits until the login activity has started
            // its next activity.
            await(() -> shadowOf(login).peekNextStartedActivity() != null);
            MainActivity main = (MainActivity) follow(login);
            await(() -> main.findViewById(R.id.textView) != null);
            save("main-after-login", main, null);

            // a stored token: the splash, then the main screen
            LaunchActivity again = Robolectric.buildActivity(LaunchActivity.class).setup().get();
            save("launch-splash", again, null);
            // Advances the main looper clock by 2 s so any posts delayed up to that long run
            // before the started activity is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
            MainActivity stored = (MainActivity) follow(again);
            await(() -> stored.findViewById(R.id.textView) != null);
            save("main-stored-token", stored, null);
            System.out.println("StartRunner: " + shots + " screens saved in " + outDir.getAbsolutePath());
        } finally {
            camera.stop();
            server.stop();
        }
    }

    /** A phone with a signed app and the camera's AP in reach; the account owns one online camera. */
    private void prepare(RestServer server) throws Exception {
        outDir.mkdirs();
        // Gives the package a signature so code that reads the app's signing info finds one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature("3082010a0282010100")};
        DhcpInfo dhcp = new DhcpInfo();
        // Supplies DHCP info with a gateway value to the shadow WifiManager.
        dhcp.gateway = 0x0100007F;
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setDhcpInfo(dhcp);
        // The same number is then registered as a user who owns CAM00001234. P2PClient marks that
        // camera online.
        server.setLoginPhone("13800138000");
        server.markBound("CAM00001234", server.addUser("13800138000", "户主"));
        P2PClient.addCamera("CAM00001234", true);
    }

    /**
     * Tries at most 121 times, 500 ms apart, about 60 s. Only BindException is retried; the last
     * one is rethrown.
     */
    private static ApCameraServer startCamera(String serial) throws Exception {
        ApCameraServer camera = new ApCameraServer(serial);
        for (int i = 0; ; i++) {
            try {
                camera.start();
                return camera;
            } catch (BindException e) {
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
    }

    /**
     * Up to 250 × 20 ms, idling the main looper each round. It returns on timeout without failing.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Starts the activity the given one started, as the system would. */
    private static Activity follow(Activity from) throws ClassNotFoundException {
        // Idles first so a startActivity posted to the main looper has been recorded before the
        // next started intent is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent intent = shadowOf(from).getNextStartedActivity();
        // The target class comes from the intent's component name, so whichever activity the app
        // chose is the one built.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private void save(String name, Activity activity, Dialog dialog) throws IOException {
        shadowOf(Looper.getMainLooper()).idle();
        // For example, the third save named "login" writes 03-login.txt and 03-login.png.
        String file = String.format("%02d-%s", ++shots, name);
        List<String> texts = new ArrayList<>();
        texts.add("[" + activity.getClass().getSimpleName() + "]");
        View decor = activity.getWindow().getDecorView();
        collectTexts(decor, texts);
        png(decor, new File(outDir, file + ".png"));
        if (dialog != null) {
            texts.add("[dialog]");
            collectTexts(dialog.getWindow().getDecorView(), texts);
            // A dialog has its own window, so its texts follow a "[dialog]" marker and its image
            // goes to a separate "-dialog.png".
            png(dialog.getWindow().getDecorView(), new File(outDir, file + "-dialog.png"));
        }
        Files.write(new File(outDir, file + ".txt").toPath(), texts, StandardCharsets.UTF_8);
        System.out.println(String.join("\n", texts));
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown is false when this view or any ancestor is not visible, so the whole subtree is
        // skipped.
        if (!view.isShown()) {
            return;
        }
        // on screen only (the pager's other pages lie beside it)
        if (view instanceof TextView && ((TextView) view).getText().length() > 0 && view.getGlobalVisibleRect(new Rect())) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private static void png(View view, File file) throws IOException {
        // Bitmap.createBitmap rejects a zero width or height, so a view that was never laid out
        // gets no image.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 does not change the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
