/*
 * Drives the camera binding screen, APConfActivity, end to end against a local REST server and a
 * local camera server on the fixed port. setUp must run in order: start the server and point
 * ApiClient at it, start the camera, store a valid token, grant location and enable GPS, then fake
 * the Wi-Fi connection, DHCP gateway and scan list. The helpers build on each other: open waits
 * for the internet check, connect joins the camera's AP, and configureUntilAlert then sends SSID
 * and password. Each test changes the camera's reply, the server's bindings, the gateway or the
 * token to reach one outcome.
 */
package com.welsania.pglive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.location.LocationManager;
import android.net.DhcpInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.welsania.Await;
import com.welsania.p2p.model.P2PDevices;
import com.welsania.pglive.network.ApiClient;
import com.yanzhenjie.permission.bridge.BridgeActivity;
import com.yanzhenjie.permission.bridge.BridgeService;

import common.storage.local.prefs.TokenStore;
import common.storage.local.prefs.WifiCredentialStore;

import java.lang.reflect.Field;
import java.net.InetAddress;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import standin.camera.ApCameraServer;
import standin.server.RestServer;

@RunWith(RobolectricTestRunner.class)
public class APConfActivityTest {
    /**
     * This is the id the camera server is created with, and the id expected in the device list
     * after a successful bind.
     */
    private static final String SERIAL = "CAM0001234";
    private RestServer server;
    private ApCameraServer camera;
    private Application app;
    private WifiManager wifiManager;
    /**
     * It is kept as a field so bindErrors can change the gateway after setUp has handed it to the
     * Wi-Fi shadow.
     */
    private final DhcpInfo dhcp = new DhcpInfo();

    @Before
    public void setUp() throws Exception {
        server = new RestServer(0).start();
        // ApiClient must point at this server before any screen is built, or the first request
        // goes elsewhere.
        ApiClient.setBaseUrl(server.getBaseUrl());
        camera = new ApCameraServer(SERIAL);
        // port 10086 is fixed: wait while another build's camera still holds it
        for (int i = 0; ; i++) {
            try {
                camera.start();
                break;
            } catch (java.net.BindException e) {
                // After 120 retries 500 ms apart, about a minute, the BindException is passed on
                // and the test fails.
                if (i == 120) {
                    throw e;
                }
                Thread.sleep(500);
            }
        }
        app = RuntimeEnvironment.getApplication();
        // addUser returns the new user's token, stored with the "Bearer " prefix as the app
        // expects it.
        TokenStore.getInstance().saveToken(app, "Bearer " + server.addUser("13800000001", "户主"));
        // Location is granted and GPS enabled so the screen can scan Wi-Fi without asking; the
        // permission test withdraws them again.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
        shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        // the phone (127.0.0.2) is on the camera's AP: its gateway, 127.0.0.1, leads to the camera stand-in
        wifiManager = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        WifiInfo wifiInfo = ShadowWifiInfo.newInstance();
        shadowOf(wifiInfo).setInetAddress(InetAddress.getByName("127.0.0.2"));
        // Network id 7 is the phone's previous Wi-Fi, checked after binding as the network enabled
        // again.
        shadowOf(wifiInfo).setNetworkId(7);
        shadowOf(wifiManager).setConnectionInfo(wifiInfo);
        dhcp.gateway = 0x0100007F;
        shadowOf(wifiManager).setDhcpInfo(dhcp);
        // The single scan result "home" is the spinner's only entry, with WPA2 capabilities.
        ScanResult home = new ScanResult();
        home.SSID = "home";
        home.capabilities = "[WPA2-PSK-CCMP][ESS]";
        shadowOf(wifiManager).setScanResults(Collections.singletonList(home));
    }

    @After
    public void tearDown() throws Exception {
        // The camera is stopped so the fixed port is free for the next test's setUp.
        camera.stop();
        server.stop();
    }

