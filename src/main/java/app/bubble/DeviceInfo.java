/*
 * Gathers a description of the Android device the app runs on: build fields, displays, audio
 * outputs, input hardware, the home launcher, system launcher apps, and whether the unit looks
 * like an AI box adapter. collectSystemInfo builds a 16-entry map from these. To do so it calls
 * queryLauncherApps for package data, describeAudioDevice for each output and hasSource for input
 * kinds, then passes the home package and vendor list to findAiBoxLabel. buildSummary turns that
 * map into a single line joined with " · ". Every method is static and reads platform state
 * directly, and the constant keyword list is the only field they share.
 */
package app.bubble;

import builders.GrowableList;
import collections.CollectionUtils;
import collections.EmptyList;
import collections.Maps;
import text.IntParser;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.media.AudioDeviceInfo;
import android.media.AudioManager;
import android.os.Build;
import android.view.Display;
import android.view.InputDevice;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import kotlin.Result;

/**
 * All members are static, so callers use the class directly without an instance.
 */
public abstract class DeviceInfo {

    // Substrings that mark an AI box / CarPlay adapter in device or package names.
    public static final List<String> aiBoxKeywords = CollectionUtils.listOf(new String[]{"carlinkit", "ottocast", "ottoaibox", "picasou", "aibox", "ai_box", "ai box", "tbox", "autokit", "cpc200"});

    /**
     * Returns a label for the first AI-box match, or null. Build fields are checked first, then
     * preferredPackage, then each package in packages. When packages is null, every launcher
     * package is queried instead.
     */
    public static String findAiBoxLabel(Context context, String preferredPackage, List<String> packages) {
        context.getClass();
        // Build fields are matched against the keywords as written, spaces included, because
        // device names can contain spaces; a null field becomes an empty string so toLowerCase
        // cannot fail.
        Iterator it = CollectionUtils.listOf(new String[]{Build.MANUFACTURER, Build.BRAND, Build.MODEL, Build.DEVICE, Build.PRODUCT}).iterator();
        while (it.hasNext()) {
            String str5 = (String) it.next();
            if (str5 == null) {
                str5 = "";
            }
            String lowerCase3 = str5.toLowerCase(Locale.ROOT);
            lowerCase3.getClass();
            Object obj = null;
            // Stops at the first keyword contained in the lower-cased field; obj stays null when
            // no keyword matches.
            Iterator it5 = aiBoxKeywords.iterator();
            while (it5.hasNext()) {
                Object next3 = it5.next();
                if (text.IntParser.contains((String) next3, lowerCase3)) {
                    obj = next3;
                    break;
                }
            }
            if (((String) obj) != null) {
                // The label quotes the field in its original case, not the lower-cased copy used
                // for matching.
                return "tên máy \"" + str5 + "\"";
            }
        }
        // A non-null preferredPackage (the home package when called from collectSystemInfo) is
        // checked before the other packages, so it wins when several match.
        Collection leadingPackages = preferredPackage != null ? CollectionUtils.listOfOne(preferredPackage) : EmptyList.INSTANCE;
        // With a null packages list every launcher package is used, system app or not;
        // collectSystemInfo passes its non-null vendor list, so this branch is not taken from
        // there.
        if (packages == null) {
            Iterable<tuples.KeyValue> queryLauncherApps = queryLauncherApps(context);
            ArrayList arrayList = new ArrayList(CollectionUtils.sizeOf(queryLauncherApps));
            Iterator it2 = queryLauncherApps.iterator();
            while (it2.hasNext()) {
                arrayList.add((String) ((tuples.KeyValue) it2.next()).key);
            }
            packages = arrayList;
        }
        // preferredPackage may also appear in packages; the duplicate does no harm because the
        // loop returns on the first match.
        ArrayList candidates = new ArrayList(leadingPackages.size() + packages.size());
        candidates.addAll(leadingPackages);
        candidates.addAll(packages);
        int length = candidates.size();
        int i6 = 0;
        while (i6 < length) {
            Object candidate = candidates.get(i6);
            i6++;
            String packageName = (String) candidate;
            Object obj4 = null;
            String lowerCase2 = packageName.toLowerCase(Locale.ROOT);
            lowerCase2.getClass();
            Iterator it4 = aiBoxKeywords.iterator();
            while (it4.hasNext()) {
                Object next2 = it4.next();
                String str4 = (String) next2;
                // Package names hold no spaces, so a spaced keyword could never match as written;
                // for "ai box" i8 is 2, "ai" is appended, the next search from 3 finds nothing,
                // the loop ends and "box" is appended, giving "aibox".
                int i8 = text.IntParser.indexOf(str4, " ", 0, false);
                if (i8 >= 0) {
                    // Compare keywords with their spaces removed.
                    StringBuilder sb = new StringBuilder(str4.length() - 1);
                    int i7 = 0;
                    do {
                        sb.append(str4, i7, i8).append("");
                        i7 = i8 + 1;
                        if (i8 >= str4.length()) {
                            break;
                        }
                        i8 = text.IntParser.indexOf(str4, " ", i7, false);
                    } while (i8 > 0);
                    sb.append(str4, i7, str4.length());
                    str4 = sb.toString();
                }
                if (text.IntParser.contains(str4, lowerCase2)) {
                    obj4 = next2;
                    break;
                }
            }
            // The first matching package wins, so the order of candidates decides which one is
            // reported; null is returned only when neither a build field nor any package matched.
            if (((String) obj4) != null) {
                return "gói ".concat(packageName);
            }
        }
        return null;
    }

