/*
 * Sends broadcasts through the manifest-registered trigger receiver and checks which greeting
 * service intent, if any, it starts and what it logs. Boot, ACC and A2DP connections lead to a
 * GREET only when a config exists and the settings allow it. Otherwise boot and package updates
 * may start a SYNC, while other states and ACL events are only logged. Each test resets the
 * running instance and writes an empty config with car mode first, so results depend only on the
 * files the test writes.
 */
package com.renralio.car;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothManager;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSettings;

import app.bubble.ClipStore;
import testing.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class TriggerReceiverTest {
    static final String A2DP = "android.bluetooth.a2dp.profile.action.CONNECTION_STATE_CHANGED";
    static final String ACC = "com.fyt.boot.ACCON";
    static final String CAR = "AA:BB:CC:DD:EE:FF";
    static final String CHOSEN = "{\"mode\":\"phone\",\"car_bt\":{\"address\":\"aa:bb:cc:dd:ee:ff\",\"name\":\"Xe\"}}";
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void setUp() throws Exception {
        GreetingService.instance = null; // a running service would turn every sync path into SYNC
        Fixtures.write("config.json", "{}");
        settings("{\"mode\":\"car\"}");
    }

    static void settings(String json) throws Exception {
        Fixtures.write("settings.json", json);
    }

    /** Sends through the manifest; returns the service intent it started, or null. */
    Intent send(Intent intent) {
        app.sendBroadcast(intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Only the next started service is returned; a test that expects a single start checks
        // again for null afterwards.
        return shadowOf(app).getNextStartedService();
    }

    BluetoothDevice car(String name) {
        BluetoothDevice device = app.getSystemService(BluetoothManager.class).getAdapter().getRemoteDevice(CAR);
        shadowOf(device).setName(name);
        return device;
    }

    Intent a2dp(int state) {
        // The device is always the car address named "Xe" unless a test replaces the extra.
        return new Intent(A2DP).putExtra("android.bluetooth.profile.extra.STATE", state).putExtra(BluetoothDevice.EXTRA_DEVICE, car("Xe"));
    }

    static void assertGreet(Intent started, String reason) {
        assertEquals("com.renralio.car.GREET", started.getAction());
        assertEquals(reason, started.getStringExtra("reason"));
    }

    static void assertLogged(String line) throws Exception {
        String log = Fixtures.eventLog();
        // The full log is the failure message, so a miss shows what was logged.
        assertTrue(log, log.contains("\t" + line + "\n"));
    }

    @Test
    public void bootGreetsInCarMode() throws Exception {
        // The boot count is printed as "#7"; with none set, the log shows "#-1".
        Settings.Global.putInt(app.getContentResolver(), "boot_count", 7);
        List<Object> actions = new ArrayList<>(ClipStore.bootIntents);
        actions.add(Intent.ACTION_BOOT_COMPLETED);
        for (Object action : actions) {
            assertGreet(send(new Intent((String) action)), "khởi động máy");
            assertLogged("broadcast\tKhởi động máy: " + action + " (#7)");
        }
        assertTrue(Fixtures.eventLog().contains("\tinfo\tMáy: "));
    }

    @Test
    public void bootOtherwiseOnlySyncs() throws Exception {
        ShadowSettings.setCanDrawOverlays(true); // with the bubble on, a config makes the app ready
        settings("{\"mode\":\"car\",\"auto_greet\":false,\"bubble\":true}");
        // With auto greet off, boot falls back to SYNC.
        assertEquals("com.renralio.car.SYNC", send(new Intent(Intent.ACTION_BOOT_COMPLETED)).getAction());
        assertLogged("broadcast\tKhởi động máy: android.intent.action.BOOT_COMPLETED (#-1)");
        settings("{\"mode\":\"phone\",\"bubble\":true}");
        assertEquals("com.renralio.car.SYNC", send(new Intent(Intent.ACTION_BOOT_COMPLETED)).getAction());
        new File(Fixtures.greetingDir(), "config.json").delete();
        settings("{\"mode\":\"car\",\"bubble\":true}");
        // Without config.json, boot starts no service at all, even with the bubble on.
        assertNull(send(new Intent(Intent.ACTION_BOOT_COMPLETED)));
    }

    @Test
    public void packageReplacedSyncsAndNeverGreets() throws Exception {
        assertEquals("com.renralio.car.SYNC", send(new Intent(Intent.ACTION_MY_PACKAGE_REPLACED)).getAction());
        // A package update starts only SYNC, never a greeting.
        assertNull(shadowOf(app).getNextStartedService());
        assertLogged("info\tApp vừa được cập nhật");
    }

    @Test
    public void a2dpConnectedToChosenCarGreets() throws Exception {
        settings(CHOSEN);
        // State 2 is BluetoothProfile.STATE_CONNECTED. The chosen address is stored in lower case
        // and the device's in upper case, so the match ignores case.
        assertGreet(send(a2dp(2)), "kết nối Bluetooth Xe");
        assertLogged("broadcast\tBluetooth A2DP đã kết nối: Xe (" + CAR + ")");
    }

    @Test
    public void a2dpLogsOtherStatesInWordsWithoutGreeting() throws Exception {
        settings(CHOSEN);
        // The words are indexed by state; index 2 is null because connected is tested above.
        String[] words = {"đã ngắt", "đang kết nối", null, "đang ngắt"};
        for (int state : new int[] {0, 1, 3}) {
            assertNull(send(a2dp(state)));
            assertLogged("broadcast\tBluetooth A2DP " + words[state] + ": Xe (" + CAR + ")");
        }
        // With no extras, the state reads -1, and the device shows as "?" with a null address.
        assertNull(send(new Intent(A2DP)));
        assertLogged("broadcast\tBluetooth A2DP trạng thái -1: ? (null)");
    }

    @Test
    public void a2dpGreetsOnlyTheChosenCarInPhoneModeWithAutoGreet() throws Exception {
        settings("{\"mode\":\"phone\"}");
        assertNull(send(a2dp(2)));
        assertLogged("skip\tChưa chọn xe trong Cài đặt");
        settings("{\"mode\":\"phone\",\"car_bt\":{\"address\":\"11:22:33:44:55:66\",\"name\":\"Xe B\"}}");
        assertNull(send(a2dp(2)));
        assertLogged("skip\tKhông phải xe đã chọn (Xe B)");
        settings(CHOSEN.replace("phone", "car"));
        // In car mode, A2DP does not greet even for the chosen car.
        assertNull(send(a2dp(2)));
        settings(CHOSEN.replace("{", "{\"auto_greet\":false,"));
        assertNull(send(a2dp(2)));
    }

    @Test
    public void a2dpFromUnnamedCarGreetsByAddress() throws Exception {
        settings(CHOSEN);
        Intent intent = a2dp(2).putExtra(BluetoothDevice.EXTRA_DEVICE, car(null));
        // A device with no name is named in the reason by its address.
        assertGreet(send(intent), "kết nối Bluetooth " + CAR);
        assertLogged("broadcast\tBluetooth A2DP đã kết nối: ? (" + CAR + ")");
    }

    @Test
    public void aclIsOnlyLogged() throws Exception {
        assertNull(send(new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, car("Xe"))));
        assertNull(send(new Intent(BluetoothDevice.ACTION_ACL_DISCONNECTED)));
        assertLogged("broadcast\tBluetooth kết nối: Xe (" + CAR + ")");
        assertLogged("broadcast\tBluetooth ngắt: ? (null)");
    }

    @Test
    public void accGreetsInCarMode() throws Exception {
        for (Object action : ClipStore.accIntents) {
            assertGreet(send(new Intent((String) action).putExtra("k", 1)), "ACC: " + action);
            // Extras are printed in braces; with none, the text is empty, leaving two spaces
            // before "(receiver tĩnh)".
            assertLogged("broadcast\t" + action + " {k=1} (receiver tĩnh)");
        }
    }

    @Test
    public void accNeedsConfigCarModeAndAutoGreet() throws Exception {
        settings("{\"mode\":\"phone\"}");
        assertNull(send(new Intent(ACC)));
        assertLogged("broadcast\t" + ACC + "  (receiver tĩnh)");
        settings("{\"mode\":\"car\",\"auto_greet\":false}");
        assertNull(send(new Intent(ACC)));
        settings("{\"mode\":\"car\"}");
        new File(Fixtures.greetingDir(), "config.json").delete();
        // Deleting config.json blocks ACC even in car mode with auto greet on.
        assertNull(send(new Intent(ACC)));
    }

    @Test
    public void broadcastWithoutActionIsIgnored() throws Exception {
        new TriggerReceiver().onReceive(app, new Intent()); // only an explicit intent can lack one
        assertNull(shadowOf(app).getNextStartedService());
        // An intent without an action produces neither a service start nor a log line.
        assertEquals("", Fixtures.eventLog());
    }
}
