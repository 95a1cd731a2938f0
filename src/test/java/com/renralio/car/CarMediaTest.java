package com.renralio.car;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.session.ISessionCallback;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.media.e_2;
import android.support.v4.media.session.m_2;
import app.bubble.Clip;
import app.bubble.ClipErrorListener;
import app.bubble.ClipStore;
import app.bubble.GreetingUtils;
import app.bubble.LookTheme;
import app.bubble.PlaybackCompletionListener;
import art.ArtRenderer;
import browser.ResultSender;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;
import receivers.NoisyReceiver;
import testing.Fixtures;

@RunWith(RobolectricTestRunner.class)
public class CarMediaTest {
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
        return ReflectionHelpers.getField(((m_2) car.session.j).a, "mCbStub");
    }

    /** The state the session publishes, once the commands posted to the main looper have run. */
    static PlaybackState state(CarMediaService car) {
        ShadowLooper.idleMainLooper();
        return ReflectionHelpers.getField(((m_2) car.session.j).a, "mPlaybackState");
    }

    /** A loaded clip's player, as play() leaves it once prepared. */
    static MediaPlayer player(CarMediaService car) throws Exception {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("clip.mp3"), new ShadowMediaPlayer.MediaInfo(10000, 0));
        MediaPlayer mp = new MediaPlayer();
        mp.setDataSource("clip.mp3");
        mp.prepare();
        car.mediaPlayer = mp;
        car.prepared = true;
        return mp;
    }

    static int count(String text, String regex) {
        return text.split(regex, -1).length - 1;
    }

    /** Refused by the check, with a "boot" and a "leave" clip on disk. */
    static void revokedWithClips() throws Exception {
        Fixtures.write("config.json", "{\"sync\":{\"status\":\"revoked\",\"clips\":[{\"id\":1,\"title\":\"Xin chào\","
                + "\"slot\":\"boot\"},{\"id\":2,\"title\":\"Tạm biệt\",\"slot\":\"leave\"}]}}");
        Fixtures.write("clips/1.mp3", "a");
        Fixtures.write("clips/2.mp3", "b");
    }

    @Test
    public void rootRefusesRecentLogsEachClientOnceAndHintsStyles() throws Exception {
        CarMediaService car = start();
        Bundle recent = new Bundle();
        recent.putBoolean("android.service.media.extra.RECENT", true);
        assertNull(car.onGetRoot("car.a", recent));
        e_2 root = car.onGetRoot("car.a", null);
        car.onGetRoot("car.a", new Bundle());
        car.onGetRoot("car.b", null);
        assertEquals("root", root.rootId());
        assertEquals(1, root.a.getInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT"));
        assertEquals(1, root.a.getInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT"));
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
        for (String parent : new String[] {"root", "slot:boot", "slot:leave", "other"}) car.onLoadChildren(parent, sender);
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
            assertEquals(320, BitmapFactory.decodeStream(in).getWidth());
        }
        Bitmap art = ArtRenderer.renderBitmap(theme, 6, 320, Bitmap.Config.ARGB_8888);
        assertTrue(shadowOf(art).getDescription().contains("draw color " + 0xFF102030));
    }

    @Test
    public void stateOnCreateAndRefreshIsTheErrorWithTheOpenAppAction() throws Exception {
        CarMediaService car = start();
        PlaybackState s = state(car);
        assertEquals(PlaybackState.STATE_ERROR, s.getState());
        assertEquals(3847L, s.getActions());
        assertTrue(s.getErrorMessage().toString().endsWith(" trên điện thoại để kích hoạt"));
        assertEquals("Mở App", s.getExtras().getString("android.media.extras.ERROR_RESOLUTION_ACTION_LABEL"));
        PendingIntent open = s.getExtras().getParcelable("android.media.extras.ERROR_RESOLUTION_ACTION_INTENT");
        assertEquals(MainActivity.class.getName(), shadowOf(open).getSavedIntent().getComponent().getClassName());

        Fixtures.write("config.json", "{\"sync\":{\"status\":\"active\",\"expires_at\":\"2020-01-01T00:00:00Z\"}}");
        car.mediaPlayer = new MediaPlayer();
        GreetingUtils.refresh();
        assertNull(car.mediaPlayer); // a player is let go once the check refuses
        assertEquals(1, count(Fixtures.eventLog(), "\tplay\tDừng \\([^)]*\\): mã không còn dùng được\n"));
        s = state(car);
        assertEquals("Mã đã hết hạn. Liên hệ support để gia hạn", s.getErrorMessage().toString());
        assertEquals("Mở App", s.getExtras().getString("android.media.extras.ERROR_RESOLUTION_ACTION_LABEL"));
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
        assertEquals("Không còn clip này, bấm Tải lại trên điện thoại", state(car).getErrorMessage().toString());
        c.onPlayFromMediaId("car", 0, 0, "clip:2", null);
        assertEquals(REVOKED, state(car).getErrorMessage().toString());
        c.onPlayFromSearch("car", 0, 0, "tạm biệt", null);
        c.onPlayFromMediaId("car", 0, 0, "clip:x", null); // not a clip id: ignored
        c.onNext("car", 0, 0); // no playlist: nothing to skip
        c.onPause("car", 0, 0);
        c.onStop("car", 0, 0);
        assertEquals(REVOKED, state(car).getErrorMessage().toString());
        String log = Fixtures.eventLog();
        assertEquals(4, count(log, "\tskip\t"));
        assertEquals(3, count(log, "không phát: Mã đã bị thu hồi\n"));
    }

    @Test
    public void sessionCommandsDriveThePlayerThatExists() throws Exception {
        CarMediaService car = start();
        MediaPlayer mp = player(car);
        ISessionCallback c = host(car);
        c.onPlay("car", 0, 0); // resumes
        assertEquals(PlaybackState.STATE_PLAYING, state(car).getState());
        assertEquals(1f, state(car).getPlaybackSpeed(), 0f);
        assertTrue(mp.isPlaying());
        c.onSeekTo("car", 0, 0, 1500);
        assertEquals(PlaybackState.STATE_PLAYING, state(car).getState());
        c.onPause("car", 0, 0);
        PlaybackState s = state(car);
        assertEquals(PlaybackState.STATE_PAUSED, s.getState());
        assertEquals(1500, s.getPosition());
        assertEquals(0f, s.getPlaybackSpeed(), 0f);
        assertFalse(mp.isPlaying());
        c.onStop("car", 0, 0);
        assertEquals(PlaybackState.STATE_STOPPED, state(car).getState());
        assertNull(car.mediaPlayer);
        assertEquals(1, count(Fixtures.eventLog(), "\\): bấm dừng trên màn xe\n"));
    }

    @Test
    public void searchWithNoClipReportsNothingToPlay() throws Exception {
        Fixtures.write("config.json", "{}");
        CarMediaService car = start();
        host(car).onPlayFromSearch("car", 0, 0, "xuống xe", null);
        assertEquals("Chưa có clip để phát", state(car).getErrorMessage().toString());
    }

    @Test
    public void skipStaysWithinThePlaylist() throws Exception {
        revokedWithClips();
        CarMediaService car = start();
        car.clips = GreetingUtils.existingClips(new ClipStore(car));
        host(car).onPrevious("car", 0, 0); // from the first clip
        state(car);
        car.currentIndex = 1;
        host(car).onNext("car", 0, 0); // from the last clip
        state(car);
        assertEquals(2, count(Fixtures.eventLog(), "\tskip\t"));
    }

    @Test
    public void actionsAddThePlaylistAndNextBits() throws Exception {
        CarMediaService car = start();
        player(car);
        car.clips = Arrays.asList(new Clip(1, "a", null, "boot", 0, 0), new Clip(2, "b", null, "boot", 1, 0));
        ISessionCallback c = host(car);
        c.onPause("car", 0, 0);
        assertEquals(3847L | 0x10 | 0x20, state(car).getActions());
        car.currentIndex = 1;
        c.onPause("car", 0, 0);
        assertEquals(3847L | 0x10, state(car).getActions());
        car.clips = Collections.emptyList();
        car.currentIndex = 0;
        c.onPause("car", 0, 0);
        assertEquals(3847L, state(car).getActions());
    }

    @Test
    public void focusLossPausesAndGainResumesOnlyATransientLoss() throws Exception {
        CarMediaService car = start();
        MediaPlayer mp = player(car);
        mp.start();
        car.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertEquals(PlaybackState.STATE_PAUSED, state(car).getState());
        assertFalse(mp.isPlaying());
        car.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackState.STATE_PLAYING, state(car).getState());
        assertTrue(mp.isPlaying());
        assertNotNull(car.audioFocusRequest);
        car.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertEquals(PlaybackState.STATE_PAUSED, state(car).getState());
        assertNull(car.audioFocusRequest); // given up
        car.focusListener.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertEquals(PlaybackState.STATE_PAUSED, state(car).getState());
        assertFalse(mp.isPlaying());
    }

    @Test
    public void noisyPausesAndCompletionOrAnErrorReleasesThePlayer() throws Exception {
        CarMediaService car = start();
        MediaPlayer mp = player(car);
        mp.start();
        car.registerReceiver(new NoisyReceiver(3, car), new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        app.sendBroadcast(new Intent(AudioManager.ACTION_AUDIO_BECOMING_NOISY));
        assertEquals(PlaybackState.STATE_PAUSED, state(car).getState());
        assertFalse(mp.isPlaying());

        MediaPlayer old = new MediaPlayer();
        new PlaybackCompletionListener(car, old, 0).onCompletion(old); // a player replaced since
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS);
        assertSame(mp, car.mediaPlayer);
        new PlaybackCompletionListener(car, mp, 0).onCompletion(mp);
        ShadowLooper.idleMainLooper(499, TimeUnit.MILLISECONDS);
        assertSame(mp, car.mediaPlayer);
        ShadowLooper.idleMainLooper(1, TimeUnit.MILLISECONDS);
        assertNull(car.mediaPlayer);
        assertEquals(PlaybackState.STATE_STOPPED, state(car).getState());
        assertEquals(1, count(Fixtures.eventLog(), "\\): hết clip\n"));

        MediaPlayer bad = player(car);
        assertTrue(new ClipErrorListener(car, new Clip(7, "x", null, "boot", 0, 0)).onError(bad, 1, -1004));
        assertNull(car.mediaPlayer);
        assertEquals(PlaybackState.STATE_STOPPED, state(car).getState());
        assertEquals(1, count(Fixtures.eventLog(), "\terror\t.*lỗi phát clip 7 \\(1/-1004\\)\n"));
    }
}
