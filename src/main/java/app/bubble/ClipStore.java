/*
 * Gives access to greeting data kept in a greeting folder under the app's files directory. The
 * constructor reads config.json and settings.json once. It then hands them to two SettingsLoader
 * instances wrapped in SafeLazy, which yield the clip list and GreetSettings. pickClip combines
 * both: it filters the clips to playable boot clips and chooses one according to the bootPick
 * setting. syncErrorMessage reads the config's sync block to report activation state, and clipFile
 * maps a clip id to its audio file.
 */
package app.bubble;

import android.content.Context;
import android.support.v4.media.InstantKt;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import org.json.JSONObject;

import builders.TimeClipMap;
import checks.ObjectUtils;
import collections.CollectionUtils;
import util.FileUtils;
import lazy.SafeLazy;
import random.Randoms;

public final class ClipStore {
      public static final List accIntents = CollectionUtils.listOf(new String[]{"com.fyt.boot.ACCON", "com.cayboy.action.ACC_ON", "com.carboy.action.ACC_ON", "com.microntek.startApp", "com.glsx.boot.ACCON", "android.intent.action.ACC_ON"});
      public static final List bootIntents = CollectionUtils.listOf(new String[]{"android.intent.action.QUICKBOOT_POWERON", "com.htc.intent.action.QUICKBOOT_POWERON", "android.intent.action.ACTION_BOOT_IPO"});
      public static final List bootModes = CollectionUtils.listOf(new String[]{"boot", "leave", "any"});
      /**
       * Null when config.json is absent or fails to parse; hasConfig and syncErrorMessage both
       * test for that.
       */
      public final JSONObject configJson;
      public final Context context;
      public final File greetingDir;
      public final SafeLazy clips;
      public final SafeLazy settings;
      public final JSONObject settingsJson;

      public ClipStore(Context context) {
            context.getClass();
            this.context = context;
            this.greetingDir = new File(context.getFilesDir(), "greeting");
            // Both files are read here, so a ClipStore reflects them as they were when it was
            // built; GreetReceiver builds a new one for each broadcast.
            this.configJson = readJson("config.json");
            this.settingsJson = readJson("settings.json");
            this.clips = new SafeLazy(new SettingsLoader(this, 0));
            this.settings = new SafeLazy(new SettingsLoader(this, 1));
      }

      /**
       * Returns the first clip whose id equals num, or null when none matches; a null num never
       * matches, so it yields null, as does an empty list.
       */
      public static final Clip findClip(ArrayList arrayList, Integer num) {
            Object next;
            Iterator it = arrayList.iterator();
            while (true) {
                  if (!it.hasNext()) {
                        next = null;
                        break;
                  }
                  next = it.next();
                  Clip clip = (Clip) next;
                  if (num == null || clip.id != num.intValue()) {
                        continue;
                  }
                  break;
            }
            return (Clip) next;
      }

      /**
       * Returns a message explaining why sync is unusable, or null when it is usable. No sync
       * block gives the not-activated text and status revoked gives the revoked text. Any status
       * other than active or revoked gives the expired text.
       */
      public final String syncErrorMessage() {
            JSONObject jSONObject = this.configJson;
            JSONObject syncJson = jSONObject != null ? jSONObject.optJSONObject("sync") : null;
            if (syncJson == null) {
                  return "Chưa kích hoạt";
            }
            String status = syncJson.optString("status");
            if (ObjectUtils.equal(status, "active")) {
                  Long expiresAt = InstantKt.toElvisLong(syncJson.optString("expires_at"));
                  if (expiresAt != null) {
                        long jLongValue = expiresAt.longValue();
                        // high_water comes from the top level of config, not the sync block;
                        // taking the max with the clock keeps a clock set back from hiding expiry.
                        // Example: expires_at 1000, high_water 300000000 and now 500 compare
                        // 300000000 > 259201000, so the code counts as expired.
                        Long highWater = InstantKt.toElvisLong(jSONObject.optString("high_water"));
                        // Expired once three days have passed after the expiry time
                        return Math.max(highWater != null ? highWater.longValue() : 0L, System.currentTimeMillis()) > jLongValue + 259200000L ? "Mã đã hết hạn" : null;
                  }
                  // An active code whose expires_at does not yield a Long is treated as usable.
                  return null;
            }
            if (ObjectUtils.equal(status, "revoked")) {
                  return "Mã đã bị thu hồi";
            }
            return "Mã đã hết hạn";
      }