    /**
     * Labels an audio device by its platform type code, its product name and, from API 28, its
     * address, joining the non-blank parts with " · "; for example a type 8 device named "Car"
     * with an empty address gives "Bluetooth A2DP · Car".
     */
    public static String describeAudioDevice(AudioDeviceInfo audioDeviceInfo) {
        audioDeviceInfo.getClass();
        String str;
        switch (audioDeviceInfo.getType()) {
            case 2:
                str = "loa trong";
                break;
            case 3:
            case 4:
                str = "tai nghe dây";
                break;
            case 5:
                str = "line analog";
                break;
            case 6:
                str = "line digital";
                break;
            case 7:
                str = "Bluetooth gọi";
                break;
            case 8:
                str = "Bluetooth A2DP";
                break;
            case 9:
                str = "HDMI";
                break;
            case 11:
                str = "USB device";
                break;
            case 12:
                str = "USB accessory";
                break;
            case 10:
            case 13:
            case 14:
            case 15:
            case 16:
            case 17:
            default:
                // Codes 10 and 13 to 17 have no label of their own and reach this branch, so any
                // code the nested switch also lacks, such as 10 or 19, becomes "loại 10" or "loại
                // 19".
                if (audioDeviceInfo.getType() == 25) {
                    str = "remote submix";
                    break;
                } else {
                    switch (audioDeviceInfo.getType()) {
                        case 18:
                            str = "điện thoại";
                            break;
                        case 19:
                        default:
                            str = IntParser.concat("loại ", audioDeviceInfo.getType());
                            break;
                        case 20:
                            str = "IP";
                            break;
                        case 21:
                            str = "BUS (xe)";
                            break;
                        case 22:
                            str = "USB headset";
                            break;
                    }
                }
        }
        CharSequence productName = audioDeviceInfo.getProductName();
        String product = productName != null ? productName.toString() : null;
        if (product == null) {
            product = "";
        }
        // getAddress exists only from API 28, so on older releases the address part is empty and
        // later dropped.
        String address = Build.VERSION.SDK_INT >= 28 ? audioDeviceInfo.getAddress() : null;
        String addressText = address != null ? address : "";
        List<String> parts = CollectionUtils.listOf(new String[]{str, product, addressText});
        ArrayList arrayList = new ArrayList();
        Iterator it = parts.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            // Blank parts are dropped so a missing product or address leaves no empty segment
            // between separators.
            if (!text.IntParser.isBlank((String) next)) {
                arrayList.add(next);
            }
        }
        return CollectionUtils.join(arrayList, " · ", null, null, null, 62);
    }

    /**
     * Builds the map from 16 key-value pairs: manufacturer, brand, model, device, product, board,
     * hardware, android, sdk, automotive, displays, audio_outputs, inputs, home, vendor_apps and
     * aibox. home and aibox may hold null.
     */
    public static Map collectSystemInfo(Context context) {
        Object outcome;
        context.getClass();
        PackageManager packageManager = context.getPackageManager();
        try {
            String packageName = null;
            // The HOME intent resolves to the default home activity; any exception is captured as
            // a failure instead of escaping.
            ResolveInfo resolveActivity = packageManager.resolveActivity(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.HOME"), 0);
            if (resolveActivity != null) {
                ActivityInfo activityInfo = resolveActivity.activityInfo;
                if (activityInfo != null) {
                    packageName = activityInfo.packageName;
                }
            }
            outcome = Result.constructor_impl(packageName);
        } catch (Throwable th) {
            outcome = Result.constructor_impl(new Result.Failure(th));
        }
        // A failed home lookup and a missing home activity both leave homePackage null.
        String homePackage = (String) (Result.isFailure_impl(outcome) ? null : outcome);
        Iterable<tuples.KeyValue> queryLauncherApps = queryLauncherApps(context);
        ArrayList arrayList = new ArrayList();
        for (Object obj : queryLauncherApps) {
            // Keeps only launcher apps whose value is true, meaning the system flag was set when
            // queryLauncherApps built the pair.
            if (((Boolean) ((tuples.KeyValue) obj).value).booleanValue()) {
                arrayList.add(obj);
            }
        }
        ArrayList arrayList2 = new ArrayList(CollectionUtils.sizeOf(arrayList));
        Iterator it = arrayList.iterator();
        while (it.hasNext()) {
            arrayList2.add((String) ((tuples.KeyValue) it.next()).key);
        }
        ArrayList arrayList3 = new ArrayList();
        Iterator it2 = arrayList2.iterator();
        while (it2.hasNext()) {
            String str3 = (String) it2.next();
            str3.getClass();
            // Drops packages under com.android. and com.google. as well as this app's own package,
            // leaving the other system launcher apps.
            if (!(str3.startsWith("com.android.") || str3.startsWith("com.google.") || str3.equals(context.getPackageName()))) {
                arrayList3.add(str3);
            }
        }
        List sortedVendors;
        if (arrayList3.size() <= 1) {
            sortedVendors = CollectionUtils.toList(arrayList3);
        } else {
            // Sorts package names in natural String order; a list of zero or one element is copied
            // without sorting.
            Object[] array = arrayList3.toArray(new Comparable[0]);
            if (array.length > 1) {
                Arrays.sort(array);
            }
            sortedVendors = Arrays.asList(array);
        }
        int limit = 40;
        List vendorApps = EmptyList.INSTANCE;
        // Keeps at most the first 40 names after sorting; for example 55 vendor apps leave the 40
        // alphabetically first, while 40 or fewer are copied whole.
        if (limit < sortedVendors.size()) {
            ArrayList arrayList4 = new ArrayList(40);
            int i6 = 0;
            Iterator it3 = sortedVendors.iterator();
            while (it3.hasNext()) {
                arrayList4.add(it3.next());
                i6++;
                if (i6 == 40) {
                    break;
                }
            }
            int size = arrayList4.size();
            if (size != 0) {
                if (size != 1) {
                    vendorApps = arrayList4;
                } else {
                    vendorApps = CollectionUtils.listOfOne(arrayList4.get(0));
                }
            }
        } else {
            vendorApps = CollectionUtils.toList(sortedVendors);
        }
        tuples.KeyValue keyValue = new tuples.KeyValue("manufacturer", Build.MANUFACTURER);
        tuples.KeyValue keyValue2 = new tuples.KeyValue("brand", Build.BRAND);
        tuples.KeyValue keyValue3 = new tuples.KeyValue("model", Build.MODEL);
        tuples.KeyValue keyValue4 = new tuples.KeyValue("device", Build.DEVICE);
        tuples.KeyValue keyValue5 = new tuples.KeyValue("product", Build.PRODUCT);
        tuples.KeyValue keyValue6 = new tuples.KeyValue("board", Build.BOARD);
        tuples.KeyValue keyValue7 = new tuples.KeyValue("hardware", Build.HARDWARE);
        tuples.KeyValue keyValue8 = new tuples.KeyValue("android", Build.VERSION.RELEASE);
        tuples.KeyValue keyValue9 = new tuples.KeyValue("sdk", Build.VERSION.SDK_INT);
        // Reports whether the automotive system feature is declared; buildSummary checks the same
        // feature to choose its Android label.
        tuples.KeyValue keyValue10 = new tuples.KeyValue("automotive", context.getPackageManager().hasSystemFeature("android.hardware.type.automotive"));
        Object systemService = context.getSystemService("display");
        systemService.getClass();
        Display[] displays = ((DisplayManager) systemService).getDisplays();
        displays.getClass();
        ArrayList arrayList5 = new ArrayList(displays.length);
        for (Display display : displays) {
            Point point = new Point();
            display.getRealSize(point);
            // The dpi comes from the context's own display metrics rather than from each display,
            // so every entry carries the same density value.
            int densityDpi = context.getResources().getDisplayMetrics().densityDpi;
            StringBuilder sb = new StringBuilder();
            sb.append(point.x);
            sb.append("×");
            sb.append(point.y);
            sb.append(" ");
            sb.append(densityDpi);
            sb.append("dpi");
            int displayId = display.getDisplayId();
            // Display 0 gets no suffix; any other display adds its id and name, e.g. "1920×720
            // 240dpi (màn #2 Second)".
            sb.append(displayId != 0 ? " (màn #" + displayId + " " + ((Object) display.getName()) + ")" : "");
            arrayList5.add(sb.toString());
        }
        tuples.KeyValue keyValue11 = new tuples.KeyValue("displays", arrayList5);
        Object audioService = context.getSystemService("audio");
        audioService.getClass();
        // Flag 2 requests output devices only, matching the audio_outputs key.
        AudioDeviceInfo[] devices = ((AudioManager) audioService).getDevices(2);
        devices.getClass();
        ArrayList audioLabels = new ArrayList(devices.length);
        for (AudioDeviceInfo audioDevice : devices) {
            audioLabels.add(describeAudioDevice(audioDevice));
        }
        // The LinkedHashSet removes identical labels, which arise when two devices share type,
        // product and address, while keeping first-seen order.
        tuples.KeyValue audioOutputsEntry = new tuples.KeyValue("audio_outputs", CollectionUtils.toList(new LinkedHashSet(audioLabels)));
        int[] deviceIds = InputDevice.getDeviceIds();
        deviceIds.getClass();
        Iterable<Number> ids = CollectionUtils.asIterable(deviceIds);
        ArrayList inputLabels = new ArrayList();
        for (Number deviceId : ids) {
            InputDevice device = InputDevice.getDevice(deviceId.intValue());
            String inputLabel = null;
            // Null and virtual devices yield no label and are skipped when the list is filled
            // below.
            if (!(device == null || device.isVirtual())) {
                GrowableList kinds = new GrowableList(10);
                // Each check requires every bit of its mask through hasSource; mouse and touchpad
                // share one label, and the rotary check runs only on API 26 and up.
                if (hasSource(device, 4098)) {
                    kinds.add("cảm ứng");
                }
                if (hasSource(device, 513)) {
                    kinds.add("D-pad");
                }
                if (Build.VERSION.SDK_INT >= 26 && hasSource(device, 4194304)) {
                    kinds.add("núm xoay");
                }
                if (hasSource(device, 8194) || hasSource(device, 1048584)) {
                    kinds.add("chuột / touchpad");
                }
                // Keyboard type 2 is the alphabetic keyboard type, so a device with only a few
                // keys does not get this label.
                if (device.getKeyboardType() == 2) {
                    kinds.add("bàn phím");
                }
                // The list is marked read-only once filled; when it is empty it is swapped for the
                // shared empty list and then for the single label "phím", so every kept device
                // names at least one kind.
                kinds.checkMutable();
                kinds.readOnly = true;
                List shownKinds = kinds.length > 0 ? kinds : GrowableList.EMPTY;
                String name = device.getName();
                StringBuilder sb2 = new StringBuilder();
                sb2.append(name);
                sb2.append(" (");
                if (shownKinds.isEmpty()) {
                    shownKinds = CollectionUtils.listOfOne("phím");
                }
                sb2.append(CollectionUtils.join(shownKinds, ", ", null, null, null, 62));
                sb2.append(")");
                inputLabel = sb2.toString();
            }
            if (inputLabel != null) {
                inputLabels.add(inputLabel);
            }
        }
        tuples.KeyValue[] keyValueArr = new tuples.KeyValue[16];
        keyValueArr[0] = keyValue;
        keyValueArr[1] = keyValue2;
        keyValueArr[2] = keyValue3;
        keyValueArr[3] = keyValue4;
        keyValueArr[4] = keyValue5;
        keyValueArr[5] = keyValue6;
        keyValueArr[6] = keyValue7;
        keyValueArr[7] = keyValue8;
        keyValueArr[8] = keyValue9;
        keyValueArr[9] = keyValue10;
        keyValueArr[10] = keyValue11;
        keyValueArr[11] = audioOutputsEntry;
        // Input labels are deduplicated the same way, so identical devices with the same name and
        // kinds appear once.
        keyValueArr[12] = new tuples.KeyValue("inputs", CollectionUtils.toList(new LinkedHashSet(inputLabels)));
        keyValueArr[13] = new tuples.KeyValue("home", homePackage);
        keyValueArr[14] = new tuples.KeyValue("vendor_apps", vendorApps);
        // findAiBoxLabel gets the home package first and the non-null vendor list, so it does not
        // query launcher apps a second time; the entry is null when nothing matched.
        keyValueArr[15] = new tuples.KeyValue("aibox", findAiBoxLabel(context, homePackage, vendorApps));
        return Maps.of(keyValueArr);
    }

    // True when the device reports every bit of the given source mask.
    public static final boolean hasSource(InputDevice inputDevice, int sourceMask) {
        // Sources are bit masks that can span several bits, so every bit in sourceMask must be
        // set. A partial overlap does not count.
        return (inputDevice.getSources() & sourceMask) == sourceMask;
    }

    /**
     * Lists launcher activities as pairs of package name and a flag telling whether the app has
     * the system bit (flag 1) set. Any exception yields an empty list instead of propagating.
     */
    public static List<tuples.KeyValue> queryLauncherApps(Context context) {
        boolean isSystem;
        Object outcome;
        try {
            PackageManager packageManager = context.getPackageManager();
            Iterable<ResolveInfo> queryIntentActivities = packageManager.queryIntentActivities(new Intent("android.intent.action.MAIN").addCategory("android.intent.category.LAUNCHER"), 0);
            queryIntentActivities.getClass();
            ArrayList arrayList = new ArrayList(CollectionUtils.sizeOf(queryIntentActivities));
            for (ResolveInfo resolveInfo : queryIntentActivities) {
                String packageName = resolveInfo.activityInfo.packageName;
                if ((resolveInfo.activityInfo.applicationInfo.flags & 1) != 0) {
                    isSystem = true;
                } else {
                    isSystem = false;
                }
                arrayList.add(new tuples.KeyValue(packageName, Boolean.valueOf(isSystem)));
            }
            HashSet hashSet = new HashSet();
            ArrayList uniqueApps = new ArrayList();
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                Object next = it.next();
                // HashSet.add returns false for a package already seen, so an app with several
                // launcher activities is kept once, with its first entry.
                if (hashSet.add((String) ((tuples.KeyValue) next).key)) {
                    uniqueApps.add(next);
                }
            }
            outcome = Result.constructor_impl(uniqueApps);
        } catch (Throwable th) {
            outcome = Result.constructor_impl(new Result.Failure(th));
        }
        return (List) (Result.isFailure_impl(outcome) ? EmptyList.INSTANCE : outcome);
    }

    /**
     * Joins up to six parts with " · ": maker, model and board; Android or Android Automotive with
     * the release; the first display; a knob note; the launcher; and the AI box label. Null parts
     * are dropped.
     */
    public static String buildSummary(Context context) {
        Map collectSystemInfo = collectSystemInfo(context);
        Object displays = collectSystemInfo.get("displays");
        displays.getClass();
        Object firstDisplay = null;
        // Input labels are joined with spaces so the D-pad and rotary labels can be found by plain
        // substring search below.
        String inputsText = CollectionUtils.join((List) collectSystemInfo.get("inputs"), " ", null, null, new ValueMapper(0), 30);
        // With no displays firstDisplay stays null and that part is left out.
        if (!((List) displays).isEmpty()) {
            firstDisplay = ((List) displays).get(0);
        }
        String aiBox = (String) collectSystemInfo.get("aibox");
        // A null home package prints as "launcher null", because string concatenation writes null
        // as text.
        String[] strArr = {"Máy: " + Build.MANUFACTURER + " " + Build.MODEL + " (" + Build.BOARD + ")", context.getPackageManager().hasSystemFeature("android.hardware.type.automotive") ? IntParser.concat("Android Automotive ", Build.VERSION.RELEASE) : IntParser.concat("Android ", Build.VERSION.RELEASE), firstDisplay != null ? firstDisplay.toString() : null, (text.IntParser.contains("D-pad", inputsText) || text.IntParser.contains("núm xoay", inputsText)) ? "có núm / D-pad" : null, "launcher " + collectSystemInfo.get("home"), aiBox != null ? "AI Box: ".concat(aiBox) : null};
        ArrayList arrayList = new ArrayList();
        for (int i5 = 0; i5 < 6; i5++) {
            String str = strArr[i5];
            if (str != null) {
                arrayList.add(str);
            }
        }
        return CollectionUtils.join(arrayList, " · ", null, null, null, 62);
    }
}
