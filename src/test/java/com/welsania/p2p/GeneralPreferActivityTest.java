/*
 * Robolectric tests for the general settings screen that the owner of a camera reaches from its
 * live view. Each test first calls openFromLiveView, which fills the three shared fields that
 * click and tearDown rely on. click finds a preference's row in the fragment's ListView by
 * identity, clicks it the way a tap would, and then runs the main looper so that dialogs and
 * camera replies are handled. The assertions read the camera's settings JSON to see what was sent,
 * and read the latest dialog or toast to see how the reply was shown.
 */
package com.welsania.p2p;

import static com.welsania.Await.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.preference.TwoStatePreference;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.welsania.pglive.LiveActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import p2p.sdk.core.client.P2PClient;

@RunWith(RobolectricTestRunner.class)
public class GeneralPreferActivityTest {

    /**
     * Set by openFromLiveView. tearDown calls methods on this field and on settings without a null
     * check, so every test must open the screen.
     */
    private ActivityController<LiveActivity> live;
    private ActivityController<GeneralPreferActivity> settings;
    private GeneralPreferActivity.SettingsFragment fragment;

    /**
     * 设备的实时画面连上、设置同步进缓存后点设置，打开它启动的设置界面
     */
    private void openFromLiveView(String id) throws InterruptedException {
        // is_share false marks the viewer as the owner. For a shared camera the same button opens
        // DeviceInfoActivity instead, as LiveViewFragmentTest checks.
        live = Robolectric.buildActivity(LiveActivity.class, new Intent()
                .putExtra("deviceId", id).putExtra("deviceName", "客厅").putExtra("is_share", false)).setup();
        await(() -> PreferenceManager.getDefaultSharedPreferences(live.get()).contains("sync_setting_body_" + id));
        live.get().findViewById(R.id.iv_settings).performClick();
        Intent intent = shadowOf(live.get()).getNextStartedActivity();
        assertEquals(GeneralPreferActivity.class.getName(), intent.getComponent().getClassName());
        // The live activity is only paused and stopped here, so it stays alive under the settings
        // screen. tearDown destroys it later.
        live.pause().stop();
        settings = Robolectric.buildActivity(GeneralPreferActivity.class, intent).setup();
        // Runs any work posted during setup before the fragment is looked up in the settings
        // container.
        shadowOf(Looper.getMainLooper()).idle();
        fragment = (GeneralPreferActivity.SettingsFragment) settings.get().getFragmentManager()
                .findFragmentById(R.id.settings_container);
    }

    /**
     * 像用户一样点列表里的一行
     */
    private void click(String key) {
        // android.R.id.list is the ListView that the framework's preference fragment shows. Its
        // adapter returns the Preference objects themselves, so comparing them with == against
        // findPreference finds the row.
        ListView list = fragment.getView().findViewById(android.R.id.list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            if (adapter.getItem(i) == fragment.findPreference(key)) {
                // The view argument is null and the row position is also passed as the id. An
                // unknown key clicks nothing, and the test then fails at its next assertion.
                list.performItemClick(null, i, i);
            }
        }
        // Idling here means callers can assert on dialogs, sent settings and replies straight
        // after click.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String latestDialogMessage() {
        // Throws if no dialog has been shown, or if the latest one has no message view.
        return ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    @After
    public void tearDown() {
        // The settings screen is torn down first. live was already paused and stopped by
        // openFromLiveView, so it only needs destroying.
        settings.pause().stop().destroy();
        live.destroy();
    }

    @Test
    public void changingRxLevelSendsItAndTheCameraReplyShowsTip() throws Exception {
        P2PClient.Camera camera = P2PClient.addCamera("CAM-SET", true);
        openFromLiveView("CAM-SET");

        click("listRX");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, camera.settings.getJSONObject("rx").getInt("value"));
        assertEquals("高", fragment.findPreference("listRX").getSummary().toString());
        // The toast comes from the camera's reply, which the idle above let through.
        assertEquals("设置成功", ShadowToast.getTextOfLatestToast());

        // 有卡时录像开关照发；传感器已装时关掉左侧传感器，整套人体侦测设置一起发出
        click("switchRecord");
        // No idle is needed here because click already ran the looper.
        assertFalse(camera.settings.getJSONObject("record").getBoolean("enable"));
        click("sensorLeft");
        // Only the first entry changed, so the left sensor is index 0. enable stays true, which
        // shows the whole rt object went out together.
        assertEquals("[false,true,true]", camera.settings.getJSONObject("rt").getJSONArray("sensors").toString());
        assertTrue(camera.settings.getJSONObject("rt").getBoolean("enable"));
    }

