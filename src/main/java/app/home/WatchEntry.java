/*
 * Value describing a series shown on a shelf card: the series, a label, a resume flag, an optional
 * progress, and time and badge strings. equals, hashCode and toString use all six fields.
 * ClickListener passes series and resume to the list's navigator, and the long-press and MENU
 * handlers open the menu for series.
 */
package app.home;

import app.account.Series;

import kotlin.jvm.internal.Intrinsics;

public final class WatchEntry {
    public final String badge;
    public final String label;
    public final Series series;
    public final String time;
    public final boolean resume;
    public final Integer progress;

    /**
     * Bits 4, 8, 16 and 32 reset resume, progress, time and badge; series and label always keep
     * the values passed. For example, defaults 48 keeps resume and progress but sets time and
     * badge to empty strings.
     */
    public WatchEntry(Series series, String label, boolean resume, Integer progress, String time, String badge, int defaults) {
        // Bits of "defaults" mark the arguments that take their default value.
        if ((defaults & 4) != 0) {
            resume = false;
        }
        if ((defaults & 8) != 0) {
            progress = null;
        }
        if ((defaults & 16) != 0) {
            time = "";
        }
        if ((defaults & 32) != 0) {
            badge = "";
        }
        this.series = series;
        this.label = label;
        this.resume = resume;
        this.progress = progress;
        this.time = time;
        this.badge = badge;
    }

    public final boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof WatchEntry)) {
            return false;
        }
        WatchEntry entry = (WatchEntry) other;
        return Intrinsics.areEqual(this.series, entry.series) && Intrinsics.areEqual(this.label, entry.label) && this.resume == entry.resume && Intrinsics.areEqual(this.progress, entry.progress) && Intrinsics.areEqual(this.time, entry.time) && Intrinsics.areEqual(this.badge, entry.badge);
    }

    public final int hashCode() {
        // series, label, time and badge are dereferenced here, so they must be non-null; only
        // progress may be null.
        int resumeHash = (Boolean.hashCode(this.resume) + (this.series.hashCode() * 31 + this.label.hashCode()) * 31) * 31;
        return this.badge.hashCode() + ((resumeHash + (progress == null ? 0 : progress.hashCode())) * 31 + this.time.hashCode()) * 31;
    }

    public final String toString() {
        return "Entry(series=" + this.series + ", label=" + this.label + ", resume=" + this.resume + ", progress=" + this.progress + ", time=" + this.time + ", badge=" + this.badge + ")";
    }
}
