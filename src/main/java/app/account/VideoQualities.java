/*
 * Fixed list of three quality values in ascending order.
 */
package app.account;

import java.util.List;
import kotlin.collections.CollectionsKt;

public abstract class VideoQualities {
    public static final List QUALITIES = CollectionsKt.listOf(new Integer[]{480, 720, 1080});
}
