/*
 * A foreground service that turns system events, shortcut intents and wake-ups into greeting clips
 * played through MediaPlayer. onStartCommand shows the ongoing notification, handles the GREET,
 * STOP and PLAY actions, re-registers the session receiver when its action set changes, and shows
 * or removes the bubble. greet() applies the settings and the repeat guard, records the pick in
 * the "greeting" preferences and posts a DelayedTask. playClip() sets up audio focus, volume and
 * the player, and stopPlayback() undoes all of that. The fields pendingGreet, player, playingClip,
 * savedVolume, focusRequest and audioTrack are shared by these methods, and every posted task runs
 * on the main-looper handler.
 */
package com.renralio.car;

import app.bubble.AudioFocusDispatcher;
import app.bubble.BubbleDragListener;
import app.bubble.BubbleManager;
import app.bubble.Clip;
import app.bubble.GreetClipErrorListener;
import app.bubble.ClipStore;
import app.bubble.GreetReceiver;
import app.bubble.GreetSettings;
import app.bubble.GreetingUtils;
import app.bubble.LazyValueProvider;
import app.bubble.LookTheme;
import app.bubble.PlaybackCompletionListener;
import app.bubble.PlayButtonView;

import pipeline.DelayedTask;
import pipeline.FocusRequests;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.PixelFormat;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import wake.WakeCheckTask;

import audio.DeviceCallback;

import retry.RetryTask;

import compat.PlatformCalls;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Map;

import lazy.SafeLazy;
import tuples.KeyValue;

import collections.CollectionUtils;
import collections.EmptyList;
import collections.Maps;
import collections.Sets;

/**
 * Service nền chạy suốt. Nó lo:
 *   - foreground notification
 *   - lắng nghe các sự kiện hệ thống (receiver đăng ký lúc chạy)
 *   - đếm trễ rồi phát clip
 *   - kiểm tra sau khi máy ngủ dậy
 *   - phát clip, dừng phát
 */
public final class GreetingService extends Service {

    /**
     * Bound to the main looper, so the wake check, delayed greets, pre-roll tasks and retries all
     * run on the main thread and touch the fields without locking.
     */
    public final Handler handler = new Handler(Looper.getMainLooper());

    // Phát âm
    public MediaPlayer player;
    /**
     * Non-null while a greeting is posted but not yet started; greet() and the idle checks treat
     * this as busy.
     */
    public DelayedTask pendingGreet;
    /**
     * Task posted after the pre-roll silence; kept so stopPlayback can cancel it before it fires.
     */
    public DelayedTask pendingStop;
    /**
     * Id of the clip now playing; playClip compares it so a second tap on the same clip stops it.
     */
    public Integer playingClip;
    public AudioTrack audioTrack;
    /**
     * Stream volume read before playClip changed it; null means there is nothing to restore.
     */
    public Integer savedVolume;
    public AudioFocusRequest focusRequest;

    // Đếm trồi sụt thời gian để phát hiện ngủ dậy
    public long wakeBaseline = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();

    /**
     * Receiver for the session actions from onStartCommand; replaced only when the action set
     * changes.
     */
    public GreetReceiver sessionReceiver;
    public GreetReceiver usbReceiver;
    public BubbleManager bubble;
    /**
     * The action set the session receiver was last registered for, compared with equals() to skip
     * identical re-registration.
     */
    public Object lastActions = EmptyList.INSTANCE;

    public Long lastCheck;
    public String lastReason;
    public boolean savedFlag;

    /**
     * Logs under the "skip" tag as "Không chào (reason): why", so every refused greeting has the
     * trigger and the cause on one line.
     */
    public static final void logSkip(GreetingService service, String reason, String why) {
        String message = "Không chào (" + reason + "): " + why;
        GreetingUtils.instance.log(service, "skip", message);
    }

    // ---- Kiểm tra ngủ dậy ----

    public final WakeCheckTask wakeChecker = new WakeCheckTask(4, this);

