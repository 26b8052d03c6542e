package app.account;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * What a remote key does on the player screen. MainActivity's key handler switches on the ordinal,
 * so the order of the constants is the order of its branches.
 */
public enum KeyAction {
    SETTINGS("设置菜单"),
    EPISODES("选集"),
    TOGGLE_HUD("显示/隐藏控制栏"),
    PLAY_PAUSE("播放/暂停"),
    SEEK_BACK("快退"),
    SEEK_FORWARD("快进"),
    PREVIOUS_EPISODE("上一集"),
    NEXT_EPISODE("下一集"),
    NONE("无动作");

    /**
     * Every action in declaration order; the key-map menu lists them in this order.
     */
    public static final EnumEntries<KeyAction> actions = EnumEntriesKt.enumEntries(values());

    public final String label;

    KeyAction(String label) {
        this.label = label;
    }
}
