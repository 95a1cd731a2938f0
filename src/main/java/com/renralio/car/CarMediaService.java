/*
 * Publishes stored clips to a car media browser as slot folders and playable clips, and plays the
 * chosen clip through one MediaSession and one MediaPlayer. playFromSearch and skipClip pick a
 * clip and a playlist and hand them to play. play checks the store, takes audio focus, builds the
 * player, publishes metadata and a buffering state, and prepares the player asynchronously.
 * stopPlayback only pauses, while releasePlayer tears the player down and may give up focus.
 * Whether mediaPlayer is null decides whether reportSkip and publishClipState may overwrite the
 * session state. The session is created in onCreate and must exist before any state method runs,
 * or failUninitialized is called.
 */
package com.renralio.car;

import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.media.session.MediaSession;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.media.MediaBrowserCompat$MediaItem;
import android.support.v4.media.MediaDescriptionCompat;
import android.support.v4.media.MediaMetadataCompat;
import android.support.v4.media.MediaMetadataCompat$Builder;
import android.support.v4.media.session.MediaSessionCompat;
import android.support.v4.media.session.MediaSessionCompat$MediaSessionImpl;
import android.support.v4.media.session.MediaSessionCompat$Token;
import android.support.v4.media.session.PlaybackStateCompat;
import android.util.Log;

import app.bubble.AudioFocusDispatcher;
import app.bubble.ClipErrorListener;
import app.bubble.ClipStore;
import app.bubble.Clip;
import app.bubble.GreetSettings;
import app.bubble.GreetingUtils;
import app.bubble.LazyValueProvider;
import app.bubble.LookTheme;
import app.bubble.MediaSessionCallback;
import app.bubble.PlaybackCompletionListener;
import app.bubble.PlaybackPreparedListener;
import app.bubble.DelayedPlayerStop;
import app.bubble.TextNormalizer;

import art.ArtRenderer;

import receivers.NoisyReceiver;

import maps.KeyTypes;

import ranges.RangeUtils;

import logging.Logger;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.Result;

import browser.BrowserRoot;
import browser.BrowserServiceBase;
import browser.ResultSender;
import browser.ServiceDelegate;
import browser.TokenSetter;

import lazy.SafeLazy;

import collections.CollectionUtils;
import collections.EmptyList;

import compat.PlatformCalls;
import pipeline.FocusRequests;

import checks.ObjectUtils;
import text.IntParser;
import text.StringChecks;

/**
 * Dịch vụ duyệt và phát clip cho màn hình xe (Android Auto).
 */
public final class CarMediaService extends BrowserServiceBase {

    /** Dịch vụ đang sống (null nếu chưa/đã hủy). Gán ở onCreate. */
    public static volatile CarMediaService instance;

    /** Thuộc tính audio dùng chung cho MediaPlayer và AudioFocusRequest. */
    public static final AudioAttributes MEDIA_ATTRIBUTES = new AudioAttributes.Builder()
            .setUsage(AudioAttributes.USAGE_MEDIA)
            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
            .build();

    /**
     * Created in onCreate; every method that uses it checks for null and calls failUninitialized,
     * so none of them may run before onCreate.
     */
    public MediaSessionCompat session;

    /** Trình phát clip hiện tại; null khi không phát. */
    public MediaPlayer mediaPlayer;
    /**
     * Stopped and released by releaseAudioTrack, which both stopPlayback and releasePlayer call.
     */
    public AudioTrack audioTrack;
    /**
     * Runs on mainHandler; stopPlayback and releasePlayer remove it from the handler before
     * clearing the field, so it cannot fire after a stop.
     */
    public DelayedPlayerStop progressTask;
    /**
     * Index into clips, reported as the active queue item, and compared with the playlist size to
     * decide whether skip-to-next is offered.
     */
    public int currentIndex;
    /**
     * Set only on API 26 and later, and only when focus was granted; startPlayback asks for focus
     * again whenever this is null.
     */
    public AudioFocusRequest audioFocusRequest;
    public boolean pausedByUser;
    /**
     * Gates pause, stop and position reads on the player; play resets it to false for each new
     * MediaPlayer.
     */
    public boolean prepared;
    /**
     * Registered in play for the first player only and unregistered in releasePlayer, so at most
     * one registration is live.
     */
    public NoisyReceiver noisyReceiver;

