package app.account;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

/**
 * A remote key that can be bound to a KeyAction through KeyMap.
 */
public enum KeyBinding {
    UP("上键"),
    DOWN("下键"),
    LEFT("左键"),
    RIGHT("右键"),
    MENU("菜单键"),
    OK("确认键");

    public static final EnumEntries<KeyBinding> VALUES = EnumEntriesKt.enumEntries(values());

    public final String label;

    KeyBinding(String label) {
        this.label = label;
    }
}
