/*
 * Static helpers for the greeting feature: readiness checks, user-facing status text, starting
 * GreetingService, refreshing CarMediaService, filtering clips, silent audio padding, playback
 * speed and an event log. clipStatus feeds refresh, and its exact "Chưa có clip" text is what
 * buildMessage matches. triggerSync combines isReady with startServiceWithAction.
 * startServiceWithAction and playSilence report failures through log on the shared instance, the
 * one instance method, which is synchronized.
 */
package app.bubble;

import collections.CollectionUtils;
import compat.PlatformCalls;
import functions.ValueFunction;
import lambdas.CapturedLambda;
import ranges.RangeUtils;
import text.IntParser;
import util.FileUtils;

import android.content.Context;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.AudioFormat;
import android.media.AudioTrack;
import android.media.MediaPlayer;
import android.os.BaseBundle;
import android.os.Build;
import android.provider.Settings;
import android.util.Log;

import com.renralio.car.CarMediaService;
import com.renralio.car.GreetingService;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;


public final class GreetingUtils {

    /**
     * The shared object whose lock serializes every log call made through it.
     */
    public static final GreetingUtils instance = new GreetingUtils();

    /**
     * Returns false without config; otherwise true when auto greeting is on in car mode, or when
     * the bubble is on and the overlay permission is granted.
     */
    public static boolean isReady(Context context, ClipStore clipStore) {
        context.getClass();
        GreetSettings settings = clipStore.settings();
        if (!clipStore.hasConfig()) {
            return false;
        }
        if (settings.autoGreet && settings.isCarMode()) {
            return true;
        }
        return settings.bubble && Settings.canDrawOverlays(context);
    }

    public static final String buildMessage(CarMediaService carMediaService, ClipStore clipStore, String reason) {
        // Reasons are checked in order: missing config, no clips, a reason containing "hết hạn", a
        // reason starting with "Mã", then the reason unchanged.
        String place = carMediaService.getPackageManager().hasSystemFeature("android.hardware.type.automotive") ? "trong App" : "trên điện thoại";
        // The exact text "Chưa có clip" must match what clipStatus returns. place changes the
        // wording on automotive builds.
        return !clipStore.hasConfig() ? "Mở App Greeting Car " + place + " để kích hoạt" : reason.equals("Chưa có clip") ? "Chưa có clip. Nhờ support thêm clip rồi bấm Tải lại ".concat(place) : IntParser.contains("hết hạn", reason) ? reason.concat(". Liên hệ support để gia hạn") : reason.startsWith("Mã") ? reason.concat(". Liên hệ support") : reason;
    }

    /**
     * Truncates to whole seconds below one minute and to whole minutes above; e.g. 59,999 gives
     * "59 giây" and 125,000 gives "2 phút".
     */
    public static String formatDuration(long ms) {
        StringBuilder sb;
        String str;
        if (ms < 60000) {
            sb = new StringBuilder();
            sb.append(ms / 1000);
            str = " giây";
        } else {
            sb = new StringBuilder();
            sb.append(ms / 60000);
            str = " phút";
        }
        sb.append(str);
        return sb.toString();
    }

    /**
     * Returns an empty string when the intent has no extras; otherwise the keys are joined with ",
     * " inside braces.
     */
    public static String formatExtras(Intent intent) {
        BaseBundle extras = intent.getExtras();
        if (extras == null) {
            return "";
        }
        Set<String> keys = extras.keySet();
        keys.getClass();
        return CollectionUtils.join(keys, ", ", "{", "}", new CapturedLambda(3, extras), 24);
    }

    /**
     * Does nothing unless a CarMediaService is running. A player is released when clipStatus
     * reports any problem, then the root and each slot node are told their children changed before
     * the new clip state is published.
     */
    public static void refresh() {
        ClipStore clipStore;
        CarMediaService carMediaService = CarMediaService.instance;
        if (carMediaService != null) {
            clipStore = new ClipStore(carMediaService);
            if (carMediaService.mediaPlayer != null && clipStatus(clipStore) != null) {
                carMediaService.releasePlayer("mã không còn dùng được", false);
            }
            carMediaService.notifyChildrenChanged("root");
            Iterator it = ClipStore.bootModes.iterator();
            while (it.hasNext()) {
                carMediaService.notifyChildrenChanged("slot:" + ((String) it.next()));
            }
            carMediaService.publishClipState(clipStore);
        }
    }

