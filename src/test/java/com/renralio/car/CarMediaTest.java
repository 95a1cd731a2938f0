/*
 * Drives the car media browser service under Robolectric. It covers root and children requests,
 * the rendered artwork and the playback states the session publishes, while the activation check
 * refuses. Each test writes its fixture files before starting the service, because the service
 * reads them when it is created. Host commands go through the platform session's callback stub,
 * taken by reflection. The published state is read only after the main looper is idled, since the
 * session runs those commands as posted tasks. The @After hook destroys whatever service a test
 * started, so no test sees a service left from another.
 */
package com.renralio.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.session.ISessionCallback;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import app.bubble.LookTheme;
import art.ArtRenderer;
import browser.BrowserRoot;
import browser.ResultSender;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import testing.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class CarMediaTest {
    /**
     * The refusal text the session shows for a revoked activation; it is compared in full, so any
     * wording change breaks these tests.
     */
    static final String REVOKED = "Mã đã bị thu hồi. Liên hệ support";
    final Application app = RuntimeEnvironment.getApplication();
    ServiceController<CarMediaService> service;

    @After
    public void destroy() {
        if (service != null) service.destroy(); // clears CarMediaService.instance
    }

    CarMediaService start() {
        service = Robolectric.buildService(CarMediaService.class).create();
        return service.get();
    }

    /** Where the platform session takes the car host's commands (what the host's controller calls). */
    static ISessionCallback host(CarMediaService car) {
        return ReflectionHelpers.getField(car.session.impl.frameworkSession, "mCbStub");
    }

    /** The state the session publishes, once the commands posted to the main looper have run. */
    static PlaybackState state(CarMediaService car) {
        ShadowLooper.idleMainLooper();
        return ReflectionHelpers.getField(car.session.impl.frameworkSession, "mPlaybackState");
    }

    static int count(String text, String regex) {
        // Splitting with limit -1 keeps trailing empty pieces, so the piece count minus one equals
        // the match count: "a\nb\n" split on "\n" gives ["a","b",""], which is 2.
        return text.split(regex, -1).length - 1;
    }

    /** Refused by the check, with a "boot" and a "leave" clip on disk. */
    static void revokedWithClips() throws Exception {
        Fixtures.write("config.json", "{\"sync\":{\"status\":\"revoked\",\"clips\":[{\"id\":1,\"title\":\"Xin chào\","
                + "\"slot\":\"boot\"},{\"id\":2,\"title\":\"Tạm biệt\",\"slot\":\"leave\"}]}}");
        // The clip files are named by clip id, so ids 1 and 2 in the config both resolve to files
        // on disk.
        Fixtures.write("clips/1.mp3", "a");
        Fixtures.write("clips/2.mp3", "b");
    }

    @Test
    public void rootRefusesRecentLogsEachClientOnceAndHintsStyles() throws Exception {
        CarMediaService car = start();
        Bundle recent = new Bundle();
        recent.putBoolean("android.service.media.extra.RECENT", true);
        // A request carrying the RECENT extra gets no root at all.
        assertNull(car.onGetRoot("car.a", recent));
        BrowserRoot root = car.onGetRoot("car.a", null);
        // Three root requests come from car.a and one from car.b; the log assertions below expect
        // exactly one line per client, so repeat requests must not log again.
        car.onGetRoot("car.a", new Bundle());
        car.onGetRoot("car.b", null);
        assertEquals("root", root.getRootId());
        assertEquals(1, root.extras.getInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"));
        assertEquals(1, root.extras.getInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"));
        String log = Fixtures.eventLog();
        assertEquals(1, count(log, "\tinfo\tMàn xe mở App \\(car\\.a\\)\n"));
        assertEquals(1, count(log, "\\(car\\.b\\)"));
    }

    @Test
    public void childrenOfEveryParentAreEmptyWhileTheCheckRefuses() throws Exception {
        revokedWithClips();
        CarMediaService car = start();
        List<List> sent = new ArrayList<>();
        ResultSender sender = new ResultSender(null) {
            @Override
            public void sendResult(List items) {
                sent.add(items);
            }
        };
        // The unknown parent "other" is included, so every parent id, known or not, must answer.
        for (String parent : new String[] {"root", "slot:boot", "slot:leave", "other"}) car.onLoadChildren(parent, sender);
        // nCopies(4, List.of()) equals four separate empty lists, so each parent was answered
        // exactly once, with nothing.
        assertEquals(Collections.nCopies(4, List.of()), sent);
    }

    // Robolectric's default graphics record draws instead of pixels: the tile fill shows in the
    // rendered bitmap's description, and the provider's PNG decodes at the art size.
    @Test
    public void artIsAPngOfTheLookTile() throws Exception {
        Fixtures.write("look/look.json", "{\"colors\":{\"tile\":\"#102030\",\"accent\":\"#E0C040\"}}");
        LookTheme theme = new LookTheme(app);
        Uri uri = ArtRenderer.artUri(app, theme, 6);
        assertEquals("image/png", app.getContentResolver().getType(uri));
        try (InputStream in = app.getContentResolver().openInputStream(uri)) {
            // The decoded width, 320, matches the size passed to renderBitmap below.
            assertEquals(320, BitmapFactory.decodeStream(in).getWidth());
        }
        Bitmap art = ArtRenderer.renderBitmap(theme, 6, 320, Bitmap.Config.ARGB_8888);
        // The tile colour #102030 with full alpha is the int 0xFF102030; string concatenation
        // prints it in decimal, which is how the draw record lists it.
        assertTrue(shadowOf(art).getDescription().contains("draw color " + 0xFF102030));
    }

    @Test
    public void stateOnCreateIsTheErrorWithTheOpenAppAction() throws Exception {
        CarMediaService car = start();
        PlaybackState s = state(car);
        assertEquals(PlaybackState.STATE_ERROR, s.getState());
        assertEquals(3847L, s.getActions());
        // No config is written here, so the freshly created service starts in the error state that
        // asks the user to activate on the phone.
        assertTrue(s.getErrorMessage().toString().endsWith(" trên điện thoại để kích hoạt"));
        assertEquals("Mở App", s.getExtras().getString("android.media.extras.ERROR_RESOLUTION_ACTION_LABEL"));
        PendingIntent open = s.getExtras().getParcelable("android.media.extras.ERROR_RESOLUTION_ACTION_INTENT");
        // The resolution intent must open MainActivity, so the car screen's button leads to the
        // phone app.
        assertEquals(MainActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void sessionPlayCommandsEndInReportSkipWhileTheCheckRefuses() throws Exception {
        revokedWithClips();
        CarMediaService car = start();
        ISessionCallback c = host(car);
        c.onPlay("car", 0, 0); // the default pick: boot clip 1
        PlaybackState s = state(car);
        assertEquals(PlaybackState.STATE_ERROR, s.getState());
        assertEquals(REVOKED, s.getErrorMessage().toString());
        assertNull(s.getExtras()); // reportSkip's state, not publishClipState's
        c.onPlayFromMediaId("car", 0, 0, "clip:9", null);
        // An id with no clip behind it gets its own message instead of the revoked one.
        assertEquals("Không còn clip này, bấm Tải lại trên điện thoại", state(car).getErrorMessage().toString());
        c.onPlayFromMediaId("car", 0, 0, "clip:2", null);
        // Clip 2 exists, so the request reaches the check and gets the revoked text.
        assertEquals(REVOKED, state(car).getErrorMessage().toString());
        c.onPlayFromSearch("car", 0, 0, "tạm biệt", null);
        c.onPlayFromMediaId("car", 0, 0, "clip:x", null); // not a clip id: ignored
        c.onNext("car", 0, 0); // no playlist: nothing to skip
        c.onPause("car", 0, 0);
        c.onStop("car", 0, 0);
        // After the ignored id, the skip with no playlist, pause and stop, the revoked error is
        // still the published state.
        assertEquals(REVOKED, state(car).getErrorMessage().toString());
        String log = Fixtures.eventLog();
        // Four skip lines are expected in all, with three carrying the revoked reason, so the
        // commands noted as ignored or as having nothing to skip leave no skip line.
        assertEquals(4, count(log, "\tskip\t"));
        assertEquals(3, count(log, "không phát: Mã đã bị thu hồi\n"));
    }

    @Test
    public void searchWithNoClipReportsNothingToPlay() throws Exception {
        // An empty config has no clips, so a search finds nothing and reports that instead of a
        // refusal.
        Fixtures.write("config.json", "{}");
        CarMediaService car = start();
        host(car).onPlayFromSearch("car", 0, 0, "xuống xe", null);
        assertEquals("Chưa có clip để phát", state(car).getErrorMessage().toString());
    }
}
