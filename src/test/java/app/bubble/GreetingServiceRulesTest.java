/*
 * Robolectric tests of ClipStore. They check how it reads settings.json into GreetSettings with
 * defaults, how it picks a boot clip by a fixed, random or time-of-day rule, and how it turns
 * config.json's sync block into a refusal message. Each helper writes its fixture files and then
 * builds a new ClipStore, and tests build another one after deleting clip files.
 */
package app.bubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageManager;

import builders.TimeClipMap;
import java.io.File;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import testing.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class GreetingServiceRulesTest {
    private final Application app = RuntimeEnvironment.getApplication();

    private ClipStore store(String file, String json) throws Exception {
        Fixtures.write(file, json);
        return new ClipStore(app);
    }

    @Test
    public void settingsDefaultsAndModeByHardware() throws Exception {
        var pm = shadowOf(app.getPackageManager());
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, true);
        assertEquals(new GreetSettings(true, "phone", null, null, 5, 5, "fixed", null, TimeClipMap.EMPTY,
                0, 1.0f, "media", 0, false, Set.of(), List.of()), new ClipStore(app).settings());
        // The automotive feature makes the mode "car", and so does having neither feature.
        pm.setSystemFeature(PackageManager.FEATURE_AUTOMOTIVE, true);
        assertEquals("car", new ClipStore(app).settings().mode);
        pm.setSystemFeature(PackageManager.FEATURE_AUTOMOTIVE, false);
        pm.setSystemFeature(PackageManager.FEATURE_TELEPHONY, false);
        assertEquals("car", new ClipStore(app).settings().mode);
        // An explicit mode in settings.json overrides the hardware choice.
        assertEquals("phone", store("settings.json", "{\"mode\":\"phone\"}").settings().mode);
    }

    @Test
    public void settingsParsing() throws Exception {
        // An empty BT address becomes null, a null fixed_clip stays null, and a null time slot is
        // dropped from the map.
        GreetSettings s = store("settings.json", "{\"auto_greet\":false,\"mode\":\"car\","
                + "\"car_bt\":{\"address\":\"\",\"name\":\"Xe\"},\"delay_sec\":2,\"repeat_guard_min\":9,"
                + "\"boot_pick\":\"time\",\"fixed_clip\":null,\"time_clips\":{\"morning\":3,\"evening\":null},"
                + "\"volume\":70,\"speed\":1.5,\"audio_kind\":\"nav\",\"pre_roll_ms\":5000,\"bubble\":true,"
                + "\"hidden_shortcuts\":[2,2,4],\"acc_actions\":[\" a.B \",\"  \"]}").settings();
        TimeClipMap times = new TimeClipMap(1);
        times.put("morning", 3);
        // The duplicate hidden ids collapse into a set, and acc_actions are trimmed with blank
        // entries dropped. The pre_roll_ms of 5000 comes back as 3000.
        assertEquals(new GreetSettings(false, "car", null, "Xe", 2, 9, "time", null, times,
                70, 1.5f, "nav", 3000, true, Set.of(2, 4), List.of("a.B")), s);
        // A negative pre-roll is raised to 0.
        assertEquals(0, store("settings.json", "{\"pre_roll_ms\":-5}").settings().preRollMs);
    }

    /** Boot clips 1, 2, 5 have files, boot clip 4 has none, clip 3 is a "leave" clip. */
    private ClipStore clips(String settings) throws Exception {
        // Every clip but 4 gets a file; in sort_order, boot clip 2 comes before 1 and 1 before 5.
        for (int id : new int[] {1, 2, 3, 5}) Fixtures.write("clips/" + id + ".mp3", "x");
        Fixtures.write("config.json", "{\"sync\":{\"status\":\"revoked\",\"clips\":["
                + "{\"id\":1,\"slot\":\"boot\",\"sort_order\":2},{\"id\":3,\"slot\":\"leave\"},"
                + "{\"id\":2,\"slot\":\"boot\",\"sort_order\":1},{\"id\":4,\"slot\":\"boot\"},"
                + "{\"id\":5,\"slot\":\"boot\",\"sort_order\":3}]}}");
        return store("settings.json", settings);
    }

    @Test
    public void pickClipFixedFallsBackToFirstBootClipWithFile() throws Exception {
        // A fixed clip that is a boot clip with a file is used as it is.
        assertEquals(1, clips("{\"fixed_clip\":1}").pickClip(null).id);
        // A fixed clip without a file, or a leave clip like 3, falls back to the first boot clip
        // with a file, which is 2.
        assertEquals(2, clips("{\"fixed_clip\":4}").pickClip(null).id); // 4 sorts first but has no file
        assertEquals(2, clips("{\"fixed_clip\":3}").pickClip(null).id);
        assertEquals(2, clips("{}").pickClip(null).id);
        // With every boot file gone, the result is null even though leave clip 3 still has its
        // file.
        for (int id : new int[] {1, 2, 5}) new File(Fixtures.greetingDir(), "clips/" + id + ".mp3").delete();
        assertNull(new ClipStore(app).pickClip(null));
    }

    @Test
    public void pickClipRandomAvoidsTheLastUnlessAlone() throws Exception {
        ClipStore store = clips("{\"boot_pick\":\"random\"}");
        Set<Integer> seen = new HashSet<>();
        // Across 40 picks with 2 as the last clip, 2 never comes back, and both 1 and 5 turn up.
        for (int i = 0; i < 40; i++) seen.add(store.pickClip(2).id);
        assertEquals(Set.of(1, 5), seen);
        new File(Fixtures.greetingDir(), "clips/1.mp3").delete();
        new File(Fixtures.greetingDir(), "clips/5.mp3").delete();
        // When 2 is the only boot clip with a file, it is picked even though it was the last.
        assertEquals(2, new ClipStore(app).pickClip(2).id);
    }

    @Test
    public void pickClipByTimeOfDay() throws Exception {
        ClipStore store = clips("{\"boot_pick\":\"time\",\"time_clips\":{\"morning\":1,\"afternoon\":5,\"evening\":4}}");
        // The default zone offset is set so that the local hour equals c[0]. For example, at 20
        // UTC an 8 o'clock case uses (8 - 20 + 24) % 24 = 12 hours.
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        TimeZone saved = TimeZone.getDefault();
        try {
            // At 22 the evening clip is 4, which has no file, so the pick falls back to boot clip
            // 2.
            int[][] cases = {{8, 1}, {14, 5}, {22, 2}}; // local hour, clip (4 has no file)
            for (int[] c : cases) {
                TimeZone.setDefault(new SimpleTimeZone((c[0] - utcHour + 24) % 24 * 3_600_000, "T"));
                assertEquals(c[1], store.pickClip(null).id);
            }
        } finally {
            // Puts back the saved default zone so later tests are not affected.
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void syncErrorMessageRefusals() throws Exception {
        // A missing config, a malformed one (which is also logged as an error) and one without a
        // sync block all give the not-activated message.
        assertEquals("Chưa kích hoạt", new ClipStore(app).syncErrorMessage());
        assertEquals("Chưa kích hoạt", store("config.json", "{").syncErrorMessage());
        assertTrue(Fixtures.eventLog().contains("\terror\tKhông đọc được config.json"));
        assertEquals("Chưa kích hoạt", store("config.json", "{}").syncErrorMessage());
        assertEquals("Mã đã bị thu hồi", store("config.json", "{\"sync\":{\"status\":\"revoked\"}}").syncErrorMessage());
        // A sync block with a missing, unknown or active but past-expiry status counts as expired;
        // only revoked has its own message.
        assertEquals("Mã đã hết hạn", store("config.json", "{\"sync\":{}}").syncErrorMessage());
        assertEquals("Mã đã hết hạn", store("config.json", "{\"sync\":{\"status\":\"paused\"}}").syncErrorMessage());
        // The expiry date has already passed, so the code is expired even though its status is
        // active.
        assertEquals("Mã đã hết hạn", store("config.json",
                "{\"sync\":{\"status\":\"active\",\"expires_at\":\"2001-01-01T00:00:00Z\"}}").syncErrorMessage());
        // high_water one millisecond past the 3-day grace, whatever the clock says
        assertEquals("Mã đã hết hạn", store("config.json", "{\"high_water\":\"2100-01-04T00:00:00.001Z\","
                + "\"sync\":{\"status\":\"active\",\"expires_at\":\"2100-01-01T00:00:00Z\"}}").syncErrorMessage());
    }
}