    /**
     * Builds an explicit intent for GreetingService, lets configure adjust it, then starts the
     * service, as a foreground start on API 26 and up. Start failures are logged, not thrown.
     */
    public static void startServiceWithAction(Context context, String actionName, ValueFunction configure) {
        context.getClass();
        Intent action = new Intent(context, GreetingService.class).setAction(actionName);
        configure.apply(action);
        action.getClass();
        try {
            if (Build.VERSION.SDK_INT >= 26) {
                PlatformCalls.startForegroundService(context, action);
            } else {
                context.startService(action);
            }
        } catch (Exception e5) {
            GreetingUtils greetingUtils = instance;
            String str2 = "Không bật được service: " + e5.getClass().getSimpleName() + " " + e5.getMessage();
            greetingUtils.log(context, "error", str2);
        }
    }

    /**
     * Keeps, in list order, only the clips whose file exists on disk.
     */
    public static ArrayList existingClips(ClipStore clipStore) {
        List list = (List) clipStore.clips.get();
        ArrayList arrayList = new ArrayList();
        Iterator it = list.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (clipStore.clipFile(((Clip) next).id).exists()) {
                arrayList.add(next);
            }
        }
        return arrayList;
    }

    /**
     * A sync error message takes priority; otherwise "Chưa có clip" when no clip file exists, and
     * null when clips are ready.
     */
    public static String clipStatus(ClipStore clipStore) {
        String syncErrorMessage = clipStore.syncErrorMessage();
        return syncErrorMessage == null ? existingClips(clipStore).isEmpty() ? "Chưa có clip" : null : syncErrorMessage;
    }

    public static AudioTrack playSilence(Context context, AudioAttributes audioAttributes, int padMs) {
        audioAttributes.getClass();
        // padMs must stay below 48,695 so that padMs * 44100 fits in an int.
        int scaledMs = padMs * 44100;
        try {
            // Silent 16-bit stereo PCM at 44.1 kHz takes 4 bytes per frame; e.g. 500 ms gives
            // 22,050 frames and 88,200 bytes. In static mode (mode 0) the buffer must be written
            // before play.
            int byteCount = (scaledMs / 1000) * 4;
            AudioTrack audioTrack = new AudioTrack(audioAttributes, new AudioFormat.Builder().setSampleRate(44100).setEncoding(2).setChannelMask(12).build(), byteCount, 0, 0);
            byte[] bArr = new byte[byteCount];
            audioTrack.write(bArr, 0, bArr.length);
            audioTrack.play();
            return audioTrack;
        } catch (Exception e5) {
            GreetingUtils greetingUtils = instance;
            String str = "Không phát được đoạn đệm: " + e5.getMessage();
            greetingUtils.log(context, "error", str);
            return null;
        }
    }

    /**
     * Starts playback first, then changes speed only when it differs from 1, clamped to 0.5–2, so
     * 3.0 becomes 2.0; a failure setting params is ignored and playback goes on.
     */
    public static void setPlaybackSpeed(MediaPlayer mediaPlayer, float speed) {
        mediaPlayer.start();
        if (speed != 1.0f) {
            try {
                mediaPlayer.setPlaybackParams(mediaPlayer.getPlaybackParams().setSpeed(RangeUtils.clamp(speed, 0.5f, 2.0f)));
            } catch (Throwable th) {
            }
        }
    }

    /**
     * Syncs only when GreetingService is already running or the app is ready to greet.
     */
    public static void triggerSync(Context context) {
        context.getClass();
        if (GreetingService.instance != null || isReady(context, new ClipStore(context))) {
            startServiceWithAction(context, "com.renralio.car.SYNC", new ValueMapper(3));
        }
    }

    public synchronized void log(Context context, String kind, String message) {
        context.getClass();
        try {
            File file = new File(context.getFilesDir(), "greeting/events.log");
            File parentFile = file.getParentFile();
            if (parentFile != null) {
                parentFile.mkdirs();
            }
            // Above 262,144 bytes the file is cut, keeping at most the last 131,072 characters.
            if (file.length() > 262144) {
                // Keep only the last 128 KiB, starting at a line boundary.
                String v = FileUtils.readText(file);
                int length2 = v.length();
                String substring = v.substring(length2 - (131072 > length2 ? length2 : 131072));
                FileUtils.writeText(file, IntParser.substringAfter(substring, '\n'));
            }
            // Newlines and tabs become spaces so each event stays one line of three tab-separated
            // fields: time in milliseconds, kind and message.
            String line = message.replace('\n', ' ');
            line = line.replace('\t', ' ');
            FileUtils.appendText(file, System.currentTimeMillis() + "\t" + kind + "\t" + line + "\n");
        } catch (Exception unused) {
            // The event still reaches logcat below.
        }
        Log.i("Greeting", "[" + kind + "] " + message);
    }
}