    /**
     * Used as the callback handler for the media session and for focus changes, and to post or
     * remove progressTask.
     */
    public final Handler mainHandler = new Handler(Looper.getMainLooper());

    /**
     * Resolved on first use and cast to AudioManager wherever focus is requested or abandoned.
     */
    public final SafeLazy audioManagerHolder = new SafeLazy(new LazyValueProvider(0, this));
    /**
     * Current playlist; play replaces it, and publishClipState empties it when the store reports a
     * blocker.
     */
    public List clips = EmptyList.INSTANCE;
    /**
     * stopPlayback clears it, and startPlayback and play set it again.
     */
    public boolean playOnFocus = true;

    /** Các gói client đã kết nối — chỉ ghi nhật ký lần đầu mỗi gói. */
    public final HashSet seenClients = new HashSet();

    /**
     * Set as the session callback in onCreate and run on mainHandler.
     */
    public final MediaSessionCallback sessionCallback = new MediaSessionCallback(this);
    /**
     * Passed as the focus change listener on both the API 26+ and the legacy focus path, so
     * abandonAudioFocus can identify it later.
     */
    public final AudioFocusDispatcher focusListener = new AudioFocusDispatcher(0, this);

    /** Chọn clip theo câu tìm kiếm (tên clip, hoặc lời chào tạm biệt) rồi phát cả slot của nó. */
    public static final void playFromSearch(CarMediaService service, String query, String reason) {
        // A fresh store is built for each search, so the clip list and the settings are read at
        // call time.
        ClipStore store = new ClipStore(service);
        ArrayList clips = GreetingUtils.existingClips(store);
        // A negative stored value means no last clip, so pickClip gets null instead of -1.
        int lastClip = service.getSharedPreferences("greeting", 0).getInt("last_greet_clip", -1);
        Integer last = lastClip;
        Clip pick = store.pickClip(lastClip < 0 ? null : last);
        String norm = TextNormalizer.normalize(query == null ? "" : query);
        // Falls back to the first existing clip when pickClip returns nothing; pick is null only
        // when there are no clips.
        if (pick == null) {
            pick = (Clip) (clips.isEmpty() ? null : clips.get(0));
        }

        // An empty query or a bare greeting keyword keeps the default pick; only other queries
        // search titles.
        if (norm.length() != 0 && !TextNormalizer.GREETING_KEYWORDS.contains(norm)) {
            Clip match = null;
            // First pass: the normalized title must equal the normalized query exactly, and the
            // first match in list order wins.
            for (Object element : clips) {
                if (ObjectUtils.equal(TextNormalizer.normalize(((Clip) element).title), norm)) {
                    match = (Clip) element;
                    break;
                }
            }

            // Second pass: containment in either direction, so a title normalizing to "abc"
            // matches the query "ab" and the query "abcd". Blank titles are skipped, because an
            // empty string would be contained in every query.
            if (match == null) {
                for (Object element : clips) {
                    String vt = TextNormalizer.normalize(((Clip) element).title);
                    if (vt.length() > 0 && (StringChecks.contains(vt, norm) || StringChecks.contains(norm, vt))) {
                        match = (Clip) element;
                        break;
                    }
                }
            }

            if (match != null) {
                pick = match;
            } else {
                boolean farewell = false;
                for (Object keyword : TextNormalizer.FAREWELL_KEYWORDS) {
                    // A query that contains a farewell keyword picks the farewell clip.
                    if (StringChecks.contains(norm, (CharSequence) keyword)) {
                        farewell = true;
                        break;
                    }
                }

                // The farewell clip is the first clip whose slot is "leave"; if none exists the
                // default pick stays.
                if (farewell) {
                    Clip leave = null;
                    for (Object element : clips) {
                        if (((Clip) element).slot.equals("leave")) {
                            leave = (Clip) element;
                            break;
                        }
                    }

                    if (leave != null) {
                        pick = leave;
                    }
                }
            }
        }

        // Reached only when the store has no clips at all; reportSkip logs the message and shows
        // an error state if nothing is playing.
        if (pick == null) {
            service.reportSkip(store, "Chưa có clip để phát");
            return;
        }

        // The playlist is every clip sharing the pick's slot, in store order, so skipping moves
        // within that slot.
        ArrayList sameSlot = new ArrayList();
        for (Object element : clips) {
            if (((Clip) element).slot.equals(pick.slot)) {
                sameSlot.add(element);
            }
        }

        service.play(store, sameSlot, pick, reason);
    }

