package app.account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import J0.Q_2;
import P0.a_2;
import Q0.h_2;
import Q0.i_2;
import d1.e_2;
import util.HashCombiner;

/**
 * Static catalogue of content groups and their tags, looked up by exact path.
 */
public abstract class CategoryRegistry {

    /**
     * Every tag path is either the group path or "<group path>/<sub>", e.g. "comic-drama/fantasy".
     * A sub-path repeated across groups stays distinct because of the prefix.
     */
    public static final List GROUPS = i_2.T(new CategoryGroup[]{new CategoryGroup("漫剧", "comic-drama", buildTags("comic-drama", new a_2("脑洞", "creative"), new a_2("玄幻", "fantasy"), new a_2("剧情", "drama"), new a_2("末世", "apocalypse"), new a_2("豪门", "wealthy-family"), new a_2("奇幻", "wonder"), new a_2("科幻", "sci-fi"), new a_2("冒险", "adventure"))), new CategoryGroup("真人", "real-drama", buildTags("real-drama", new a_2("爱情", "romance"), new a_2("年代", "period"), new a_2("逆袭", "comeback"), new a_2("传奇", "legend"), new a_2("成长", "growth"), new a_2("家庭", "family"), new a_2("家族", "clan"), new a_2("萌宝", "cute-kids"), new a_2("悬疑", "suspense"), new a_2("惊悚", "thriller"), new a_2("恐怖", "horror"), new a_2("志怪", "supernatural"), new a_2("古装", "costume"), new a_2("玄幻", "fantasy"), new a_2("奇幻", "wonder"), new a_2("都市", "urban"), new a_2("青春", "youth"), new a_2("喜剧", "comedy"), new a_2("科幻", "sci-fi"), new a_2("灾难", "disaster"), new a_2("动作冒险", "action-adventure"), new a_2("战争", "war"), new a_2("综艺", "variety"), new a_2("剧情", "drama"))), new CategoryGroup("AI剧", "ai-drama", buildTags("ai-drama", new a_2("脑洞", "creative"), new a_2("玄幻", "fantasy"), new a_2("剧情", "drama"), new a_2("末世", "apocalypse"), new a_2("豪门", "wealthy-family"), new a_2("奇幻", "wonder"), new a_2("科幻", "sci-fi"), new a_2("冒险", "adventure")))});

    /**
     * Unknown paths come back unchanged. A bare group path resolves through its "全部" tag, e.g.
     * "real-drama" gives "真人 · 全部". Other tags give the group label and the tag label joined by "
     * · ".
     */
    public static String resolvePathLabel(String path) {
        e_2.e(path, "path");
        CategoryGroup group = findGroupByPath(path);
        if (group == null) {
            return path;
        }
        String groupLabel = group.label;
        List tags = group.tags;
        Object match = null;
        Iterator it = tags.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (e_2.a(((CategoryTag) next).path, path)) {
                match = next;
                break;
            }
        }
        CategoryTag categoryTag = (CategoryTag) match;
        if (categoryTag == null) {
            return groupLabel;
        }
        String tagLabel = categoryTag.label;
        return e_2.a(tagLabel, "全部") ? groupLabel.concat(" · 全部") : HashCombiner.join(groupLabel, " · ", tagLabel);
    }

    /**
     * Returns the first group holding a tag whose path equals the argument exactly, or null.
     * Prefixes never match.
     */
    public static CategoryGroup findGroupByPath(String path) {
        e_2.e(path, "path");
        Iterator it = GROUPS.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            ArrayList tags = ((CategoryGroup) next).tags;
            if (!tags.isEmpty()) {
                Iterator tagIterator = tags.iterator();
                while (tagIterator.hasNext()) {
                    if (e_2.a(((CategoryTag) tagIterator.next()).path, path)) {
                        return (CategoryGroup) next;
                    }
                }
            }
        }
        return null;
    }

    // An "all" tag for the group path, followed by one tag per (label, sub-path) pair.
    public static ArrayList buildTags(String path, a_2... pairs) {
        // This head tag reuses the group path itself, which is what lets a bare group path be
        // found by findGroupByPath.
        List head = Q_2.w(new CategoryTag("全部", path));
        ArrayList tags = new ArrayList(pairs.length);
        for (a_2 pair : pairs) {
            tags.add(new CategoryTag((String) pair.d, path + "/" + pair.e));
        }
        return h_2.n0(head, tags);
    }
}
