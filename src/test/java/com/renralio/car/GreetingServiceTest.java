/*
 * Drives the foreground greeting service through its intents: GREET, PLAY, STOP and SYNC. It also
 * covers what the service does on its own once SYNC has set it up in car mode. SYNC reads the
 * settings file and, depending on mode and bubble, registers a runtime receiver, shows the overlay
 * bubble, or stops the service. The receiver and the 15-second wake check turn screen, ACC, USB
 * and deep-sleep events into log lines and greeting attempts. With no activation, every attempt
 * ends in a "not activated" skip. Time is moved with the main looper's clock and simulated deep
 * sleep, so waits and sleep lengths are exact.
 */
package com.renralio.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.media.AudioPort;
import android.os.Looper;
import android.view.View;

import app.bubble.GreetReceiver;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import testing.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class GreetingServiceTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<GreetingService> c;

    private Intent intent(String action) {
        return new Intent(app, GreetingService.class).setAction("com.renralio.car." + action);
    }

    private Intent greet(String reason, boolean force) {
        return intent("GREET").putExtra("reason", reason).putExtra("force", force);
    }

    /** First call creates the service, later calls start it again with the new intent. */
    private GreetingService start(Intent i) {
        // Reusing the controller keeps one service instance across calls, so later tests can check
        // what a repeat SYNC keeps or replaces.
        c = c == null ? Robolectric.buildService(GreetingService.class, i).create() : c.withIntent(i);
        c.startCommand(0, 1);
        // Idling with zero time runs work the service posted to the main looper without advancing
        // the clock.
        idle(Duration.ZERO);
        return c.get();
    }

    private static void idle(Duration d) {
        shadowOf(Looper.getMainLooper()).idleFor(d);
    }

    /** A Bluetooth A2DP output, as the audio manager reports an added headset or car. */
    private static AudioDeviceInfo bluetoothSink() {
        AudioDeviceInfo bt = AudioDeviceInfoBuilder.newBuilder().setType(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP).build();
        // The port's role is set to sink by reflection so the device reads as an audio output.
        ReflectionHelpers.setField(ReflectionHelpers.getField(bt, "mPort"), "mRole", AudioPort.ROLE_SINK);
        return bt;
    }

    private static String log() throws Exception {
        return Fixtures.eventLog();
    }

    private static void settings(String json) throws Exception {
        // Each call rewrites both files, so a test can change its settings between SYNCs.
        Fixtures.write("config.json", "{}");
        Fixtures.write("settings.json", json);
    }

    @Test
    public void startShowsNotificationAndLogsRestart() throws Exception {
        c = Robolectric.buildService(GreetingService.class).create();
        GreetingService s = c.get();
        s.onStartCommand(null, 0, 1); // the system's restart of a sticky service
        Notification n = shadowOf(s).getLastForegroundNotification();
        assertEquals(R.drawable.ic_stat_greeting, n.getSmallIcon().getResId());
        assertEquals(MainActivity.class.getName(),
                shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
        assertTrue(log().contains("\tinfo\tService được hệ thống khởi động lại"));
        assertTrue(shadowOf(s).isStoppedBySelf()); // no config: not ready, idle
        s.stopForeground(GreetingService.STOP_FOREGROUND_REMOVE);
        start(intent("STOP"));
        // Handling the STOP intent puts the service back in the foreground, which clears the
        // stopped flag set by the call above.
        assertFalse(shadowOf(s).isForegroundStopped());
    }

    @Test
    public void greetSkipsBeforeAndAtTheActivationCheck() throws Exception {
        settings("{\"auto_greet\":false}");
        start(greet("a", false));
        // With auto greet off, an unforced greet stops at that setting.
        assertTrue(log().contains("Không chào (a): đã tắt tự chào"));
        start(greet("b", true));
        // A forced greet gets past the setting but still stops at the activation check.
        assertTrue(log().contains("Không chào (b): Chưa kích hoạt"));
    }

    @Test
    public void playToastsTheRefusal() throws Exception {
        settings("{\"bubble\":true}");
        ShadowSettings.setCanDrawOverlays(true);
        start(intent("SYNC"));
        // The bubble setting and overlay permission are on, so PLAY reaches the check; the refusal
        // is both logged and shown as a toast.
        start(intent("PLAY").putExtra("clip_id", 4));
        assertTrue(log().contains("\tskip\tKhông phát clip 4: Chưa kích hoạt"));
        assertEquals("Chưa kích hoạt", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stopWithNothingPlayingLeavesVolumeAndFocus() throws Exception {
        settings("{\"mode\":\"car\"}");
        start(intent("SYNC"));
        AudioManager am = app.getSystemService(AudioManager.class);
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 12, 0);
        start(intent("STOP"));
        // STOP with nothing playing must leave the music volume (12), audio focus and the log
        // untouched.
        assertEquals(12, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertNull(shadowOf(am).getLastAbandonedAudioFocusRequest());
        assertFalse(log().contains("Dừng"));
    }

    private GreetReceiver registered(String action) {
        for (var w : shadowOf(app).getRegisteredReceivers()) {
            if (w.broadcastReceiver instanceof GreetReceiver && w.intentFilter.hasAction(action)) {
                return (GreetReceiver) w.broadcastReceiver;
            }
        }
        return null;
    }

    @Test
    public void syncRegistersReceiverOnlyInCarModeAndOnChange() throws Exception {
        // The first action has surrounding spaces; it must still register as "x.ACC".
        settings("{\"mode\":\"car\",\"acc_actions\":[\" x.ACC \",\"\"]}");
        GreetingService s = start(intent("SYNC"));
        GreetReceiver r = registered("x.ACC");
        assertSame(s.sessionReceiver, r);
        // The same receiver also handles the screen, unlock and built-in ACC actions.
        for (String a : new String[] {Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT, "com.fyt.boot.ACCON"}) {
            assertSame(r, registered(a));
        }
        start(intent("SYNC"));
        // A SYNC with unchanged settings keeps the same receiver object.
        assertSame(r, s.sessionReceiver);
        settings("{\"mode\":\"car\",\"acc_actions\":[\"y.ACC\"]}");
        start(intent("SYNC"));
        assertNull(registered("x.ACC"));
        assertSame(s.sessionReceiver, registered("y.ACC"));
        // A changed ACC list unregisters the old receiver and registers a new one.
        assertNotSame(r, s.sessionReceiver);
        assertFalse(shadowOf(s).isStoppedBySelf());
        settings("{\"mode\":\"phone\"}");
        start(intent("SYNC"));
        assertNull(registered(Intent.ACTION_SCREEN_ON));
        // Phone mode without the bubble leaves nothing to do, so the receiver goes and the service
        // stops itself.
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void syncShowsKeepsAndRemovesTheBubble() throws Exception {
        settings("{\"mode\":\"phone\",\"bubble\":true}");
        ShadowSettings.setCanDrawOverlays(true);
        GreetingService s = start(intent("SYNC"));
        View v = s.bubble.bubbleView;
        assertTrue(v.isAttachedToWindow());
        start(intent("SYNC"));
        // A repeat SYNC keeps the existing bubble view instead of adding a second one.
        assertSame(v, s.bubble.bubbleView);
        assertFalse(shadowOf(s).isStoppedBySelf());
        ShadowSettings.setCanDrawOverlays(false);
        start(intent("SYNC"));
        assertNull(s.bubble);
        // Losing the overlay permission detaches the bubble, and the service, with no work left,
        // stops itself.
        assertFalse(v.isAttachedToWindow());
        assertTrue(shadowOf(s).isStoppedBySelf());
    }

    @Test
    public void runtimeReceiverHandlesScreenAccAndUsb() throws Exception {
        // With a one-minute repeat guard, only screen-off spells of at least a minute lead to a
        // greeting attempt.
        settings("{\"mode\":\"car\",\"repeat_guard_min\":1,\"acc_actions\":[\"x.ACC\"]}");
        GreetingService s = start(intent("SYNC"));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(Duration.ofSeconds(30));
        // The wake check started by SYNC has run by the 30-second mark.
        assertNotNull(s.lastCheck);
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(Duration.ofSeconds(60));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        app.sendBroadcast(new Intent("x.ACC"));
        idle(Duration.ZERO);
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(2));
        app.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        Intent usb = new Intent("android.hardware.usb.action.USB_STATE").putExtra("connected", true);
        app.sendBroadcast(usb);
        // The same connected state sent twice is logged once; a broadcast without the extra counts
        // as disconnected.
        app.sendBroadcast(usb);
        app.sendBroadcast(new Intent("android.hardware.usb.action.USB_STATE"));
        idle(Duration.ZERO);
        String log = log();
        assertTrue(log.contains("\tbroadcast\tTắt màn hình"));
        assertTrue(log.contains("\tbroadcast\tBật màn hình (đã tắt 30s)"));
        // The 30-second spell is shorter than the one-minute guard, so it is logged but nothing is
        // greeted.
        assertFalse(log.contains("Không chào (bật màn hình sau 30 giây)"));
        assertTrue(log.contains("Không chào (bật màn hình sau 1 phút): Chưa kích hoạt"));
        assertTrue(log.contains("Không chào (ACC: x.ACC): Chưa kích hoạt"));
        assertTrue(log.contains("\tbroadcast\tMở khoá màn hình"));
        assertTrue(log.contains("Không chào (thức dậy sau 2 phút): Chưa kích hoạt"));
        assertEquals(1, log.split("USB: connected ", -1).length - 1);
        assertTrue(log.contains("USB: disconnected"));
    }

    @Test
    public void wakeCheckRunsEvery15sAndGreetsAfterGuard() throws Exception {
        settings("{\"mode\":\"car\",\"repeat_guard_min\":3}");
        start(intent("SYNC"));
        // Each 40-second sleep is shorter than the guard, and separate sleeps are not summed, so
        // nothing is logged as a wake.
        for (int i = 0; i < 2; i++) { // short sleeps do not add up
            ShadowSystemClock.simulateDeepSleep(Duration.ofSeconds(40));
            idle(Duration.ofSeconds(15));
        }
        assertFalse(log().contains("thức dậy"));
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(2));
        idle(Duration.ofSeconds(15));
        assertTrue(log().contains("\twake\tMáy vừa thức dậy sau khi ngủ 2 phút"));
        // A two-minute sleep is logged as a wake but is under the three-minute guard, so no greet.
        assertFalse(log().contains("Không chào (thức dậy"));
        ShadowSystemClock.simulateDeepSleep(Duration.ofSeconds(200));
        idle(Duration.ofSeconds(15));
        // 200 seconds is 3 minutes 20, shown as "3 phút", so the duration is printed in whole
        // minutes, rounded down.
        assertTrue(log().contains("Không chào (thức dậy sau 3 phút): Chưa kích hoạt"));
    }

    @Test
    public void audioOutputsAddedAndRemovedAreLogged() throws Exception {
        settings("{\"mode\":\"car\"}");
        start(intent("SYNC"));
        AudioDeviceInfo bt = bluetoothSink();
        shadowOf(app.getSystemService(AudioManager.class)).addOutputDevice(bt, true);
        shadowOf(app.getSystemService(AudioManager.class)).removeOutputDevice(bt, true);
        idle(Duration.ZERO);
        assertTrue(log().contains("\taudio\tThêm ngõ ra âm thanh: Bluetooth A2DP"));
        assertTrue(log().contains("\taudio\tMất ngõ ra âm thanh: Bluetooth A2DP"));
    }

    @Test
    public void destroyCleansUp() throws Exception {
        settings("{\"mode\":\"car\",\"bubble\":true}");
        ShadowSettings.setCanDrawOverlays(true);
        GreetingService s = start(intent("SYNC"));
        View v = s.bubble.bubbleView;
        c.destroy();
        // Destroying the service clears its static instance and unregisters both receivers.
        assertNull(GreetingService.instance);
        assertNull(registered(Intent.ACTION_SCREEN_ON));
        assertNull(registered("android.hardware.usb.action.USB_STATE"));
        assertFalse(v.isAttachedToWindow());
        // After destroy, a long sleep and a new audio output must produce no log lines, so the
        // wake check and the audio callback are gone too.
        ShadowSystemClock.simulateDeepSleep(Duration.ofMinutes(5));
        idle(Duration.ofSeconds(30));
        AudioDeviceInfo bt = bluetoothSink();
        shadowOf(app.getSystemService(AudioManager.class)).addOutputDevice(bt, true);
        String log = log();
        assertTrue(log.contains("\tinfo\tService tắt"));
        assertFalse(log.contains("thức dậy"));
        assertFalse(log.contains("Thêm ngõ ra"));
    }
}
