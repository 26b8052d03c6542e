package app.actions;

import java.util.List;

import kotlin.Pair;

public abstract class LibrarySections {
    /**
     * Each pair maps a section key to its label, in list order.
     */
    public static final List SECTIONS = Q0.i_2.T(new Pair[]{new Pair("history", "历史"), new Pair("favorites", "收藏"), new Pair("likes", "点赞"), new Pair("reserves", "预约")});
}