    /**
     * elapsedRealtime minus uptimeMillis is the total deep-sleep time since boot, so its growth
     * since the previous call is how long the device slept in between.
     */
    public final void checkWakeAfterSleep(ClipStore clips) {
        long now = SystemClock.elapsedRealtime() - SystemClock.uptimeMillis();
        long gap = now - wakeBaseline;
        // The baseline is updated before any early return, so each call measures only the sleep
        // since the previous call.
        wakeBaseline = now;
        if (gap < 60_000) return;               // ngủ chưa tới 1 phút → bỏ qua

        if (clips == null) clips = new ClipStore(this);
        // Whole minutes, truncated: a gap of 150000 ms logs as 2.
        long sleptMin = gap / 60_000;
        GreetingUtils.instance.log(this, "wake", "Máy vừa thức dậy sau khi ngủ " + sleptMin + " phút");
        GreetSettings settings = clips.settings();
        // Only car mode with auto-greet on turns a wake into a greeting; otherwise the wake is
        // only logged.
        if (!settings.isCarMode() || !settings.autoGreet) return;
        // Ngủ đủ lâu → chào như một lần lên xe mới
        long need = Math.max(1, settings.repeatGuardMin) * 60_000L;
        // The threshold is repeatGuardMin minutes with a floor of 1: with repeatGuardMin 0 a 90 s
        // sleep greets, and with repeatGuardMin 10 it must last 10 minutes.
        if (gap >= need) {
            greet(clips, "thức dậy sau " + sleptMin + " phút", false);
        }
    }

    // ---- Điều khiển phát âm ----

    public final void stopIfIdle(ClipStore clips) {
        // Stops the service only when GreetingUtils.isReady is false and nothing is playing or
        // waiting to play.
        if (!GreetingUtils.isReady(this, clips) && player == null && pendingGreet == null) {
            stopSelf();
        }
    }

    /**
     * Cast from the lazily created holder, so the first call builds the value and later calls
     * reuse it.
     */
    public final AudioManager audioManager() {
        return (AudioManager) audioManagerHolder.get();
    }

    public final SafeLazy audioManagerHolder = new SafeLazy(
            new LazyValueProvider(1, this));

    /**
     * force skips the auto-greet check, the repeat guard and the delay, but not the busy,
     * sync-error or no-clip checks.
     */
    public final void greet(ClipStore clips, String reason, boolean force) {
        GreetSettings settings = clips.settings();
        if (!force && !settings.autoGreet) {
            logSkip(this, reason, "đã tắt tự chào");
            return;
        }
        // A greeting already posted or a clip already playing blocks a new one, whatever force is.
        if (pendingGreet != null || player != null) {
            logSkip(this, reason, "đang chào / đang phát");
            return;
        }
        int delay = 0;
        if (!force) {
            // Chặn chào lặp lại trong cùng một lần khởi động máy
            int guardMin = settings.repeatGuardMin;
            SharedPreferences prefs = getSharedPreferences("greeting", 0);
            // The defaults -2 and -1 differ, so a missing record never matches an unknown boot
            // count and the guard does not apply.
            int lastBoot = prefs.getInt("last_greet_boot", -2);
            Long sinceSec = null;
            if (lastBoot == Settings.Global.getInt(getContentResolver(), "boot_count", -1)) {
                // The huge negative default makes elapsed huge when no time is stored, so it fails
                // the window test below.
                long elapsed = SystemClock.elapsedRealtime()
                        - prefs.getLong("last_greet_elapsed", -4611686018427387904L);
                // The window is the longer of 20 s and repeatGuardMin minutes: guardMin 0 gives
                // 20000 ms, guardMin 5 gives 300000 ms; a negative elapsed is ignored.
                if (0L <= elapsed && elapsed < Math.max(20000L, guardMin * 60000L)) {
                    // Truncated to whole seconds, then scaled back to milliseconds for formatting,
                    // so 45700 ms shows as 45 s.
                    sinceSec = elapsed / 1000;
                }
            }
            if (sinceSec != null) {
                logSkip(this, reason,
                        "vừa chào cách đây ".concat(GreetingUtils.formatDuration(sinceSec * 1000)));
                return;
            }
        }
        String blocked = clips.syncErrorMessage();
        if (blocked != null) {
            logSkip(this, reason, blocked);
            return;
        }
        // The last picked clip id, or -1 if none, is handed to pickClip as null in that case.
        int lastClip = getSharedPreferences("greeting", 0).getInt("last_greet_clip", -1);
        Clip clip = clips.pickClip(lastClip >= 0 ? Integer.valueOf(lastClip) : null);
        if (clip == null) {
            logSkip(this, reason, "chưa có clip Lên xe");
            return;
        }
        // Boot count, time and clip are stored before the delay starts, so a second trigger during
        // the delay or the guard window is already refused.
        getSharedPreferences("greeting", 0).edit()
                .putInt("last_greet_boot", Settings.Global.getInt(getContentResolver(), "boot_count", -1))
                .putLong("last_greet_elapsed", SystemClock.elapsedRealtime())
                .putInt("last_greet_clip", clip.id)
                .apply();
        if (!force) {
            delay = settings.delaySec;
        }
        GreetingUtils.instance.log(this, "trigger",
                reason + " → chào \"" + clip.title + "\" sau " + delay + "s");
        // Kept in pendingGreet so greet() and the idle checks see a greeting in progress until the
        // task runs.
        DelayedTask task = pendingGreet = new DelayedTask(this, clip, reason, 3);
        handler.postDelayed(task, delay * 1000L);
    }

