package app.store;

import app.account.BackupData;

import kotlin.jvm.functions.Function0;

/**
 * Returns one setting from the backup, chosen by kind. Any kind outside 0 to 7 returns keys.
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
                return this.backup.settings.quality;
            case 1:
                return this.backup.settings.speed;
            case 2:
                return this.backup.settings.autoNext;
            case 3:
                // The frame mode is returned as its enum constant name, not as the enum value.
                return this.backup.settings.frame.name();
            case 4:
                return this.backup.settings.danmaku.code;
            case 5:
                return this.backup.settings.danmakuScale;
            case 6:
                return this.backup.settings.danmakuAlpha;
            case 7:
                return this.backup.settings.danmakuSpeed.name();
            default:
                return this.backup.settings.keys;
        }
    }
}