    /** Chuyển clip tiếp theo / trước; lùi khi đã phát quá 3 giây thì phát lại clip hiện tại. */
    public static final void skipClip(int direction, CarMediaService service) {
        if (service.clips.isEmpty()) {
            return;
        }

        // Position in milliseconds; it is 0 when the player is missing or not prepared.
        int pos = service.currentPosition();
        int target;
        // Going back more than 3000 ms into a clip restarts that clip. Otherwise the index moves
        // and is clamped: with 5 clips at index 4, direction +1 gives clamp(5, 0, 4) = 4, which
        // replays the last clip.
        if (direction < 0 && pos > 3000) {
            target = service.currentIndex;
        } else {
            target = RangeUtils.clamp(service.currentIndex + direction, 0, service.clips.size() - 1);
        }

        ClipStore store = new ClipStore(service);
        List playlist = service.clips;
        service.play(store, playlist, (Clip) playlist.get(target), direction > 0 ? "clip sau" : "clip trước");
    }

    @Override
    public final BrowserRoot onGetRoot(String clientPackage, Bundle rootHints) {
        // Requests carrying the recent-media hint get no root, so no recent-playback entry is
        // offered.
        if (rootHints != null && rootHints.getBoolean("android.service.media.extra.RECENT")) {
            return null;
        }

        // HashSet.add returns true only for a package not seen before, so each client is logged
        // once per service instance.
        if (this.seenClients.add(clientPackage)) {
            String s = "Màn xe mở App (" + clientPackage + ")";
            GreetingUtils.instance.log(this, "info", s);
        }

        Bundle extras = new Bundle();
        // A value of 1 for both hints asks for list-style rendering of folders and playable items.
        extras.putInt("android.media.browse.CONTENT_STYLE_BROWSABLE_HINT", 1);
        extras.putInt("android.media.browse.CONTENT_STYLE_PLAYABLE_HINT", 1);
        return new BrowserRoot(extras);
    }

    @Override
    public final void onLoadChildren(String parentId, ResultSender result) {
        ClipStore store = new ClipStore(this);
        // The idle playback state is refreshed before listing, so a blocker shows as an error on
        // the car screen too.
        this.publishClipState(store);
        String blocker = GreetingUtils.clipStatus(store);
        Collection children = EmptyList.INSTANCE;
        Collection clips;
        // While the store reports a blocker, the listing works on an empty clip collection, so the
        // root has no folders.
        if (blocker == null) {
            clips = GreetingUtils.existingClips(store);
        } else {
            clips = children;
        }

        LookTheme theme = new LookTheme(this);

        // "root" yields one browsable folder per slot in bootModes order. Slots without clips are
        // left out, and the subtitle holds the clip count, for example "3 clip".
        if (parentId.equals("root")) {
            ArrayList slotItems = new ArrayList();
            children = slotItems;

            for (String slot : (Iterable<String>) ClipStore.bootModes) {
                int count = 0;
                for (Object element : clips) {
                    // The counter is checked for overflow on each increment; a negative count
                    // would mean it wrapped past Integer.MAX_VALUE.
                    if (((Clip) element).slot.equals(slot) && ++count < 0) {
                        throw new ArithmeticException("Count overflow has happened.");
                    }
                }

                MediaBrowserCompat$MediaItem item;
                if (count == 0) {
                    item = null;
                } else {
                    // Cannot come out empty here because count is positive; the first clip of the
                    // slot supplies the folder label.
                    Clip representative = null;
                    for (Object element : clips) {
                        if (((Clip) element).slot.equals(slot)) {
                            representative = (Clip) element;
                            break;
                        }
                    }

                    if (representative == null) {
                        throw new NoSuchElementException("Collection contains no element matching the predicate.");
                    }

                    String label = representative.slotLabel();
                    String mediaId = IntParser.concat("slot:", slot);
                    String subtitle = count + " clip";
                    MediaDescriptionCompat mediaDescription = new MediaDescriptionCompat(mediaId, label, subtitle, null, null, null, null, null);
                    // Flag 1 marks the item as browsable, so the car opens it as a folder.
                    item = new MediaBrowserCompat$MediaItem(mediaDescription, 1);
                }

                if (item != null) {
                    slotItems.add(item);
                }
            }
        } else if (parentId.startsWith("slot:")) {
            ArrayList slotClips = new ArrayList();

            for (Object element : clips) {
                if (((Clip) element).slot.equals(IntParser.removePrefix(parentId, "slot:"))) {
                    slotClips.add(element);
                }
            }

            ArrayList clipItems = new ArrayList(CollectionUtils.sizeOf(slotClips));

            for (Object element : slotClips) {
                Clip clip = (Clip) element;
                String mediaId = IntParser.concat("clip:", clip.id);
                String title = clip.title;
                String subtitle = clip.formatDuration();
                Uri artUri = ArtRenderer.artUri(this, theme, clip.id);
                MediaDescriptionCompat mediaDescription = new MediaDescriptionCompat(mediaId, title, subtitle, null, null, artUri, null, null);
                // Flag 2 marks the item as playable.
                clipItems.add(new MediaBrowserCompat$MediaItem(mediaDescription, 2));
            }

            children = clipItems;
        }

        // The result list is always a fresh ArrayList copy of children.
        result.sendResult(new ArrayList(children));
    }

