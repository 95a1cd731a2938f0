/*
 * Turns the JSON that ClipStore read into typed values, with kind choosing the result. Kind 0
 * turns the sync block's clips array into a sorted list of Clip. Any other kind turns
 * settings.json into GreetSettings, filling defaults for absent keys. ClipStore wraps one loader
 * of each kind in SafeLazy and reaches load through it. Missing source objects count as empty,
 * while a malformed entry raises JSONException, which is rethrown unchanged and unchecked.
 */
package app.bubble;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;


import org.json.JSONArray;
import org.json.JSONObject;

import builders.TimeClipMap;
import collections.CollectionUtils;
import collections.EmptyList;
import collections.Maps;
import collections.Sets;
import compare.ChainFunction;
import functions.Loader;
import functions.ValueFunction;
import ranges.RangeUtils;
import ranges.IntIterator;
import ranges.IntRange;
import text.IntParser;

public final class SettingsLoader implements Loader {
    public final int kind;
    public final ClipStore owner;

    public SettingsLoader(ClipStore clipStore, int kind) {
        this.kind = kind;
        this.owner = clipStore;
    }

    @Override
    public final Object load() {
        try {
            switch (this.kind) {
                case 0: {
                    // A missing config, sync block or clips array gives an empty array and so an
                    // empty list.
                    JSONObject configJson = this.owner.configJson;
                    JSONObject syncJson = configJson != null ? configJson.optJSONObject("sync") : null;
                    JSONArray clipsJson = syncJson != null ? syncJson.optJSONArray("clips") : null;
                    if (clipsJson == null) {
                        clipsJson = new JSONArray();
                    }
                    // getJSONObject throws JSONException for any element that is not an object,
                    // failing the whole load.
                    IntRange clipIndices = RangeUtils.indices(clipsJson.length());
                    ArrayList<JSONObject> clipObjects = new ArrayList<>(CollectionUtils.sizeOf(clipIndices));
                    Iterator it = clipIndices.iterator();
                    while (((IntIterator) it).hasNext) {
                        clipObjects.add(clipsJson.getJSONObject(((IntIterator) it).nextInt()));
                    }
                    ArrayList clips = new ArrayList(CollectionUtils.sizeOf(clipObjects));
                    for (JSONObject clipJson : clipObjects) {
                        // id is required, so getInt throws when it is absent or not numeric; the
                        // other fields use opt getters, which give an empty string or 0 when
                        // absent.
                        int id = clipJson.getInt("id");
                        String title = clipJson.optString("title");
                        title.getClass();
                        String icon;
                        // Both JSON null and an empty string give a null icon, so later code sees
                        // a single absent value.
                        if (clipJson.isNull("icon")) {
                            icon = null;
                        } else {
                            icon = clipJson.optString("icon");
                            if (icon.length() == 0) {
                                icon = null;
                            }
                        }
                        clips.add(new Clip(id, title, icon, clipJson.optString("slot"), clipJson.optInt("sort_order"), clipJson.optInt("duration_ms")));
                    }
                    // Returned sorted through ChainFunction with two ValueMapper keys; pickClip
                    // keeps this order, and its fallbacks take the first candidate.
                    return CollectionUtils.sorted(clips, new ChainFunction(1, new ValueFunction[]{new ValueMapper(1), new ValueMapper(2)}));
                }
                default: {
                    JSONObject settingsJson = this.owner.settingsJson;
                    // A missing or unreadable settings.json becomes an empty object, so every
                    // setting below takes its default.
                    if (settingsJson == null) {
                        settingsJson = new JSONObject();
                    }
                    JSONObject timeClipsJson = settingsJson.optJSONObject("time_clips");
                    boolean autoGreet = settingsJson.optBoolean("auto_greet", true);
                    Context context = this.owner.context;
                    context.getClass();
                    PackageManager packageManager = context.getPackageManager();
                    // Without a mode key the device decides: car when it has the automotive
                    // feature or lacks telephony, otherwise phone, so a tablet without telephony
                    // defaults to car.
                    String mode = settingsJson.optString("mode", (packageManager.hasSystemFeature("android.hardware.type.automotive") || !packageManager.hasSystemFeature("android.hardware.telephony")) ? "car" : "phone");
                    mode.getClass();
                    JSONObject carBt = settingsJson.optJSONObject("car_bt");
                    String carAddress = carBt != null ? carBt.optString("address") : null;
                    // An empty address becomes null, while the name read next keeps an empty
                    // string.
                    if (carAddress != null && carAddress.length() == 0) {
                        carAddress = null;
                    }
                    JSONObject carBt2 = settingsJson.optJSONObject("car_bt");
                    String carName = carBt2 != null ? carBt2.optString("name") : null;
                    // Defaults are a 5 s delay, a 5-minute repeat guard and a fixed boot pick.
                    int delaySec = settingsJson.optInt("delay_sec", 5);
                    int repeatGuardMin = settingsJson.optInt("repeat_guard_min", 5);
                    String bootPick = settingsJson.optString("boot_pick", "fixed");
                    bootPick.getClass();
                    // isNull is true both for a missing key and for JSON null, so either gives a
                    // null fixedClip.
                    Integer fixedClip = settingsJson.isNull("fixed_clip") ? null : Integer.valueOf(settingsJson.optInt("fixed_clip"));
                    TimeClipMap timeClips = new TimeClipMap(8);
                    if (timeClipsJson != null) {
                        Iterator<String> keys = timeClipsJson.keys();
                        if (keys != null) {
                            while (keys.hasNext()) {
                                String key = keys.next();
                                // Entries set to JSON null are skipped; any other value that is
                                // not an integer makes getInt throw.
                                if (!timeClipsJson.isNull(key)) {
                                    key.getClass();
                                    timeClips.put(key, Integer.valueOf(timeClipsJson.getInt(key)));
                                }
                            }
                        }
                    }
                    // Freeze the map; an empty one is replaced by the shared empty instance
                    timeClips.checkMutable();
                    timeClips.readOnly = true;
                    if (timeClips.size <= 0) {
                        timeClips = TimeClipMap.EMPTY;
                        timeClips.getClass();
                    }
                    int volume = settingsJson.optInt("volume", 0);
                    float speed = (float) settingsJson.optDouble("speed", 1.0d);
                    String audioKind = settingsJson.optString("audio_kind", "media");
                    audioKind.getClass();
                    // Clamped so 5000 becomes 3000 and -20 becomes 0; volume and speed are taken
                    // without bounds.
                    int preRollMs = RangeUtils.clamp(settingsJson.optInt("pre_roll_ms", 0), 0, 3000);
                    boolean showBubble = settingsJson.optBoolean("bubble", false);
                    JSONArray hiddenJson = settingsJson.optJSONArray("hidden_shortcuts");
                    List emptyList = EmptyList.INSTANCE;
                    List hiddenList = emptyList;
                    if (hiddenJson != null) {
                        IntRange hiddenIndices = RangeUtils.indices(hiddenJson.length());
                        ArrayList hiddenIds = new ArrayList(CollectionUtils.sizeOf(hiddenIndices));
                        Iterator it3 = hiddenIndices.iterator();
                        while (((IntIterator) it3).hasNext) {
                            hiddenIds.add(Integer.valueOf(hiddenJson.getInt(((IntIterator) it3).nextInt())));
                        }
                        hiddenList = hiddenIds;
                    }
                    Set hiddenShortcuts;
                    // Chooses the set form by size: none gives the shared empty set, one gives a
                    // singleton, and more give a LinkedHashSet that keeps first-seen order and
                    // drops duplicates, so [4, 2, 4] becomes {4, 2}.
                    switch (hiddenList.size()) {
                        case 0:
                            hiddenShortcuts = Sets.EMPTY;
                            break;
                        case 1:
                            hiddenShortcuts = Collections.singleton(hiddenList.get(0));
                            hiddenShortcuts.getClass();
                            break;
                        default:
                            hiddenShortcuts = new LinkedHashSet(Maps.capacityFor(hiddenList.size()));
                            Iterator it4 = hiddenList.iterator();
                            while (it4.hasNext()) {
                                hiddenShortcuts.add(it4.next());
                            }
                            break;
                    }
                    JSONArray accJson = settingsJson.optJSONArray("acc_actions");
                    List accActions = emptyList;
                    if (accJson != null) {
                        IntRange accIndices = RangeUtils.indices(accJson.length());
                        ArrayList trimmedActions = new ArrayList(CollectionUtils.sizeOf(accIndices));
                        Iterator it5 = accIndices.iterator();
                        while (((IntIterator) it5).hasNext) {
                            // Each entry goes through IntParser.trim, and any result of length
                            // zero is dropped below, so an empty string entry never reaches
                            // GreetSettings.
                            String string = accJson.getString(((IntIterator) it5).nextInt());
                            string.getClass();
                            trimmedActions.add(IntParser.trim(string).toString());
                        }
                        accActions = new ArrayList();
                        for (Object obj : trimmedActions) {
                            if (((String) obj).length() > 0) {
                                accActions.add(obj);
                            }
                        }
                    }
                    return new GreetSettings(autoGreet, mode, carAddress, carName, delaySec, repeatGuardMin, bootPick, fixedClip, timeClips, volume, speed, audioKind, preRollMs, showBubble, hiddenShortcuts, accActions);
                }
            }
        } catch (Throwable thrown) {
            // Any failure, including a JSONException from the get calls above, leaves load through
            // sneakyThrow without wrapping.
            throw sneakyThrow(thrown);
        }
    }

    // Rethrows checked JSON exceptions unchanged
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to the type parameter is unchecked and erased at run time, so the original
        // throwable is thrown as is without a throws clause on load.
        throw (T) thrown;
    }
}