    /**
     * Each of at most 400 rounds sleeps 20 ms so background threads can run, then advances the
     * main looper by 50 ms. On timeout it returns quietly, so callers assert afterwards.
     */
    private static void waitUntil(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 400 && !condition.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idleFor(50, TimeUnit.MILLISECONDS);
        }
    }

    private static String alertMessage() {
        // Only the latest dialog counts, and only while it is a showing appcompat AlertDialog;
        // otherwise, or without a message view, the result is null.
        Dialog dialog = ShadowDialog.getLatestDialog();
        boolean alert = dialog instanceof androidx.appcompat.app.AlertDialog && dialog.isShowing();
        TextView message = alert ? dialog.findViewById(android.R.id.message) : null;
        return message == null ? null : message.getText().toString();
    }

    /** The set-up screen after its internet check has answered. */
    private APConfActivity open(Intent intent) throws InterruptedException {
        // Resetting first means the wait sees only toasts from this screen's own internet check.
        ShadowToast.reset();
        APConfActivity activity = Robolectric.buildActivity(APConfActivity.class, intent).setup().get();
        // The check answers either with a toast or with an alert, so either ends the wait.
        waitUntil(() -> ShadowToast.getLatestToast() != null || alertMessage() != null);
        return activity;
    }

    /** Joins the camera's AP (ping). */
    private boolean connect(APConfActivity activity) throws InterruptedException {
        ((CheckBox) activity.findViewById(R.id.checkConnect)).setChecked(true);
        // Success is seen when the input group becomes visible; failure is seen as the
        // connection-failed toast.
        activity.findViewById(R.id.btnConnAP).performClick();
        View input = activity.findViewById(R.id.inputViewGroup);
        waitUntil(() -> input.getVisibility() == View.VISIBLE || "连接设备失败！".equals(ShadowToast.getTextOfLatestToast()));
        return input.getVisibility() == View.VISIBLE;
    }

    /** Joins the camera's AP, then sends the SSID and password until a dialog answers. */
    private void configureUntilAlert(APConfActivity activity, String ssid) throws InterruptedException {
        assertTrue(connect(activity));
        ((EditText) activity.findViewById(R.id.editSSID)).setText(ssid);
        // The password field is left as it is; only the SSID is set before start is pressed.
        activity.findViewById(R.id.btnStartAPConf).performClick();
        waitUntil(() -> alertMessage() != null);
    }

    @Test
    public void bindsCameraUntilItAppearsInTheList() throws Exception {
        // The password is saved for "home" before the screen opens, so choosing that SSID fills it
        // in.
        new WifiCredentialStore().savePassword(app, "home", "secret-1");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Binding from the main menu opens the set-up screen with an empty "ids" list, since no
        // device is bound yet.
        shadowOf(main).clickMenuItem(R.id.menu_bind);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(APConfActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue(intent.getCharSequenceArrayListExtra("ids").isEmpty());

        APConfActivity activity = open(intent);
        assertEquals("网络正常！", ShadowToast.getTextOfLatestToast());
        // the SSID chosen from the scan brings its remembered password
        ((Spinner) activity.findViewById(R.id.spinner)).setSelection(0);
        // Idling delivers the spinner's selection callback, which fills in the remembered
        // password.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("secret-1", ((EditText) activity.findViewById(R.id.editPasswd)).getText().toString());

        configureUntilAlert(activity, "home");
        assertEquals("您已成功绑定设备", alertMessage());
        // After binding, the phone enables network 7 again, the Wi-Fi it used before joining the
        // camera's AP.
        assertEquals(7, (int) shadowOf(wifiManager).getLastEnabledNetwork().first);
        DeviceListFragment list = null;
        // The last DeviceListFragment found is kept; it is the list the bind result must reach.
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (f instanceof DeviceListFragment) {
                list = (DeviceListFragment) f;
            }
        }
        // The list now holds the camera that reported SERIAL, matched by P2PDevices equality on an
        // id-only instance.
        assertTrue(list.getAdapter().getItems().contains(new P2PDevices(SERIAL)));
    }

    /** The user answers the location request that AndPermission shows; the test is the host that runs its bridge. */
    @Test
    public void locationRequestAnsweredByTheUser() throws Exception {
        String[] location = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
        Intent bind = new Intent(app.getPackageName() + ".andpermission.bridge").setPackage(app.getPackageName());
        // as the host does, the service is found through the manifest
        ServiceInfo declared = app.getPackageManager().resolveService(bind, 0).serviceInfo;
        // The library's bridge service is set up directly and bound to its own intent, so the
        // screen's permission request goes through it as it would in a host app.
        BridgeService service = Robolectric.setupService(BridgeService.class);
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(bind, new ComponentName(declared.packageName, declared.name), service.onBind(bind));
        // Two rounds run with the same steps, first allowing and then denying.
        for (boolean allow : new boolean[]{true, false}) {
            // The permissions are withdrawn at the start of each round so the new screen has to
            // ask again.
            shadowOf(app).denyPermissions(location);
            ShadowToast.reset();
            Robolectric.buildActivity(APConfActivity.class).setup();
            Await.await(() -> shadowOf(app).peekNextStartedActivity() != null);
            Intent request = shadowOf(app).getNextStartedActivity();
            // The started intent resolves to the library's BridgeActivity through the manifest.
            assertEquals(BridgeActivity.class.getName(), app.getPackageManager().resolveActivity(request, 0).activityInfo.name);
            BridgeActivity bridge = Robolectric.buildActivity(BridgeActivity.class, request).setup().get();
            ShadowActivity.PermissionsRequest asked = shadowOf(bridge).getLastRequestedPermission();
            assertEquals(Arrays.asList(location), Arrays.asList(asked.requestedPermissions));
            if (allow) {
                // The grant is recorded before the answer is delivered, so a later permission
                // check agrees with the answer.
                shadowOf(app).grantPermissions(location);
            }
            int answer = allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED;
            bridge.onRequestPermissionsResult(asked.requestCode, location, new int[]{answer, answer});
            // The bridge closes itself once it has passed the answer on.
            assertTrue(bridge.isFinishing());
            String expected = allow ? "网络正常！" : "缺少权限，无法获取周边WiFi";
            Await.await(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
            // the one answer only: no denial after "allow", nothing yet after "deny"
            assertEquals(1, ShadowToast.shownToastCount());
        }
    }

    @Test
    public void bindErrors() throws Exception {
        // The intent carries no "ids" extra, unlike the one from the main menu.
        Intent intent = new Intent(app, APConfActivity.class);

        // empty SSID
        configureUntilAlert(open(intent), "");
        // An empty SSID is refused by an alert before the next case starts.
        assertEquals("请输入您的WiFi信息", alertMessage());

        // bad reply from the camera
        camera.setReply("oops");
        // An answer the phone cannot use as a reply gives the generic failure alert.
        configureUntilAlert(open(intent), "home");
        assertEquals("配置失败,请重新再试", alertMessage());
        // an empty line, then the camera sends no more: the phone closes the connection
        camera.setReply("");
        configureUntilAlert(open(intent), "home");
        assertEquals("配置失败,请重新再试", alertMessage());
        // its hanging up without an answer is a failure, not an endless wait
        waitUntil(() -> "连接设备失败！".equals(ShadowToast.getTextOfLatestToast()));
        // The failure toast also appears after the alert, showing that the closed connection ended
        // the attempt.
        assertEquals("连接设备失败！", ShadowToast.getTextOfLatestToast());
        // The camera stops serving once the phone has closed the connection.
        waitUntil(() -> !camera.isServing());
        assertFalse(camera.isServing());

        // the camera answers but never reaches the server: polling gives up
        camera.setReply("{\"command\":\"net_config_ap\",\"id\":\"CAM0009999\",\"result\":\"0\"}");
        // The reply names CAM0009999, which the server never sees bound, so polling for the bind
        // result finds nothing.
        APConfActivity waiting = open(intent);
        Fragment fragment = waiting.getSupportFragmentManager().findFragmentById(R.id.content);
        // maxPollCount is private, so it is set by reflection to 1, letting the screen give up
        // after one poll and not run out the waitUntil limit.
        Field maxPollCount = ApConfigFragment.class.getDeclaredField("maxPollCount");
        maxPollCount.setAccessible(true);
        maxPollCount.setInt(fragment, 1);
        configureUntilAlert(waiting, "home");
        assertEquals("无法获取绑定的结果，请注意听设备提示音。", alertMessage());

        // server >= 400: the camera is another account's
        camera.setReply(null);
        // SERIAL is now bound to a second user, so the server refuses the bind with a status of
        // 400 or more.
        server.markBound(SERIAL, server.addUser("13900000002", "邻居"));
        configureUntilAlert(open(intent), "home");
        assertEquals("该设备已被其他账号绑定", alertMessage());

        // no reply: no camera at the gateway the phone's Wi-Fi leads to
        dhcp.gateway = 0x0200007F;
        // The gateway now leads to an address where no camera listens, so connect reports failure.
        assertFalse(connect(open(intent)));
        assertEquals("连接设备失败！", ShadowToast.getTextOfLatestToast());

        // no token: the internet check is refused, so nothing is sent
        TokenStore.getInstance().saveToken(app, "Bearer unknown");
        // The server never issued this token, so the internet check is refused and its alert is
        // shown on open.
        APConfActivity noToken = open(intent);
        assertEquals("发送错误:身份已过期，请重新登录", alertMessage());
        ((EditText) noToken.findViewById(R.id.editSSID)).setText("home");
        // Pressing start after the failed check gives a second alert, and the no-network view
        // stays visible.
        noToken.findViewById(R.id.btnStartAPConf).performClick();
        assertEquals("未初始化成功，请重试。", alertMessage());
        assertEquals(View.VISIBLE, noToken.findViewById(R.id.noNetView).getVisibility());
    }
}
