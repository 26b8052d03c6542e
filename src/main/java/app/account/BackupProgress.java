/*
 * Immutable record of playback progress for one episode of a series: its index and id, the
 * playback position, the length, whether it was completed and when the record was last updated.
 * Only episodeId is null-checked at construction, and equality requires every one of the seven
 * fields to match.
 */
package app.account;

import kotlin.jvm.internal.Intrinsics;

public final class BackupProgress {
    public final boolean completed;
    public final long duration;
    public final String episodeId;
    public final int episodeIndex;
    public final long position;
    public final Series series;
    public final long updatedAt;

    /**
     * Values are stored as given with no range enforced, so as far as this class goes, position
     * may exceed duration or be negative.
     */
    public BackupProgress(Series series, String episodeId, int episodeIndex, long position, long duration, boolean completed, long updatedAt) {
        Intrinsics.checkNotNullParameter(episodeId, "episodeId");
        this.series = series;
        this.episodeId = episodeId;
        this.episodeIndex = episodeIndex;
        this.position = position;
        this.duration = duration;
        this.completed = completed;
        this.updatedAt = updatedAt;
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof BackupProgress)) {
            return false;
        }
        BackupProgress backupProgress = (BackupProgress) obj;
        return Intrinsics.areEqual(this.series, backupProgress.series) && Intrinsics.areEqual(this.episodeId, backupProgress.episodeId) && this.episodeIndex == backupProgress.episodeIndex && this.position == backupProgress.position && this.duration == backupProgress.duration && this.completed == backupProgress.completed && this.updatedAt == backupProgress.updatedAt;
    }

    @Override // java.lang.Object
    public final int hashCode() {
        // Each step adds the next field's hash and multiplies by 31, giving series·31^6 +
        // episodeId·31^5 + … + updatedAt. Long.hashCode folds a long into an int by XOR of its
        // high and low 32 bits.
        int result = (this.series.hashCode() * 31 + this.episodeId.hashCode()) * 31;
        result = (Integer.hashCode(this.episodeIndex) + result) * 31;
        result = (Long.hashCode(this.position) + result) * 31;
        result = (Long.hashCode(this.duration) + result) * 31;
        result = (Boolean.hashCode(this.completed) + result) * 31;
        return Long.hashCode(this.updatedAt) + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        return "BackupProgress(series=" + this.series + ", episodeId=" + this.episodeId + ", episodeIndex=" + this.episodeIndex + ", position=" + this.position + ", duration=" + this.duration + ", completed=" + this.completed + ", updatedAt=" + this.updatedAt + ")";
    }
}
