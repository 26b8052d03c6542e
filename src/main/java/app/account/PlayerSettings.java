package app.account;

import kotlin.jvm.internal.Intrinsics;

/**
 * Player preferences as stored in a backup. keys is null-checked on construction, and the other
 * reference fields are used without null checks in hashCode.
 */
public final class PlayerSettings {
    public final boolean autoNext;
    public final DanmakuMode danmaku;
    public final float danmakuAlpha;
    public final float danmakuScale;
    public final DanmakuSpeed danmakuSpeed;
    public final FrameMode frame;
    public final String keys;
    public final int quality;
    public final float speed;
    public final RequestHandler type;

    public PlayerSettings(int quality, float speed, boolean autoNext, RequestHandler type, FrameMode frame, DanmakuMode danmaku, float danmakuScale, float danmakuAlpha, DanmakuSpeed danmakuSpeed, String keys) {
        Intrinsics.checkNotNullParameter(keys, "keys");
        this.quality = quality;
        this.speed = speed;
        this.autoNext = autoNext;
        this.type = type;
        this.frame = frame;
        this.danmaku = danmaku;
        this.danmakuScale = danmakuScale;
        this.danmakuAlpha = danmakuAlpha;
        this.danmakuSpeed = danmakuSpeed;
        this.keys = keys;
    }

    // Each set bit in mask keeps the matching value of source instead of the argument.
    public static PlayerSettings copy(PlayerSettings source, int quality, float speed, boolean autoNext, FrameMode frame, DanmakuMode danmaku, float danmakuScale, float danmakuAlpha, DanmakuSpeed danmakuSpeed, String keys, int mask) {
        int newQuality = (mask & 1) != 0 ? source.quality : quality;
        float newSpeed = (mask & 2) != 0 ? source.speed : speed;
        boolean newAutoNext = (mask & 4) != 0 ? source.autoNext : autoNext;
        RequestHandler sourceType = source.type;
        FrameMode newFrame = (mask & 16) != 0 ? source.frame : frame;
        DanmakuMode newDanmaku = (mask & 32) != 0 ? source.danmaku : danmaku;
        float newDanmakuScale = (mask & 64) != 0 ? source.danmakuScale : danmakuScale;
        float newDanmakuAlpha = (mask & 128) != 0 ? source.danmakuAlpha : danmakuAlpha;
        DanmakuSpeed newDanmakuSpeed = (mask & 256) != 0 ? source.danmakuSpeed : danmakuSpeed;
        String newKeys = (mask & 512) != 0 ? source.keys : keys;
        // Checked after merging, so a null argument is accepted when its mask bit selects the
        // source value.
        Intrinsics.checkNotNullParameter(newFrame, "frame");
        Intrinsics.checkNotNullParameter(newDanmaku, "danmaku");
        Intrinsics.checkNotNullParameter(newDanmakuSpeed, "danmakuSpeed");
        Intrinsics.checkNotNullParameter(newKeys, "keys");
        return new PlayerSettings(newQuality, newSpeed, newAutoNext, sourceType, newFrame, newDanmaku, newDanmakuScale, newDanmakuAlpha, newDanmakuSpeed, newKeys);
    }

    @Override // java.lang.Object
    public final boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof PlayerSettings)) {
            return false;
        }
        PlayerSettings that = (PlayerSettings) obj;
        // Floats use Float.compare, so NaN equals NaN while 0.0f and -0.0f differ. Enum-like
        // fields compare by identity.
        return this.quality == that.quality && Float.compare(this.speed, that.speed) == 0 && this.autoNext == that.autoNext && this.type == that.type && this.frame == that.frame && this.danmaku == that.danmaku && Float.compare(this.danmakuScale, that.danmakuScale) == 0 && Float.compare(this.danmakuAlpha, that.danmakuAlpha) == 0 && this.danmakuSpeed == that.danmakuSpeed && Intrinsics.areEqual(this.keys, that.keys);
    }

    @Override // java.lang.Object
    public final int hashCode() {
        int result = Integer.hashCode(this.quality) * 31;
        result = (Float.hashCode(this.speed) + result) * 31;
        result = (Boolean.hashCode(this.autoNext) + result) * 31;
        // type must be non-null here.
        result = (this.type.hashCode() + result) * 31;
        result = (this.frame.hashCode() + result) * 31;
        result = (this.danmaku.hashCode() + result) * 31;
        result = (Float.hashCode(this.danmakuScale) + result) * 31;
        result = (Float.hashCode(this.danmakuAlpha) + result) * 31;
        result = (this.danmakuSpeed.hashCode() + result) * 31;
        return this.keys.hashCode() + result;
    }

    @Override // java.lang.Object
    public final String toString() {
        // The printed label is "BackupSettings".
        return "BackupSettings(quality=" + this.quality + ", speed=" + this.speed + ", autoNext=" + this.autoNext + ", type=" + this.type + ", frame=" + this.frame + ", danmaku=" + this.danmaku + ", danmakuScale=" + this.danmakuScale + ", danmakuAlpha=" + this.danmakuAlpha + ", danmakuSpeed=" + this.danmakuSpeed + ", keys=" + this.keys + ")";
    }
}
