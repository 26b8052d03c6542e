package app.store;

import app.account.BackupData;

import kotlin.jvm.functions.Function0;

/**
 * Returns one setting from the backup, chosen by kind. Any kind outside 0 to 7 returns sortOrder.
 */
public final class FieldReader implements Function0 {
    public final int kind;
    public final BackupData backup;

    /**
     * Takes the backup before the kind, the reverse of the field order.
     */
    public FieldReader(BackupData backup, int kind) {
        this.kind = kind;
        this.backup = backup;
    }

    @Override
    public final Object invoke() {
        switch (this.kind) {
            case 0:
                return this.backup.settings.theme;
            case 1:
                return this.backup.settings.language;
            case 2:
                return this.backup.settings.playbackSpeed;
            case 3:
                // Quality is returned as its enum constant name, not as the enum value.
                return this.backup.settings.quality.name();
            case 4:
                return this.backup.settings.captions.mode;
            case 5:
                return this.backup.settings.volume;
            case 6:
                return this.backup.settings.brightness;
            case 7:
                return this.backup.settings.region.code;
            default:
                return this.backup.settings.sortOrder;
        }
    }
}