    public final void reportSkip(ClipStore store, String reason) {
        String message = "Android Auto không phát: ".concat(reason);
        // The message is always logged; the session state is changed only while no player exists,
        // so an active clip's state is not replaced.
        GreetingUtils.instance.log(this, "skip", message);
        if (this.mediaPlayer != null) {
            return;
        }

        MediaSessionCompat session = this.session;
        if (session == null) {
            ObjectUtils.failUninitialized("session");
            throw null;
        }

        ArrayList customActions = new ArrayList();
        long now = SystemClock.elapsedRealtime();
        String msg = GreetingUtils.buildMessage(this, store, reason);
        // State 7 is the error state, with position 0, no active item (-1) and the message built
        // from the store and the reason as the error text.
        session.setPlaybackState(new PlaybackStateCompat(7, 0L, 0L, 0.0F, 3847L, 1, msg, now, customActions, -1L, null));
    }

    public final MediaMetadataCompat buildMetadata(Clip clip, long durationMs) {
        // The subtitle is built from the slot label and the theme label. Null or blank parts are
        // dropped, and the rest are joined with " · ", so a label "A" with a blank theme label
        // gives just "A".
        String[] parts = new String[2];
        LookTheme theme = new LookTheme(this);
        parts[0] = clip.slotLabel();
        String title = clip.title;
        int id = clip.id;
        parts[1] = theme.label();
        Iterable nonNullParts = CollectionUtils.listOfNotNull(parts);
        ArrayList visibleParts = new ArrayList();
        for (Object part : nonNullParts) {
            if (!IntParser.isBlank((String) part)) {
                visibleParts.add(part);
            }
        }

        String subtitle = CollectionUtils.join(visibleParts, " · ", null, null, null, 62);
        String artUri = ArtRenderer.artUri(this, theme, id).toString();
        // The album art is rendered as a 320-pixel RGB_565 bitmap; the URI form of the same art
        // goes into the URI fields.
        Bitmap art = ArtRenderer.renderBitmap(theme, id, 320, Bitmap.Config.RGB_565);
        MediaMetadataCompat$Builder builder = new MediaMetadataCompat$Builder();
        builder.putString("android.media.metadata.MEDIA_ID", "clip:" + id);
        builder.putString("android.media.metadata.TITLE", title);
        builder.putString("android.media.metadata.DISPLAY_TITLE", title);
        builder.putString("android.media.metadata.ARTIST", subtitle);
        builder.putString("android.media.metadata.DISPLAY_SUBTITLE", subtitle);
        KeyTypes keyTypes = MediaMetadataCompat.METADATA_KEYS_TYPE;
        // The metadata key type table must map DURATION to 0, the long type; otherwise an error is
        // logged and null is returned, and the caller then sets null metadata.
        if (keyTypes.containsKey("android.media.metadata.DURATION")
                && ((Integer) keyTypes.get("android.media.metadata.DURATION")).intValue() != 0) {
            Logger.error("The android.media.metadata.DURATION key cannot be used to put a long");
            return null;
        }

        Bundle bundle = builder.bundle;
        // The duration is written straight into the builder's bundle after the type check.
        bundle.putLong("android.media.metadata.DURATION", durationMs);
        builder.putString("android.media.metadata.ALBUM_ART_URI", artUri);
        builder.putString("android.media.metadata.DISPLAY_ICON_URI", artUri);
        // ALBUM_ART must be registered as type 2, the bitmap type, for the bitmap to be stored;
        // otherwise null is returned.
        if (keyTypes.containsKey("android.media.metadata.ALBUM_ART")
                && ((Integer) keyTypes.get("android.media.metadata.ALBUM_ART")).intValue() != 2) {
            Logger.error("The android.media.metadata.ALBUM_ART key cannot be used to put a Bitmap");
            return null;
        }

        bundle.putParcelable("android.media.metadata.ALBUM_ART", art);
        return new MediaMetadataCompat(bundle);
    }

