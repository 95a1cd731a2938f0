/*
 * Robolectric tests of the device information that MainActivity returns through deliver for the
 * "status" and "device_report" methods, and of the summary line logged after BOOT_COMPLETED. The
 * tests register fake launcher and home activities in the shadow package manager and fake audio
 * outputs in the shadow AudioManager, then read the reply map. They check where the AI box was
 * detected, which vendor apps are listed, the home package and how audio outputs are described.
 */
package app.bubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.os.Looper;
import com.renralio.car.MainActivity;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.AudioDeviceInfoBuilder;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.util.ReflectionHelpers;
import testing.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {
    final Application app = RuntimeEnvironment.getApplication();
    /**
     * Built and set up once per test, because JUnit creates a new test instance for each test
     * method.
     */
    final MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();

    /**
     * Sends the method with null arguments to a Fixtures.Reply, fails the test if an error message
     * came back, and returns the reply value as a Map.
     */
    Map call(String method) {
        Fixtures.Reply reply = new Fixtures.Reply();
        activity.deliver("com.renralio.car/app", method, null, reply);
        assertNull(reply.errorMessage);
        return (Map) reply.value;
    }

    /**
     * Registers one MAIN activity for the category, named pkg.Main; the system argument sets
     * FLAG_SYSTEM on its application info so a test can mark apps as system or user apps.
     */
    void activityFor(String category, String pkg, boolean system) {
        ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = pkg;
        info.activityInfo.name = pkg + ".Main";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_MAIN).addCategory(category), info);
    }

    /**
     * AudioDeviceInfoBuilder sets only the type, so the name and address are written by reflection
     * into the device's port fields mPort, mName and mAddress.
     */
    static AudioDeviceInfo audio(int type, String name, String address) {
        AudioDeviceInfo device = AudioDeviceInfoBuilder.newBuilder().setType(type).build();
        Object port = ReflectionHelpers.getField(device, "mPort");
        ReflectionHelpers.setField(port, "mName", name);
        ReflectionHelpers.setField(port, "mAddress", address);
        return device;
    }

    @Test
    public void statusFindsAiBoxInBuildFieldsThenLauncherPackages() {
        // Clears the brand so the Build fields cannot match and only package names are checked.
        ShadowBuild.setBrand(null);
        // "ai box" is matched as "aibox" in package names, never as its parts
        activityFor(Intent.CATEGORY_LAUNCHER, "com.mail.box", false);
        // com.mail.box holds box but not aibox, so aibox stays null.
        assertNull(call("status").get("aibox"));
        activityFor(Intent.CATEGORY_LAUNCHER, "com.vendor.CarLinkit", false);
        // A matching launcher package is reported as "gói" followed by its package name.
        assertEquals("gói com.vendor.CarLinkit", call("status").get("aibox"));
        // Once the model holds "AI Box", the Build field wins over the package match and is
        // reported with the quoted model name.
        ShadowBuild.setModel("Car AI Box");
        assertEquals("tên máy \"Car AI Box\"", call("status").get("aibox"));
    }

    @Test
    public void deviceReportListsVendorAppsAndChecksHomeFirst() {
        // Also marks this app's own package as a system app; it does not appear in the expected
        // vendor list.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.flags |= ApplicationInfo.FLAG_SYSTEM;
        // Registers 45 system launchers, p44 down to p00, in descending order, so a sorted result
        // cannot just be registration order.
        for (int i = 44; i >= 0; i--) activityFor(Intent.CATEGORY_LAUNCHER, String.format("com.v.p%02d", i), true);
        // Settings and maps are system launchers that the expected list leaves out, and
        // com.user.aibox below is not a system app.
        for (String pkg : new String[] {"com.android.settings", "com.google.maps", "com.a.carlinkit"}) {
            activityFor(Intent.CATEGORY_LAUNCHER, pkg, true);
        }
        activityFor(Intent.CATEGORY_LAUNCHER, "com.user.aibox", false);
        activityFor(Intent.CATEGORY_HOME, "com.z.ottocast", true);
        // Expected: carlinkit first, then p00 to p38, the first 40 names of the 46 sorted vendor
        // candidates.
        List<String> vendors = new ArrayList<>(Arrays.asList("com.a.carlinkit"));
        for (int i = 0; i < 39; i++) vendors.add(String.format("com.v.p%02d", i));

        Map report = call("device_report");
        assertEquals(vendors, report.get("vendor_apps"));
        // ottocast is registered only under HOME, yet it is both the home app and the AI box
        // source, ahead of the launcher matches.
        assertEquals("com.z.ottocast", report.get("home"));
        assertEquals("gói com.z.ottocast", report.get("aibox"));

        // Once the home entry is removed, home is null and the AI box source falls back to
        // com.a.carlinkit.
        shadowOf(app.getPackageManager()).removeResolveInfosForIntent(
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.z.ottocast");
        report = call("device_report");
        assertNull(report.get("home"));
        assertEquals("gói com.a.carlinkit", report.get("aibox"));
    }

    @Test
    public void deviceReportDescribesAudioOutputs() {
        // The second speaker "X" repeats the first, the bus device has a blank name, and the aux
        // line has a type with no label.
        shadowOf(app.getSystemService(AudioManager.class)).setOutputDevices(Arrays.asList(
                audio(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, "X", ""),
                audio(AudioDeviceInfo.TYPE_BLUETOOTH_A2DP, "Car", "AA:BB"),
                audio(AudioDeviceInfo.TYPE_BUILTIN_SPEAKER, "X", ""),
                audio(AudioDeviceInfo.TYPE_WIRED_HEADSET, "H", ""),
                audio(AudioDeviceInfo.TYPE_BUS, " ", "bus0"),
                audio(AudioDeviceInfo.TYPE_REMOTE_SUBMIX, "R", ""),
                audio(AudioDeviceInfo.TYPE_AUX_LINE, "L", "")));
        // One entry per distinct device, with the type label, name and address joined by " · ".
        // The duplicate speaker is dropped, the blank name is left out, and an unlabelled type
        // shows its raw number 19.
        assertEquals(Arrays.asList("loa trong · X", "Bluetooth A2DP · Car · AA:BB", "tai nghe dây · H",
                "BUS (xe) · bus0", "remote submix · R", "loại 19 · L"), call("device_report").get("audio_outputs"));
    }

    @Test
    public void bootLogsDeviceSummary() throws Exception {
        ShadowBuild.setManufacturer("Maker");
        ShadowBuild.setModel("T8 aibox");
        ShadowBuild.setBoard("b1");
        // The automotive feature adds "Automotive" after "Android", and the home activity below
        // supplies the launcher part of the line.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.type.automotive", true);
        activityFor(Intent.CATEGORY_HOME, "com.home.x", true);
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        // The line reads: manufacturer, model, board in parentheses, platform and release, screen
        // size in px with density, launcher package, and the AI box source found in the model.
        assertTrue(Fixtures.eventLog(), Fixtures.eventLog().contains("\tinfo\tMáy: Maker T8 aibox (b1) · Android Automotive "
                + Build.VERSION.RELEASE + " · 320×470 160dpi · launcher com.home.x · AI Box: tên máy \"T8 aibox\"\n"));
    }
}
