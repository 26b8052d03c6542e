/*
 * Fixed, ordered list of library section keys, each paired with its Chinese display title.
 */
package app.actions;

import java.util.List;

import kotlin.Pair;

public abstract class LibrarySections {
    public static final List SECTIONS = kotlin.collections.CollectionsKt.listOf(new Pair[]{new Pair("history", "历史"), new Pair("favorites", "收藏"), new Pair("likes", "点赞"), new Pair("reserves", "预约")});
}