    /** Tạm dừng phát, giữ audio focus. */
    public final void stopPlayback(boolean pausedByUser) {
        MediaPlayer player = this.mediaPlayer;
        // Without a player there is nothing to pause, and the session state is left unchanged.
        if (player == null) {
            return;
        }

        DelayedPlayerStop task = this.progressTask;
        if (task != null) {
            this.mainHandler.removeCallbacks(task);
        }

        this.progressTask = null;
        this.releaseAudioTrack();
        // Clearing this marks the pause as intentional; startPlayback and play set it again.
        this.playOnFocus = false;
        // pause is only attempted once the player is prepared, and any failure is ignored, so the
        // state still moves to paused (2).
        if (this.prepared) {
            try {
                if (player.isPlaying()) {
                    player.pause();
                }

            } catch (Throwable e) {
            }
        }

        this.pausedByUser = pausedByUser;
        this.updatePlaybackState(2);
    }

    public final int currentPosition() {
        // Before preparation the position is reported as 0 instead of querying the player.
        if (!this.prepared) {
            return 0;
        } else {
            Object position;
            try {
                MediaPlayer player = this.mediaPlayer;
                position = Result.constructor_impl(player != null ? player.getCurrentPosition() : 0);
            } catch (Throwable e) {
                position = Result.constructor_impl(new Result.Failure(e));
            }

            Integer fallback = 0;
            // A missing player or a failed getCurrentPosition both give 0, so this method never
            // throws.
            return ((Number) (Result.isFailure_impl(position) ? fallback : position)).intValue();
        }
    }

    public final void releaseAudioTrack() {
        AudioTrack track = this.audioTrack;
        if (track != null) {
            try {
                // A failure in stop is ignored so that release still runs and the field is
                // cleared.
                track.stop();
            } catch (Throwable e) {
            }

            track.release();
        }

        this.audioTrack = null;
    }

    /** Xin audio focus để phát clip; trả true nếu được cấp. */
    public final boolean requestAudioFocus(AudioAttributes attributes) {
        if (Build.VERSION.SDK_INT >= 26) {
            AudioFocusRequest request = this.audioFocusRequest;
            // A stored request is reused as is, so the attributes argument only affects the first
            // request that is built.
            if (request == null) {
                request = PlatformCalls.focusGainBuilder()
                        .setAudioAttributes(attributes)
                        .setOnAudioFocusChangeListener(this.focusListener, this.mainHandler)
                        .build();
            }

            boolean granted = ((AudioManager) this.audioManagerHolder.get()).requestAudioFocus(request) == 1;
            // The request is stored only on success; after a denial the field is null and the next
            // call builds a new request.
            this.audioFocusRequest = granted ? request : null;
            return granted;
        } else {
            // The legacy path asks for transient focus (2) on the music stream (3); a result of 1
            // means granted. Nothing is stored, so abandonAudioFocus relies on the listener.
            return ((AudioManager) this.audioManagerHolder.get()).requestAudioFocus(this.focusListener, 3, 2) == 1;
        }
    }

