/*
 * Holds one parsed snapshot of the greeting settings in final fields; SettingsLoader builds it,
 * and ClipStore and GreetReceiver read it. Value equality, hashing and toString cover all sixteen
 * fields.
 */
package app.bubble;

import java.util.List;
import java.util.Set;

import builders.TimeClipMap;
import checks.ObjectUtils;

public final class GreetSettings {
    public final int delaySec;
    /**
     * ClipStore.pickClip knows random and time and treats every other value, including the loader
     * default fixed, as a fixed pick.
     */
    public final String bootPick;
    /**
     * Null when settings lack fixed_clip or set it to JSON null; pickClip then falls back to the
     * first playable boot clip.
     */
    public final Integer fixedClip;
    /**
     * pickClip looks this map up by the keys morning, afternoon and evening.
     */
    public final TimeClipMap timeClips;
    public final int volume;
    public final String audioKind;
    /**
     * In minutes; GreetReceiver multiplies by 60000 to get the screen-off time needed before a
     * screen-on greeting.
     */
    public final int repeatGuardMin;
    public final boolean bubble;
    public final Set hiddenShortcuts;
    /**
     * Holds the constructor's List argument, which the loader fills with the acc_actions entries
     * left non-empty.
     */
    public final Object accActions;
    public final boolean autoGreet;
    public final String mode;
    /**
     * Null when the car_bt address is missing or empty; carName is kept as read, so it may be
     * empty or null.
     */
    public final String carAddress;
    public final String carName;
    public final float speed;
    /**
     * The loader clamps this to 0–3000.
     */
    public final int preRollMs;

    public GreetSettings(boolean autoGreet, String mode, String carAddress, String carName, int delaySec, int repeatGuardMin, String bootPick, Integer fixedClip, TimeClipMap timeClipMap, int volume, float speed, String audioKind, int preRollMs, boolean bubble, Set hiddenShortcuts, List accActions) {
        this.autoGreet = autoGreet;
        this.mode = mode;
        this.carAddress = carAddress;
        this.carName = carName;
        this.delaySec = delaySec;
        this.repeatGuardMin = repeatGuardMin;
        this.bootPick = bootPick;
        this.fixedClip = fixedClip;
        this.timeClips = timeClipMap;
        this.volume = volume;
        this.speed = speed;
        this.audioKind = audioKind;
        this.preRollMs = preRollMs;
        this.bubble = bubble;
        this.hiddenShortcuts = hiddenShortcuts;
        this.accActions = accActions;
    }

    public final boolean isCarMode() {
        return this.mode.equals("car");
    }

    @Override
    public final boolean equals(Object obj) {
        if (this != obj) {
            if (obj instanceof GreetSettings) {
                GreetSettings greetSettings = (GreetSettings) obj;
                // Nullable fields go through ObjectUtils.equal, while the rest call equals
                // directly and so rely on the loader supplying them non-null. speed uses
                // Float.compare, so NaN equals NaN while 0.0 and -0.0 differ.
                if (this.autoGreet == greetSettings.autoGreet && this.mode.equals(greetSettings.mode) && ObjectUtils.equal(this.carAddress, greetSettings.carAddress) && ObjectUtils.equal(this.carName, greetSettings.carName) && this.delaySec == greetSettings.delaySec && this.repeatGuardMin == greetSettings.repeatGuardMin && this.bootPick.equals(greetSettings.bootPick) && ObjectUtils.equal(this.fixedClip, greetSettings.fixedClip) && this.timeClips.equals(greetSettings.timeClips) && this.volume == greetSettings.volume && Float.compare(this.speed, greetSettings.speed) == 0 && this.audioKind.equals(greetSettings.audioKind) && this.preRollMs == greetSettings.preRollMs && this.bubble == greetSettings.bubble && this.hiddenShortcuts.equals(greetSettings.hiddenShortcuts) && this.accActions.equals(greetSettings.accActions)) {
                    return true;
                }
            }
            return false;
        }
        return true;
    }

    @Override
    public final int hashCode() {
        // Combines the same fields in equals order with the 31 multiplier. Null maps to 0 and
        // speed uses Float.hashCode, so objects that are equal hash equally.
        int iHashCode = (Boolean.hashCode(this.autoGreet) * 31) + this.mode.hashCode();
        String address = this.carAddress;
        int iHashCode2 = ((iHashCode * 31) + (address == null ? 0 : address.hashCode())) * 31;
        String name = this.carName;
        int iHashCode3 = ((iHashCode2 + (name == null ? 0 : name.hashCode())) * 31) + Integer.hashCode(this.delaySec);
        int iHashCode4 = (iHashCode3 * 31) + Integer.hashCode(this.repeatGuardMin);
        int iHashCode5 = (iHashCode4 * 31) + this.bootPick.hashCode();
        Integer num = this.fixedClip;
        int iHashCode6 = ((iHashCode5 * 31) + (num == null ? 0 : num.hashCode())) * 31;
        int iHashCode7 = (((iHashCode6 + this.timeClips.hashCode()) * 31) + Integer.hashCode(this.volume)) * 31;
        int iHashCode8 = ((iHashCode7 + Float.hashCode(this.speed)) * 31) + this.audioKind.hashCode();
        int iHashCode9 = ((((iHashCode8 * 31) + Integer.hashCode(this.preRollMs)) * 31) + Boolean.hashCode(this.bubble)) * 31;
        return ((iHashCode9 + this.hiddenShortcuts.hashCode()) * 31) + this.accActions.hashCode();
    }

    @Override
    public final String toString() {
        String pick = this.bootPick;
        return "GreetSettings(autoGreet=" + this.autoGreet + ", mode=" + this.mode + ", carAddress=" + this.carAddress + ", carName=" + this.carName + ", delaySec=" + this.delaySec + ", repeatGuardMin=" + this.repeatGuardMin + ", bootPick=" + pick + ", fixedClip=" + this.fixedClip + ", timeClips=" + this.timeClips + ", volume=" + this.volume + ", speed=" + this.speed + ", audioKind=" + this.audioKind + ", preRollMs=" + this.preRollMs + ", bubble=" + this.bubble + ", hiddenShortcuts=" + this.hiddenShortcuts + ", accActions=" + this.accActions + ")";
    }
}