    @Test
    public void recordRefusedWithoutCardAndPirWithoutSensor() throws Exception {
        P2PClient.Camera camera = P2PClient.addCamera("CAM-BARE", true);
        // Changed before the screen opens, so the settings it syncs already report no card, no
        // sensor and both features off.
        camera.settings.getJSONObject("record").put("sdcard", false).put("enable", false);
        camera.settings.getJSONObject("rt").put("sensor", false).put("enable", false);
        openFromLiveView("CAM-BARE");

        click("switchRecord");
        // The switch is turned back off and a dialog explains why.
        assertFalse(((TwoStatePreference) fragment.findPreference("switchRecord")).isChecked());
        assertEquals("未插入sd卡", latestDialogMessage());
        click("switchRT");
        assertFalse(((TwoStatePreference) fragment.findPreference("switchRT")).isChecked());
        assertEquals("人体侦测传感器未安装", latestDialogMessage());
        // 改录像级别也不打开录像
        click("listRecord");
        ((android.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2);
        // Lets any request caused by the level change reach the camera before record.enable is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        // 摄像机没有打开录像和侦测
        assertFalse(camera.settings.getJSONObject("record").getBoolean("enable"));
        assertFalse(camera.settings.getJSONObject("rt").getBoolean("enable"));

        // 关掉设置界面后打开另一台摄像机：实时画面存下它的设置，关掉的界面不再收到
        settings.pause().stop().destroy();
        live.destroy();
        // A second camera is opened with the same fields. tearDown then tears down this second
        // pair, and the first pair was destroyed just above.
        P2PClient.addCamera("CAM-NEXT", true);
        openFromLiveView("CAM-NEXT");
    }

    @Test
    public void syncsTimeCleansCardOnlyAfterConfirmationAndOpensDeviceInfo() throws Exception {
        // The extra argument puts one recording on the camera's card, so formatting has something
        // to remove.
        P2PClient.Camera camera = P2PClient.addCamera("CAM-OPS", true, "20260105-083000@ch0.mp4");
        openFromLiveView("CAM-OPS");

        // 同步时间：等待框，摄像机收下手机的时间，应答后提示
        click("syncTime");
        // The pattern checks only the shape of the phone's time, which is year/month/day
        // hour:minute:second and then a signed number. It does not check the value.
        assertTrue(camera.settings.getString("syncTime").matches("\\d{4}/\\d\\d/\\d\\d \\d\\d:\\d\\d:\\d\\d -?\\d+"));
        assertEquals("已同步时间", latestDialogMessage());
        // The waiting dialog must be closed once the reply arrives. get() also fails the test if
        // no ProgressDialog was ever shown.
        assertFalse(ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof ProgressDialog).findFirst().get().isShowing());

        // 格式化SD卡：取消什么也不发，确定后摄像机清空并提示
        click("cleanSdCard");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The recording is still there, so cancelling sent nothing to the camera.
        assertEquals(1, camera.recordings.size());
        click("cleanSdCard");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The card is empty only after the positive button was pressed.
        assertTrue(camera.recordings.isEmpty());
        assertEquals("已清理SD卡", latestDialogMessage());

        // 设备信息一行打开该设备的设备信息
        click("title");
        // The "title" row starts DeviceInfoActivity for the same device id.
        Intent info = shadowOf(settings.get()).getNextStartedActivity();
        assertEquals(DeviceInfoActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("CAM-OPS", info.getStringExtra("deviceId"));
    }
}