    /**
     * retry makes a failed start post a RetryTask after 3 s; the PLAY shortcut passes false.
     */
    public final void playClip(ClipStore clips, int clipId, String reason, boolean retry) {
        Integer current = playingClip;
        if (current != null && current.intValue() == clipId) {
            stopPlayback("bấm lại để dừng");
            return;
        }
        String blocked = clips.syncErrorMessage();
        GreetingUtils utils = GreetingUtils.instance;
        // A sync error is shown as a long toast through the bubble's service when a bubble exists,
        // and always logged.
        if (blocked != null) {
            utils.log(this, "skip", "Không phát clip " + clipId + ": " + blocked);
            BubbleManager b = bubble;
            if (b != null) {
                Toast.makeText(b.service, blocked, Toast.LENGTH_LONG).show();
            }
            stopIfIdle(clips);
            return;
        }
        Clip clip = null;
        // Linear search of the loaded clip list by id; a clip must be in the list and have its
        // file on disk to be played.
        for (Object o : (List<?>) clips.clips.get()) {
            if (((Clip) o).id == clipId) {
                clip = (Clip) o;
                break;
            }
        }
        File file = clips.clipFile(clipId);
        if (clip == null || !file.exists()) {
            utils.log(this, "error", "Không có file clip " + clipId);
            stopIfIdle(clips);
            return;
        }
        String name = clip.title;
        // A null reason stops any earlier playback without a log line or an idle check, since the
        // service is about to play again.
        stopPlayback(null);
        GreetSettings settings = clips.settings();
        MediaPlayer mp = null;
        try {
            String kind = settings.audioKind;
            int volume = settings.volume;
            int padMs = settings.preRollMs;
            // "nav" maps to navigation guidance, "assistant" to the assistant usage on API 26 and
            // up, and anything else to media.
            AudioAttributes attributes = new AudioAttributes.Builder()
                    .setUsage(kind.equals("nav") ? AudioAttributes.USAGE_ASSISTANCE_NAVIGATION_GUIDANCE
                            : kind.equals("assistant") && Build.VERSION.SDK_INT >= 26
                            ? AudioAttributes.USAGE_ASSISTANT : AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                    .build();
            if (Build.VERSION.SDK_INT >= 26) {
                // Navigation asks for transient focus that lets other audio duck; every other kind
                // asks for plain transient focus.
                AudioFocusRequest request = focusRequest = FocusRequests.builder(kind.equals("nav")
                                ? AudioManager.AUDIOFOCUS_GAIN_TRANSIENT_MAY_DUCK
                                : AudioManager.AUDIOFOCUS_GAIN_TRANSIENT)
                        .setAudioAttributes(attributes)
                        .setOnAudioFocusChangeListener(focusListener, handler)
                        .build();
                PlatformCalls.requestAudioFocus(audioManager(), request);
            } else {
                // Before API 26 focus is requested on the music stream with the listener alone,
                // and no request object is kept.
                audioManager().requestAudioFocus(focusListener, AudioManager.STREAM_MUSIC,
                        AudioManager.AUDIOFOCUS_GAIN_TRANSIENT);
            }
            // Âm lượng theo phần trăm, nhớ mức cũ để trả lại khi dừng
            if (1 <= volume && volume < 101) {
                int max = audioManager().getStreamMaxVolume(AudioManager.STREAM_MUSIC);
                savedVolume = audioManager().getStreamVolume(AudioManager.STREAM_MUSIC);
                audioManager().setStreamVolume(AudioManager.STREAM_MUSIC, (max * volume + 50) / 100, 0);
            }
            mp = new MediaPlayer();
            mp.setAudioAttributes(attributes);
            mp.setWakeMode(this, PowerManager.PARTIAL_WAKE_LOCK);
            mp.setDataSource(file.getPath());
            // prepare() runs before player is set, so a failure here leaves player null and the
            // catch block releases mp itself.
            mp.prepare();
            mp.setOnCompletionListener(new PlaybackCompletionListener(this, mp, 1));
            mp.setOnErrorListener(new GreetClipErrorListener(this, clipId));
            player = mp;
            playingClip = clipId;
            BubbleManager b = bubble;
            if (b != null) {
                b.setAnimating(true);
            }
            // The "media" kind adds no label; with kind "nav" and preRollMs 1500 the extra text
            // reads "kiểu Chỉ đường, đệm 1.5s".
            String label = (String) ((Map<?, ?>) kindLabels).get(kind);
            String kindText;
            if (label != null && !kind.equals("media")) {
                kindText = "kiểu " + label;
            } else {
                kindText = null;
            }
            String[] parts = {kindText, padMs > 0 ? "đệm " + padMs / 1000.0 + "s" : null};
            ArrayList<String> list = new ArrayList<>();
            for (String part : parts) {
                if (part != null) {
                    list.add(part);
                }
            }
            String extra = CollectionUtils.join(list, ", ", null, null, null, 62);
            utils.log(this, "play",
                    "Phát \"" + name + "\" (" + reason + ")" + (extra.length() == 0 ? "" : " · " + extra));
            if (padMs > 0) {
                // Phát đệm trước, clip bắt đầu sau khoảng đệm
                audioTrack = GreetingUtils.playSilence(this, attributes, padMs);
                // Returns before setPlaybackSpeed; that path is left to the posted task, which
                // gets mp and settings.
                handler.postDelayed(pendingStop = new DelayedTask(this, mp, settings, 2), padMs);
                return;
            }
            GreetingUtils.setPlaybackSpeed(mp, settings.speed);
        } catch (Exception e) {
            utils.log(this, "error", "Không phát được \"" + name + "\": " + e.getMessage());
            // A player that failed before it became the field is released here.
            if (mp != null && mp != player) {
                mp.release();
            }
            // Undoes focus, volume and bubble animation that were already applied before the
            // failure.
            stopPlayback(null);
            if (retry) {
                handler.postDelayed(new RetryTask(this, clipId, reason, 2), 3000L);
            }
        }
    }

    /**
     * stop() can throw on a track in the wrong state; that is ignored so release() still runs and
     * the field is always cleared.
     */
    public final void releaseTrack() {
        AudioTrack track = audioTrack;
        if (track != null) {
            try {
                track.stop();
            } catch (Throwable ignored) {}
            track.release();
        }
        audioTrack = null;
    }

    /**
     * A non-null reason logs the stop and afterwards runs the idle check with freshly loaded
     * clips; null does neither.
     */
    public final void stopPlayback(String reason) {
        if (pendingStop != null) handler.removeCallbacks(pendingStop);
        pendingStop = null;
        releaseTrack();

        MediaPlayer p = player;
        // The field is cleared before release, so anything checking player meanwhile sees no
        // player.
        player = null;
        if (p != null) {
            try {
                if (p.isPlaying()) p.stop();
            } catch (Exception ignored) {}
            p.release();
            if (reason != null) GreetingUtils.instance.log(this, "play", "Dừng: ".concat(reason));
        }
        playingClip = null;
        Integer saved = savedVolume;
        // Restores the volume saved in playClip exactly once, then forgets it.
        if (saved != null) audioManager().setStreamVolume(AudioManager.STREAM_MUSIC, saved, 0);
        savedVolume = null;

        if (Build.VERSION.SDK_INT >= 26) {
            // On API 26 and up focus is abandoned only if a request was stored; before that the
            // listener is abandoned unconditionally.
            if (focusRequest != null) FocusRequests.abandon(audioManager(), focusRequest);
            focusRequest = null;
        } else {
            audioManager().abandonAudioFocus(focusListener);
        }
        if (bubble != null) bubble.setAnimating(false);
        if (reason != null) stopIfIdle(new ClipStore(this));
    }

    public final AudioFocusDispatcher focusListener = new AudioFocusDispatcher(1, this);

    public final DeviceCallback deviceCallback = new DeviceCallback(1, this);

    // ---- Vòng đời ----

    @Override public final IBinder onBind(Intent intent) { return null; }

    /**
     * Runs once per service instance: publishes the instance, creates the notification channel on
     * API 26 and up, schedules the first wake check after 15 s, and registers the audio device
     * callback and the USB-state receiver.
     */
    @Override public final void onCreate() {
        super.onCreate();
        instance = this;
        int sdk = Build.VERSION.SDK_INT;
        if (sdk >= 26) {
            NotificationChannel channel = PlatformCalls.notificationChannel();
            PlatformCalls.hideBadge(channel);
            NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            nm.createNotificationChannel(channel);
        }
        String log = "Service bật (lần khởi động máy #"
                + Settings.Global.getInt(getContentResolver(), "boot_count", -1) + ")";
        GreetingUtils.instance.log(this, "info", log);
        handler.postDelayed(wakeChecker, 15_000);

        audioManager().registerAudioDeviceCallback(deviceCallback, handler);

        // Theo dõi cắm / rút USB
        GreetReceiver usb = new GreetReceiver(this, 1);
        IntentFilter filter = new IntentFilter("android.hardware.usb.action.USB_STATE");
        // API 33 and up registers through PlatformCalls; older versions use the plain
        // registerReceiver call.
        if (sdk >= 33) PlatformCalls.registerSystemReceiver(this, usb, filter);
        else registerReceiver(usb, filter);
        usbReceiver = usb;
    }

    /**
     * Clears every pending handler task, including a posted greeting and the wake check, before
     * stopping playback and unregistering what onCreate and onStartCommand registered.
     */
    @Override public final void onDestroy() {
        GreetingUtils.instance.log(this, "info", "Service tắt");
        handler.removeCallbacksAndMessages(null);
        stopPlayback(null);
        if (bubble != null) bubble.removeBubble();
        if (sessionReceiver != null) unregisterReceiver(sessionReceiver);
        if (usbReceiver != null) unregisterReceiver(usbReceiver);
        audioManager().unregisterAudioDeviceCallback(deviceCallback);
        instance = null;
        super.onDestroy();
    }

    /**
     * Runs on every start: promotes the service to foreground first, then dispatches the action
     * and brings the receivers and the bubble in line with the current settings.
     */
    @Override public final int onStartCommand(Intent intent, int flags, int startId) {
        Intent tap = new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pi = PendingIntent.getActivity(this, 0, tap, PendingIntent.FLAG_IMMUTABLE);

        Notification.Builder b = Build.VERSION.SDK_INT >= 26
                ? PlatformCalls.notificationBuilder(this)
                : new Notification.Builder(this);
        Notification notification = b.setSmallIcon(R.drawable.ic_stat_greeting)
                .setContentTitle("Greeting Car")
                .setContentText("Đang chạy để tự chào khi lên xe")
                .setContentIntent(pi)
                .setOngoing(true)
                .build();
        // API 34 and up goes through PlatformCalls; older versions use startForeground with id 1.
        if (Build.VERSION.SDK_INT >= 34) {
            PlatformCalls.startMediaForeground(this, notification);
        } else {
            startForeground(1, notification);
        }

        ClipStore clips = new ClipStore(this);
        String action = intent != null ? intent.getAction() : null;
        // A null intent or action is the system restarting the sticky service, and is only logged.
        if (action == null) {
            GreetingUtils.instance.log(this, "info", "Service được hệ thống khởi động lại");
        } else switch (action) {
            case "com.renralio.car.GREET": {
                String name = intent.getStringExtra("reason");
                greet(clips, name != null ? name : "?",
                        intent.getBooleanExtra("force", false));
                break;
            }
            case "com.renralio.car.STOP": stopPlayback("bấm dừng"); break;
            // A missing clip_id arrives as -1, which matches no clip and is logged as a missing
            // file.
            case "com.renralio.car.PLAY":
                playClip(clips, intent.getIntExtra("clip_id", -1), "shortcut", false);
                break;
        }

        GreetSettings settings = clips.settings();
        Collection<?> actions;
        // The session actions are screen on, screen off, user present, ClipStore.accIntents and
        // the user's accActions, and only when a config exists with auto-greet and car mode on;
        // otherwise the set is empty.
        if (clips.hasConfig() && settings.autoGreet && settings.isCarMode()) {
            actions = Sets.plus(Sets.plus(
                    Sets.of(new String[]{Intent.ACTION_SCREEN_ON, Intent.ACTION_SCREEN_OFF, Intent.ACTION_USER_PRESENT}),
                    ClipStore.accIntents), (Iterable) settings.accActions);
        } else {
            actions = EmptyList.INSTANCE;
        }
        // Chỉ đăng ký lại receiver khi danh sách action đổi
        if (!actions.equals(lastActions)) {
            if (sessionReceiver != null) unregisterReceiver(sessionReceiver);
            sessionReceiver = null;
            lastActions = actions;
            // An empty set leaves the old receiver unregistered and registers none.
            if (!actions.isEmpty()) {
                GreetReceiver receiver = new GreetReceiver(this, 0);
                IntentFilter filter = new IntentFilter();
                for (Object a : actions) filter.addAction((String) a);
                // API 33 and up registers the receiver as exported through PlatformCalls.
                if (Build.VERSION.SDK_INT >= 33) PlatformCalls.registerExportedReceiver(this, receiver, filter);
                else registerReceiver(receiver, filter);
                sessionReceiver = receiver;
            }
        }

        // The bubble needs a config, the bubble setting and overlay permission; missing any of
        // them removes an existing bubble.
        if (clips.hasConfig() && settings.bubble && Settings.canDrawOverlays(this)) {
            BubbleManager b2 = bubble;
            if (b2 == null) {
                b2 = new BubbleManager(this);
                bubble = b2;
            }
            SharedPreferences prefs = b2.prefs;
            GreetingService owner;
            // The theme is rebuilt on every start so a changed look applies to an existing bubble
            // too.
            b2.theme = new LookTheme(owner = b2.service);
            View view = b2.bubbleView;
            // An existing view only loses its menu and is redrawn; a new view is built only when
            // none was added.
            if (view != null) {
                b2.removeMenu();
                view.invalidate();
            } else {
                PlayButtonView button = new PlayButtonView(b2, owner);
                DisplayMetrics dm = owner.getResources().getDisplayMetrics();
                int size = b2.bubbleFrameSize;
                WindowManager.LayoutParams params =
                        new WindowManager.LayoutParams(size, size, b2.windowType,
                                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE |
                                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
                                PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.TOP | Gravity.START;
                // Saved coordinates win; the default is the right edge minus the frame size and 8
                // dp, and y at two fifths of the height, 800 px on a 2000 px screen.
                params.x = prefs.getInt("bubble_x",
                        dm.widthPixels - b2.bubbleFrameSize - b2.dpToPx(8));
                params.y = prefs.getInt("bubble_y", dm.heightPixels * 2 / 5);
                b2.clampToScreen(params);
                button.setOnTouchListener(new BubbleDragListener(b2, params));
                // If addView throws, bubbleView stays null, so the next start tries again.
                try {
                    b2.windowManager.addView(button, params);
                    b2.bubbleView = button;
                    b2.bubbleParams = params;
                } catch (Exception e) {
                    GreetingUtils.instance.log(owner, "error",
                            "Không hiện được bubble: " + e.getMessage());
                }
            }
            BubbleManager b3 = bubble;
            // Syncs the bubble animation with whether a clip is playing now.
            if (b3 != null) b3.setAnimating(playingClip != null);
        } else {
            if (bubble != null) bubble.removeBubble();
            bubble = null;
        }

        // Same test as stopIfIdle, run after everything above so a greeting just posted keeps the
        // service alive.
        if (!GreetingUtils.isReady(this, clips) && player == null && pendingGreet == null) {
            stopSelf();
        }

        return START_STICKY;
    }

    /**
     * Set in onCreate and cleared in onDestroy; volatile so other threads reading it see the
     * latest value.
     */
    public static volatile GreetingService instance;

    /**
     * Labels for the audio kinds, used only for the play log in playClip.
     */
    public static final Object kindLabels = Maps.of(
            new KeyValue("media", "Nhạc"),
            new KeyValue("nav", "Chỉ đường"),
            new KeyValue("assistant", "Trợ lý giọng nói"));
}
