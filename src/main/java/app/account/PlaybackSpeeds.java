/*
 * Holds the six selectable playback speeds in ascending order and formats one as a label.
 */
package app.account;

import java.util.List;
import kotlin.collections.CollectionsKt;
import kotlin.text.StringsKt;

public abstract class PlaybackSpeeds {
    public static final List SPEEDS = CollectionsKt.listOf(new Float[]{0.75f, 1.0f, 1.25f, 1.5f, 1.75f, 2.0f});

    public static String formatSpeed(float speed) {
        // 1.0f becomes "1.0", which trims to "1×". 1.25f keeps its decimals and gives "1.25×".
        return StringsKt.removeSuffix(String.valueOf(speed), ".0").concat("\u00d7");
    }
}
