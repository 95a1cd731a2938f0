/*
 * Immutable record of one library clip: id, title, optional icon, slot, sort position and length
 * in milliseconds. It can render the length as minutes:seconds and the slot as a display label.
 * Equality and hashing cover all six fields.
 */
package app.bubble;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import checks.ObjectUtils;

/**
 * Clip trong thư viện.
 */
public final class Clip {

    /**
     * Matched against the number parsed from a "clip:" media id when a clip is played from the car
     * screen.
     */
    public final int id;
    @NonNull
    public final String title;
    @Nullable
    public final String icon;
    /** "boot" | "leave" | khác. */
    @NonNull
    public final String slot;
    /**
     * Returned as an int key by ValueMapper kind 2.
     */
    public final int sortOrder;
    public final int durationMs;

    public Clip(int id, @NonNull String title, @Nullable String icon,
                @NonNull String slot, int sortOrder, int durationMs) {
        this.id = id;
        this.title = title;
        this.icon = icon;
        this.slot = slot;
        this.sortOrder = sortOrder;
        this.durationMs = durationMs;
    }

    @NonNull
    public String formatDuration() {
        // Adding 500 before dividing rounds to the nearest second. For example, 61500 ms gives
        // 62000 / 1000 = 62 seconds, so minutes is 1 and s is 2, printed as "1:02".
        int totalSec = (durationMs + 500) / 1000;
        int minutes = totalSec / 60;
        int s = totalSec % 60;
        String seconds = String.valueOf(s);
        // Thêm số 0 phía trước cho đủ hai chữ số
        StringBuilder padded = new StringBuilder(2);
        // Adds one leading zero only when seconds has a single digit; a two-digit value skips the
        // loop.
        for (int i = seconds.length(); i < 2; i++) {
            padded.append('0');
        }
        padded.append(seconds);
        return minutes + ":" + padded.toString();
    }

    @NonNull
    public String slotLabel() {
        // Any slot other than the two known values, including an empty one, falls to the default
        // label.
        switch (slot) {
            case "boot":
                return "Lên xe";
            case "leave":
                return "Xuống xe";
            default:
                return "Bất kỳ";
        }
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Clip)) {
            return false;
        }
        Clip other = (Clip) o;
        // icon is the only nullable field, so it is compared through ObjectUtils.equal rather than
        // equals.
        return id == other.id && title.equals(other.title) && ObjectUtils.equal(icon, other.icon)
                && slot.equals(other.slot) && sortOrder == other.sortOrder && durationMs == other.durationMs;
    }

    @Override
    public int hashCode() {
        // Folds the same six fields that equals compares, multiplying by 31 between steps; a null
        // icon contributes 0.
        int result = Integer.hashCode(id) * 31;
        result = (title.hashCode() + result) * 31;
        result = (result + (icon == null ? 0 : icon.hashCode())) * 31;
        result = (slot.hashCode() + result) * 31;
        result = (Integer.hashCode(sortOrder) + result) * 31;
        return Integer.hashCode(durationMs) + result;
    }

    @NonNull
    @Override
    public String toString() {
        return "Clip(id=" + id + ", title=" + title + ", icon=" + icon + ", slot=" + slot + ", sortOrder=" + sortOrder
                + ", durationMs=" + durationMs + ")";
    }
}