      /**
       * pickClip uses the existence of this greeting/clips/<id>.mp3 file to decide whether a clip
       * is playable.
       */
      public final File clipFile(int i) {
            return new File(this.greetingDir, "clips/" + i + ".mp3");
      }

      public final boolean hasConfig() {
            return this.configJson != null;
      }

      public final GreetSettings settings() {
            return (GreetSettings) this.settings.get();
      }

      /**
       * Candidates are clips in slot boot whose audio file exists, kept in the loader's sorted
       * order; returns null when there are none. Only random picking uses num.
       */
      public final Clip pickClip(Integer num) {
            List list = (List) this.clips.get();
            ArrayList arrayList = new ArrayList();
            for (Object obj : list) {
                  Clip clip = (Clip) obj;
                  if (clip.slot.equals("boot") && clipFile(clip.id).exists()) {
                        arrayList.add(obj);
                  }
            }
            if (arrayList.isEmpty()) {
                  return null;
            }
            GreetSettings greetSettings = settings();
            String str = greetSettings.bootPick;
            // random drops the clip with id num unless that leaves nothing: candidates [3, 7] with
            // num 3 can only give 7, while [3] with num 3 still gives 3.
            if (str.equals("random")) {
                  ArrayList arrayList2 = new ArrayList();
                  for (Object obj2 : arrayList) {
                        Clip clip2 = (Clip) obj2;
                        if (num == null || clip2.id != num.intValue()) {
                              arrayList2.add(obj2);
                        }
                  }
                  if (!arrayList2.isEmpty()) {
                        arrayList = arrayList2;
                  }
                  if (arrayList.isEmpty()) {
                        throw new NoSuchElementException("Collection is empty.");
                  }
                  return (Clip) arrayList.get(Randoms.DEFAULT.impl().nextInt(arrayList.size()));
            }
            if (str.equals("time")) {
                  TimeClipMap timeClipMap = greetSettings.timeClips;
                  Calendar calendar = Calendar.getInstance();
                  calendar.getClass();
                  // Field 11 is Calendar.HOUR_OF_DAY: hours 4–10 map to morning, 11–17 to
                  // afternoon, and 18–23 plus 0–3 to evening, so 2 a.m. looks up evening.
                  int hour = calendar.get(11);
                  Clip clipFindClip = findClip(arrayList, (Integer) timeClipMap.get(4 <= hour && hour < 11 ? "morning" : 11 <= hour && hour < 18 ? "afternoon" : "evening"));
                  // An unmapped daypart, or a mapped clip that is not a candidate, falls back to
                  // the first candidate.
                  if (clipFindClip == null) {
                        if (arrayList.isEmpty()) {
                              throw new NoSuchElementException("List is empty.");
                        }
                        return (Clip) arrayList.get(0);
                  }
                  return clipFindClip;
            }
            // Any other bootPick, including the default fixed, plays fixedClip; a null or
            // unplayable fixedClip falls back to the first candidate.
            Clip clipFindClip2 = findClip(arrayList, greetSettings.fixedClip);
            if (clipFindClip2 == null) {
                  if (arrayList.isEmpty()) {
                        throw new NoSuchElementException("List is empty.");
                  }
                  return (Clip) arrayList.get(0);
            }
            return clipFindClip2;
      }

      /**
       * A missing file and a logged read or parse failure both return null, so callers cannot tell
       * them apart.
       */
      public final JSONObject readJson(String str) {
            try {
                  File file = new File(this.greetingDir, str);
                  if (!file.exists()) {
                        file = null;
                  }
                  if (file != null) {
                        return new JSONObject(FileUtils.readText(file));
                  }
                  return null;
            } catch (Exception e) {
                  GreetingUtils.instance.log(this.context, "error", "Không đọc được " + str + ": " + e.getMessage());
                  return null;
            }
      }
}
