/*
 * Robolectric tests of the app's event log and related text. They cover how broadcasts caught by
 * the manifest receiver become tab-separated lines in events.log and logcat entries, and how
 * events.log is trimmed once it grows past 256 KiB. They also check GreetingUtils.formatDuration,
 * and the error text that CarMediaService puts into its media session's playback state and that
 * GreetingUtils.buildMessage produces.
 */
package app.bubble;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Looper;
import com.renralio.car.CarMediaService;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;
import testing.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class EventLogTest {
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void broadcastLogsOneFlattenedLineAndLogcat() throws Exception {
        // The value of b holds a tab and a newline, which are flattened to spaces in the file line
        // but kept as they are in logcat.
        app.sendBroadcast(new Intent("com.fyt.boot.ACCON").putExtra("a", 1).putExtra("b", "x\ty\nz"));
        app.sendBroadcast(new Intent("android.intent.action.ACC_ON"));
        shadowOf(Looper.getMainLooper()).idle();
        // The -1 limit keeps the trailing empty string, so three parts mean two lines that each
        // end in a newline.
        String[] lines = Fixtures.eventLog().split("\n", -1);
        assertEquals(3, lines.length);
        // A 13-digit millisecond timestamp, a tab, the kind, a tab, then the action, the extras in
        // braces and the receiver label.
        assertTrue(lines[0], lines[0].matches("\\d{13}\tbroadcast\tcom\\.fyt\\.boot\\.ACCON \\{a=1, b=x y z\\} \\(receiver tĩnh\\)"));
        // With no extras, the braces part is empty, which leaves two spaces between the action and
        // the label.
        assertTrue(lines[1], lines[1].matches("\\d{13}\tbroadcast\tandroid\\.intent\\.action\\.ACC_ON  \\(receiver tĩnh\\)"));
        assertEquals("", lines[2]);
        assertTrue(ShadowLog.getLogsForTag("Greeting").stream().anyMatch(
                l -> l.msg.equals("[broadcast] com.fyt.boot.ACCON {a=1, b=x\ty\nz} (receiver tĩnh)")));
    }

    @Test
    public void logTrimsPast256KiBToLast128KiBFromLineStart() throws Exception {
        StringBuilder old = new StringBuilder();
        // Each line is 14 + 5 + 1 + 43 + 1 = 64 chars, so exactly 4096 lines fill 262144 chars,
        // the 256 KiB limit.
        for (int i = 0; old.length() < 262144; i++) old.append(String.format("1000\told\tline %05d %43s\n", i, "."));
        assertEquals(262144, old.length());
        Fixtures.write("events.log", old.toString());
        // At exactly 256 KiB nothing is trimmed, and the first line is simply appended.
        GreetingUtils.instance.log(app, "info", "first");
        String before = Fixtures.eventLog();
        assertTrue(before.startsWith(old.toString()));

        // Now the file is over the limit, so it is cut to its last 131072 chars, moved forward
        // past the next newline so it starts on a whole line, and only then is the new line
        // appended.
        GreetingUtils.instance.log(app, "info", "second");
        String tail = before.substring(before.length() - 131072);
        String kept = tail.substring(tail.indexOf('\n') + 1);
        String log = Fixtures.eventLog();
        assertTrue(kept.startsWith("1000\told\tline "));
        assertTrue(log.startsWith(kept));
        // After the kept tail there is only the new line.
        assertTrue(log.substring(kept.length()).matches("\\d{13}\tinfo\tsecond\n"));
    }

    @Test
    public void formatDurationTruncates() {
        // Values are cut down, not rounded: 999 ms is 0 seconds, 59999 is 59, and 150000, which is
        // 2.5 minutes, shows as 2 minutes.
        assertEquals("0 giây", GreetingUtils.formatDuration(999));
        assertEquals("59 giây", GreetingUtils.formatDuration(59999));
        assertEquals("1 phút", GreetingUtils.formatDuration(60000));
        assertEquals("2 phút", GreetingUtils.formatDuration(150000));
    }

    @Test
    public void carScreenShowsBuildMessage() throws Exception {
        // The service is only created, not started; its framework session is reached by reflection
        // so the test can read mPlaybackState.
        ServiceController<CarMediaService> controller = Robolectric.buildService(CarMediaService.class).create();
        CarMediaService service = controller.get();
        MediaSession session = service.session.impl.frameworkSession;
        PlaybackState state = ReflectionHelpers.getField(session, "mPlaybackState");
        // With no config.json, the playback state carries the activation prompt.
        assertEquals("Mở App Greeting Car trên điện thoại để kích hoạt", state.getErrorMessage().toString());

        // A revoked sync status, once published, replaces the message with the revoked text plus a
        // support hint.
        Fixtures.write("config.json", "{\"sync\":{\"status\":\"revoked\"}}");
        service.publishClipState(new ClipStore(service));
        state = ReflectionHelpers.getField(session, "mPlaybackState");
        assertEquals("Mã đã bị thu hồi. Liên hệ support", state.getErrorMessage().toString());

        ClipStore store = new ClipStore(service);
        // The expired reason gets a renewal hint, while the not-activated reason is returned
        // unchanged.
        assertEquals("Mã đã hết hạn. Liên hệ support để gia hạn", GreetingUtils.buildMessage(service, store, "Mã đã hết hạn"));
        assertEquals("Chưa kích hoạt", GreetingUtils.buildMessage(service, store, "Chưa kích hoạt"));
        assertEquals("Chưa có clip. Nhờ support thêm clip rồi bấm Tải lại trên điện thoại",
                GreetingUtils.buildMessage(service, store, "Chưa có clip"));
        // Once the automotive feature is set, the no-clips reason ends with a different tail.
        shadowOf(app.getPackageManager()).setSystemFeature("android.hardware.type.automotive", true);
        assertEquals("Chưa có clip. Nhờ support thêm clip rồi bấm Tải lại trong App",
                GreetingUtils.buildMessage(service, store, "Chưa có clip"));
        controller.destroy();
    }
}