    /** Bắt đầu/tiếp tục phát; chưa prepare xong thì chỉ báo trạng thái đang tải. */
    public final void startPlayback(MediaPlayer player) {
        // Focus is requested only when no API 26+ request is held; on older APIs the field is
        // always null, so every call requests again.
        if (this.audioFocusRequest == null && !this.requestAudioFocus(MEDIA_ATTRIBUTES)) {
            return;
        }

        this.pausedByUser = false;
        this.playOnFocus = true;
        // An unprepared player is left alone; the state becomes buffering (6) and the flags are
        // already set.
        if (!this.prepared) {
            this.updatePlaybackState(6);
            return;
        }

        try {
            // A failed start is ignored, and the playing state (3) is still published.
            player.start();
        } catch (Throwable e) {
        }

        this.updatePlaybackState(3);
    }

    public final void updatePlaybackState(int state) {
        long position = this.currentPosition();
        // Speed is 1 only for the playing state (3), so the position appears to advance only while
        // playing.
        float speed = state == 3 ? 1.0F : 0.0F;
        long baseActions;
        // The two base masks differ by 16, the skip-to-previous bit, which is offered only when a
        // playlist exists.
        if (!this.clips.isEmpty()) {
            baseActions = 3863L;
        } else {
            baseActions = 3847L;
        }

        // Skip-to-next (0x20) is added only when a later clip exists: with 3 clips it is set at
        // index 1 but not at index 2. With no clips, 0 < -1 fails.
        long actions = this.currentIndex < this.clips.size() - 1 ? baseActions | 0x20L : baseActions;
        MediaSessionCompat session = this.session;
        if (session == null) {
            ObjectUtils.failUninitialized("session");
            throw null;
        }

        ArrayList customActions = new ArrayList();
        long now = SystemClock.elapsedRealtime();
        long activeItemId = this.currentIndex;
        // The current index is also reported as the active queue item id.
        session.setPlaybackState(new PlaybackStateCompat(state, position, 0L, speed, actions, 0, null, now, customActions, activeItemId, null));
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        MediaSessionCompat newSession = new MediaSessionCompat(this);
        MediaSessionCallback callback = this.sessionCallback;
        Handler handler = this.mainHandler;
        MediaSessionCompat$MediaSessionImpl impl = newSession.impl;
        // The callback runs on mainHandler, with a new Handler only as the fallback for a null
        // handler.
        if (callback == null) {
            impl.setCallback(null, null);
        } else {
            impl.setCallback(callback, handler == null ? new Handler() : handler);
        }

        // The session activity opens MainActivity in a new task (268435456 is
        // FLAG_ACTIVITY_NEW_TASK) through an immutable PendingIntent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, 1,
                new Intent(this, MainActivity.class).addFlags(268435456), PendingIntent.FLAG_IMMUTABLE);
        newSession.impl.frameworkSession.setSessionActivity(contentIntent);
        // The session field is set before the token check, so later methods find it even when the
        // token branch fails.
        this.session = newSession;
        MediaSessionCompat$Token token = newSession.impl.token;
        if (token != null) {
            // The token can be set only once. Only this first-time path posts the TokenSetter,
            // assigns instance and publishes the idle state.
            if (this.sessionToken == null) {
                this.sessionToken = token;
                ServiceDelegate delegate = this.delegate;
                ((BrowserServiceBase) delegate.service).handler.post(new TokenSetter(0, delegate, token));
                instance = this;
                this.publishClipState(new ClipStore(this));
                return;
            }
            // A token that is already set only produces a warning, and instance is not assigned on
            // this path.
            Logger.warn("The session token has already been set");
            return;
        }
        Logger.error("Session token may not be null");
    }

    @Override
    public final void onDestroy() {
        // The player is released and focus is given up, with no stop reason logged.
        this.releasePlayer(null, false);
        MediaSessionCompat session = this.session;
        if (session == null) {
            ObjectUtils.failUninitialized("session");
            throw null;
        }

        MediaSessionCompat$MediaSessionImpl impl = session.impl;
        MediaSession frameworkSession = impl.frameworkSession;
        // Extra controller callbacks are killed before the framework session is detached.
        impl.extraControllerCallbacks.kill();
        // On API 27 only, pending messages on the framework session's mCallback handler are
        // removed through reflection; any failure is logged and teardown continues.
        if (Build.VERSION.SDK_INT == 27) {
            try {
                Field field = frameworkSession.getClass().getDeclaredField("mCallback");
                field.setAccessible(true);
                Handler oldHandler = (Handler) field.get(frameworkSession);
                if (oldHandler != null) {
                    oldHandler.removeCallbacksAndMessages(null);
                }
            } catch (Exception e) {
                Log.w("MediaSessionCompat", "Exception happened while accessing MediaSession.mCallback.", e);
            }
        }

        // Both the framework callback and the bridge callback are cleared before the session is
        // released.
        frameworkSession.setCallback(null);
        impl.bridge.callback.set(null);
        frameworkSession.release();
        // instance is cleared before super.onDestroy, so static callers see null from this point.
        instance = null;
        super.onDestroy();
    }

    /** Trạng thái khi không phát: báo lỗi kèm nút mở App nếu chưa có clip phát được. */
    public final void publishClipState(ClipStore store) {
        // While a player exists its own state stands, so this method does nothing.
        if (this.mediaPlayer != null) {
            return;
        }

        String blocker = GreetingUtils.clipStatus(store);
        // With no blocker the session shows the stopped state (1) and keeps the current playlist.
        if (blocker == null) {
            this.updatePlaybackState(1);
            return;
        }

        // A blocker empties the playlist and resets the index, so the next updatePlaybackState
        // offers no skip actions.
        this.clips = EmptyList.INSTANCE;
        this.currentIndex = 0;
        MediaSessionCompat session = this.session;
        if (session == null) {
            ObjectUtils.failUninitialized("session");
            throw null;
        }

        session.setMetadata(null);
        // The error code is 1 when the store has a config and 3 when it does not.
        int errorCode = store.hasConfig() ? 1 : 3;
        MediaSessionCompat current = this.session;
        if (current == null) {
            ObjectUtils.failUninitialized("session");
            throw null;
        }

        ArrayList customActions = new ArrayList();
        long now = SystemClock.elapsedRealtime();
        String msg = GreetingUtils.buildMessage(this, store, blocker);
        Bundle extras = new Bundle();
        // The extras give the error an "Mở App" resolution button that opens MainActivity through
        // the same kind of PendingIntent as the session activity.
        extras.putString("android.media.extras.ERROR_RESOLUTION_ACTION_LABEL", "Mở App");
        PendingIntent activity = PendingIntent.getActivity(this, 1,
                new Intent(this, MainActivity.class).addFlags(268435456), PendingIntent.FLAG_IMMUTABLE);
        extras.putParcelable("android.media.extras.ERROR_RESOLUTION_ACTION_INTENT", activity);
        current.setPlaybackState(new PlaybackStateCompat(7, 0L, 0L, 0.0F, 3847L, errorCode, msg, now, customActions, -1L, extras));
    }

    public final void play(ClipStore store, List playlist, Clip clip, String reason) {
        GreetingUtils appLog = GreetingUtils.instance;
        String blocker = GreetingUtils.clipStatus(store);
        // A store blocker is reported before any player or focus change.
        if (blocker != null) {
            this.reportSkip(store, blocker);
            return;
        }

        // keepFocus is true, so focus held for the previous clip carries over to this one.
        this.releasePlayer(null, true);
        this.clips = playlist;
        int idx = -1;
        int position = 0;

        // The clip is located by id; if it is not in the playlist the index falls back to 0.
        for (Object element : playlist) {
            if (((Clip) element).id == clip.id) {
                idx = position;
                break;
            }
            position++;
        }

        this.currentIndex = idx < 0 ? 0 : idx;
        GreetSettings settings = store.settings();
        AudioAttributes attributes = MEDIA_ATTRIBUTES;
        // On denial mediaPlayer is already null, so reportSkip publishes the error state.
        if (!this.requestAudioFocus(attributes)) {
            this.reportSkip(store, "Xe đang bận âm thanh khác (cuộc gọi?)");
            return;
        }

        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(attributes);
            // Wake mode 1 is a partial wake lock, which keeps the CPU running during playback.
            player.setWakeMode(this, 1);
            player.setDataSource(store.clipFile(clip.id).getPath());
            player.setOnCompletionListener(new PlaybackCompletionListener(this, player, 0));
            player.setOnErrorListener(new ClipErrorListener(this, clip));
            player.setOnPreparedListener(new PlaybackPreparedListener(this, player, settings));
            // The fields are set before prepareAsync, so currentPosition returns 0 and
            // stopPlayback skips pause until prepared becomes true.
            this.mediaPlayer = player;
            this.prepared = false;
            this.playOnFocus = true;
            this.pausedByUser = false;
            MediaSessionCompat session = this.session;
            if (session == null) {
                ObjectUtils.failUninitialized("session");
                throw null;
            }

            // The session is marked active before metadata and state are published.
            session.impl.frameworkSession.setActive(true);
            Iterator listeners = session.activeListeners.iterator();
            if (!listeners.hasNext()) {
                MediaSessionCompat current = this.session;
                if (current == null) {
                    ObjectUtils.failUninitialized("session");
                    throw null;
                }

                // The metadata uses the stored clip duration; if buildMetadata returns null, the
                // session gets null metadata.
                current.setMetadata(this.buildMetadata(clip, clip.durationMs));
                // The noisy-audio receiver is registered only when none is held; releasePlayer
                // unregisters it.
                if (this.noisyReceiver == null) {
                    NoisyReceiver receiver = new NoisyReceiver(3, this);
                    this.registerReceiver(receiver, new IntentFilter("android.media.AUDIO_BECOMING_NOISY"));
                    this.noisyReceiver = receiver;
                }

                int preRoll = settings.preRollMs;
                // The pre-roll is shown in seconds: 1500 ms gives " · đệm 1.5s", and 0 adds
                // nothing.
                String preRollNote = preRoll > 0 ? " · đệm " + preRoll / 1000.0 + "s" : "";
                appLog.log(this, "play", "Phát \"" + clip.title + "\" (Android Auto, " + reason + ")" + preRollNote);
                // The buffering state (6) is published before prepareAsync.
                this.updatePlaybackState(6);
                player.prepareAsync();
                return;
            } else if (listeners.next() != null) {
                throw new ClassCastException();
            } else {
                throw null;
            }
        } catch (Exception ex) {
            appLog.log(
                    this,
                    "error",
                    "Android Auto: không phát được \"" + clip.title + "\": " + ex.getMessage());
            // A player that failed before it was stored in the field is released here. A failed
            // setup gives up focus too. mediaPlayer is null afterwards, so reportSkip publishes the
            // error state instead of only logging.
            if (player != null && player != this.mediaPlayer) {
                player.release();
            }
            // releasePlayer also abandons focus here (keepFocus is false).
            this.releasePlayer(null, false);
            this.reportSkip(store, "Không phát được clip, thử Tải lại trên điện thoại");
        }
    }

    public final void releasePlayer(String stopReason, boolean keepFocus) {
        // The order matters: the progress task is cancelled and the audio track released before
        // the player, so nothing touches a released player.
        DelayedPlayerStop task = this.progressTask;
        if (task != null) {
            this.mainHandler.removeCallbacks(task);
        }

        this.progressTask = null;
        this.releaseAudioTrack();
        MediaPlayer old = this.mediaPlayer;
        // The field is cleared before stop and release, so callers that check mediaPlayer already
        // see no player.
        this.mediaPlayer = null;
        if (old != null) {
            try {
                // stop is called only on a prepared, playing player, and failures are ignored so
                // release always runs.
                if (this.prepared && old.isPlaying()) {
                    old.stop();
                }

            } catch (Throwable e) {
            }

            old.release();
            // A stop reason is logged only when a player actually existed.
            if (stopReason != null) {
                String message = "Dừng (Android Auto): ".concat(stopReason);
                GreetingUtils.instance.log(this, "play", message);
            }
        }

        NoisyReceiver receiver = this.noisyReceiver;
        if (receiver != null) {
            // Unregister failures are ignored, and the field is always cleared.
            try {
                this.unregisterReceiver(receiver);
            } catch (Throwable e) {
            }
        }

        this.noisyReceiver = null;
        // With keepFocus false, the API 26+ request is abandoned and cleared; older APIs abandon
        // by listener.
        if (!keepFocus) {
            if (Build.VERSION.SDK_INT >= 26) {
                AudioFocusRequest request = this.audioFocusRequest;
                if (request != null) {
                    FocusRequests.abandon((AudioManager) this.audioManagerHolder.get(), request);
                }

                this.audioFocusRequest = null;
            } else {
                ((AudioManager) this.audioManagerHolder.get()).abandonAudioFocus(this.focusListener);
            }
        }

        // The stopped state (1) is published only when a player was released, so a call with no
        // player leaves an existing error state in place.
        if (old != null) {
            this.updatePlaybackState(1);
        }
    }
}
