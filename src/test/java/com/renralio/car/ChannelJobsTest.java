/*
 * Tests the method channels the main activity answers. Each call goes through deliver with a Reply
 * that records how many answers it got and the value or error code. Most methods answer at once.
 * Permission requests and companion pairing answer later, when the activity result arrives, and
 * only once. A newer request of the same kind answers the older pending one false. Activity
 * results are fed in the way the platform dispatches them, so the activity's own result routing is
 * exercised.
 */
package com.renralio.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothClass;
import android.bluetooth.BluetoothDevice;
import android.companion.CompanionDeviceManager;
import android.content.Intent;
import android.content.IntentSender;
import android.media.session.PlaybackState;
import android.os.Build;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import app.bubble.ClipStore;
import testing.Fixtures;
import testing.Fixtures.Reply;

@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {
    static final String BT = "android.permission.BLUETOOTH_CONNECT", NOTE = "android.permission.POST_NOTIFICATIONS";
    final Application app = RuntimeEnvironment.getApplication();
    MainActivity a;

    @Before
    public void start() {
        // setup runs the full create, start and resume lifecycle, so the channels are registered
        // before any call.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    Reply call(String method, Object args) {
        Reply r = new Reply();
        // Every call goes to the app channel; only the device-info test uses the device channel
        // directly.
        a.deliver("com.renralio.car/app", method, args, r);
        return r;
    }

    /**
     * A job that answers at once with null must answer exactly once, with no error code.
     */
    static void answeredNull(Reply r) {
        assertEquals(1, r.answers);
        assertNull(r.value);
        assertNull(r.errorCode);
    }

    // As the platform delivers a permission dialog's outcome; no results = the dialog was interrupted.
    void permissionResult(int code, int... results) {
        // The names array only needs the same length as the results, so its entries stay null.
        Intent data = results.length == 0 ? null : new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[results.length])
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", results);
        // The "@android:requestPermissions:" target makes the activity treat this as a permission
        // result; -1 is RESULT_OK.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", code, -1, data);
    }

    static BluetoothDevice device(String address, String name, int cls) {
        BluetoothDevice d = ShadowBluetoothDevice.newInstance(address);
        shadowOf(d).setName(name);
        // The int constructor of BluetoothClass is not public, so it is called by reflection.
        shadowOf(d).setBluetoothClass(ReflectionHelpers.callConstructor(BluetoothClass.class, ClassParameter.from(int.class, cls)));
        return d;
    }

    @Test
    public void infoOnDeviceChannelOnly() {
        Reply r = new Reply();
        a.deliver("com.renralio.car/device", "info", null, r);
        Map m = (Map) r.value;
        // keySet order is asserted, so the map keeps insertion order.
        assertEquals("[id, model, os_version, app_version, app_build]", m.keySet().toString());
        assertEquals("Android " + Build.VERSION.RELEASE, m.get("os_version"));
        assertEquals("1.0.0", m.get("app_version"));
        assertEquals(1L, m.get("app_build"));
        a.deliver("com.renralio.car/device", "status", null, r = new Reply());
        // The device channel answers only info; other methods get not-implemented.
        assertTrue(r.notImplemented);
    }

    @Test
    public void bondedDevicesCarsFirstInBondOrder() {
        shadowOf(app).grantPermissions(BT);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setBondedDevices(new LinkedHashSet<>(Arrays.asList(
                device("00:00:00:00:00:01", null, 0x200), device("00:00:00:00:00:02", "Car", 1032),
                device("00:00:00:00:00:03", "Phone", 0x20C), device("00:00:00:00:00:04", "Kit", 1056))));
        // The two devices given classes 1032 and 1056 come first with car=true, in bond order,
        // then the rest in bond order. The unnamed device is listed under its address.
        assertEquals("[{name=Car, address=00:00:00:00:00:02, car=true}, {name=Kit, address=00:00:00:00:00:04, car=true}, "
                + "{name=00:00:00:00:00:01, address=00:00:00:00:00:01, car=false}, {name=Phone, address=00:00:00:00:00:03, car=false}]",
                call("bonded_devices", null).value.toString());
        shadowOf(app).denyPermissions(BT);
        // Without the connect permission the list is empty rather than an error.
        assertEquals(List.of(), call("bonded_devices", null).value);
        shadowOf(app).grantPermissions(BT);
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        // A fresh activity is built after Bluetooth is marked unsupported, and it too answers an
        // empty list.
        a = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertEquals(List.of(), call("bonded_devices", null).value);
    }

    @Test
    public void deviceReport() {
        Map m = (Map) call("device_report", null).value;
        assertEquals("[manufacturer, brand, model, device, product, board, hardware, android, sdk, automotive, displays, "
                + "audio_outputs, inputs, home, vendor_apps, aibox]", m.keySet().toString());
        assertEquals(35, m.get("sdk"));
    }

    @Test
    public void status() {
        shadowOf(app).grantPermissions(BT);
        ShadowSettings.setCanDrawOverlays(true);
        shadowOf(a.getSystemService(CompanionDeviceManager.class)).addAssociation("aa:bb:cc:dd:ee:0f");
        Map m = (Map) call("status", null).value;
        // The association added in lower case comes back upper-cased. notifications is false
        // because that permission was not granted.
        assertEquals("{sdk=35, default_mode=car, overlay=true, notifications=false, bluetooth=true, battery=false, service=false, "
                + "cdm=true, associated=[AA:BB:CC:DD:EE:0F], default_acc=" + ClipStore.accIntents + ", aibox=null}", m.toString());
    }

    @Test
    public void openUrl() {
        assertEquals(true, call("open_url", "greet://clip/3").value);
        assertEquals("greet://clip/3", shadowOf(a).getNextStartedActivity().getDataString());
        // With activity checking on, a start that no activity can handle throws, and open_url
        // answers false instead of crashing; a null URL answers false as well.
        shadowOf(app).checkActivities(true);
        assertEquals(false, call("open_url", "greet://clip/3").value);
        assertEquals(false, call("open_url", null).value);
    }

    @Test
    public void previewBubbleAndAppSettings() {
        answeredNull(call("preview_bubble", null));
        // Previewing the bubble sends the app's task to the back, so the bubble shows over
        // whatever is underneath.
        assertTrue(shadowOf(a).isTaskMovedToBack());
        answeredNull(call("app_settings", null));
        Intent i = shadowOf(a).getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", i.getAction());
        assertEquals("package:com.renralio.car", i.getDataString());
    }

    @Test
    public void refreshSyncsServiceAndCarScreen() throws Exception {
        ServiceController<CarMediaService> car = Robolectric.buildService(CarMediaService.class).create();
        // With no greeting service instance running, refresh starts no service.
        answeredNull(call("refresh", null));
        assertNull(shadowOf(app).getNextStartedService());
        // A live instance makes refresh send it SYNC; the instance is cleared at once so later
        // refreshes depend only on the files.
        GreetingService.instance = Robolectric.buildService(GreetingService.class).get();
        call("refresh", null);
        GreetingService.instance = null;
        assertEquals("com.renralio.car.SYNC", shadowOf(app).getNextStartedService().getAction());
        // An expiry in the past should make the car session show the expired message.
        Fixtures.write("config.json", "{\"sync\":{\"status\":\"active\",\"expires_at\":\"2020-01-01T00:00:00Z\"}}");
        Fixtures.write("settings.json", "{\"mode\":\"car\"}");
        call("refresh", null);
        // With a config and car mode on disk, refresh starts SYNC even though no instance is
        // running.
        assertEquals("com.renralio.car.SYNC", shadowOf(app).getNextStartedService().getAction());
        // The state is read before the service is destroyed, because destroying it tears down the
        // session.
        PlaybackState s = CarMediaTest.state(car.get());
        car.destroy();
        assertEquals("Mã đã hết hạn. Liên hệ support để gia hạn", s.getErrorMessage().toString());
        assertEquals("Mở App", s.getExtras().getString("android.media.extras.ERROR_RESOLUTION_ACTION_LABEL"));
    }

    @Test
    public void requestOpensScreensOrWaitsForGrant() {
        // Overlay and battery requests open their settings screens and answer null at once,
        // without waiting for a result.
        answeredNull(call("request", "overlay"));
        assertEquals("android.settings.action.MANAGE_OVERLAY_PERMISSION", shadowOf(a).getNextStartedActivity().getAction());
        answeredNull(call("request", "battery"));
        assertEquals("android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS", shadowOf(a).getNextStartedActivity().getAction());
        assertTrue(call("request", "camera").notImplemented);
        shadowOf(app).grantPermissions(NOTE);
        // A permission that is already granted answers true at once, without a dialog.
        assertEquals(true, call("request", "notifications").value);
        Reply r = call("request", "bluetooth");
        assertEquals(BT, shadowOf(a).getLastRequestedPermission().requestedPermissions[0]);
        assertEquals(0, r.answers);
        // 0 is PERMISSION_GRANTED, so the first result answers true. The later denial (-1) for the
        // same code changes nothing, because the reply was already answered.
        permissionResult(102, 0);
        permissionResult(102, -1);
        assertEquals(true, r.value);
        assertEquals(1, r.answers);
    }

    @Test
    public void replacedDeniedOrEmptyGrantAnswersFalse() {
        Reply replaced = call("request", "notifications");
        // Notification requests use code 101 and Bluetooth requests use 102, so a 102 result
        // leaves a pending notification request unanswered.
        permissionResult(102, 0); // another code: ignored
        assertEquals(0, replaced.answers);
        Reply denied = call("request", "notifications");
        // The second notification request answers the first one false before it waits itself.
        assertEquals(false, replaced.value);
        permissionResult(101, -1);
        assertEquals(false, denied.value);
        Reply empty = call("request", "bluetooth");
        // A result with no data, as from an interrupted dialog, answers false.
        permissionResult(102);
        assertEquals(false, empty.value);
        // Each of the three replies was answered exactly once.
        assertEquals(3, replaced.answers + denied.answers + empty.answers);
    }

    @Test
    public void associateAnswersWithPairingResult() throws Exception {
        CompanionDeviceManager cdm = a.getSystemService(CompanionDeviceManager.class);
        IntentSender sender = PendingIntent.getActivity(a, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE).getIntentSender();
        Reply ok = call("associate", "AA:BB:CC:DD:EE:FF");
        assertNotNull(shadowOf(cdm).getLastAssociationRequest());
        shadowOf(cdm).getLastAssociationCallback().onAssociationPending(sender);
        // The pairing dialog is launched with request code 103, and the reply waits for that
        // code's activity result.
        assertEquals(103, shadowOf(a).getLastIntentSenderRequest().requestCode);
        assertEquals(0, ok.answers);
        a.onActivityResult(103, -1, null);
        Reply cancelled = call("associate", "AA:BB:CC:DD:EE:FF");
        a.onActivityResult(103, 0, null);
        // This late RESULT_OK comes after the cancel already answered the second request false, so
        // it changes nothing.
        a.onActivityResult(103, -1, null);
        assertEquals(true, ok.value);
        assertEquals(false, cancelled.value);
        assertEquals(2, ok.answers + cancelled.answers);
        assertTrue(Fixtures.eventLog().contains("\tinfo\tĐã ghép App với xe\n"));
        assertTrue(Fixtures.eventLog().contains("\tinfo\tKhách huỷ ghép với xe\n"));
    }

    @Test
    public void failedUnlaunchableOrReplacedPairingAnswersFalse() throws Exception {
        CompanionDeviceManager cdm = a.getSystemService(CompanionDeviceManager.class);
        // Starting the second pairing answers the first one false.
        Reply replaced = call("associate", "AA:BB:CC:DD:EE:FF"), failed = call("associate", "AA:BB:CC:DD:EE:FF");
        assertEquals(false, replaced.value);
        shadowOf(cdm).getLastAssociationCallback().onFailure("busy");
        assertEquals(false, failed.value);
        assertTrue(Fixtures.eventLog().contains("\terror\tKhông ghép được với xe: busy\n"));
        Reply unlaunchable = call("associate", "AA:BB:CC:DD:EE:FF");
        // If launching the pairing intent throws, the pending request answers false instead of
        // staying open.
        shadowOf(a).setThrowIntentSenderException(true);
        shadowOf(cdm).getLastAssociationCallback().onAssociationPending(
                PendingIntent.getActivity(a, 0, new Intent(), PendingIntent.FLAG_IMMUTABLE).getIntentSender());
        assertEquals(false, unlaunchable.value);
        assertEquals(3, replaced.answers + failed.answers + unlaunchable.answers);
    }

    @Test
    public void greetNowStartsGreetingService() {
        answeredNull(call("greet_now", null));
        Intent i = shadowOf(app).getNextStartedService();
        assertEquals(GreetingService.class.getName(), i.getComponent().getClassName());
        assertEquals("com.renralio.car.GREET", i.getAction());
        // greet_now forces the greeting, so settings that would normally skip it are bypassed.
        assertTrue(i.getBooleanExtra("force", false));
        assertEquals("bấm Thử chào trong App", i.getStringExtra("reason"));
    }

    @Test
    public void unknownOrThrowingMethod() throws Exception {
        assertTrue(call("play_all", null).notImplemented);
        // A null argument makes request throw; the error comes back with code "native" and its
        // message, and the same message is logged.
        Reply r = call("request", null);
        assertEquals("native", r.errorCode);
        assertNotNull(r.errorMessage);
        assertTrue(Fixtures.eventLog().contains("\terror\trequest: " + r.errorMessage + "\n"));
    }
}
