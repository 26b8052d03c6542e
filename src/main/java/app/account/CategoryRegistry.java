/*
 * Holds a fixed catalogue of category groups and turns a category path into a display label. Every
 * group's tags come from buildTags, so each tag path is either the group path itself or the group
 * path plus a slash and a sub-path. resolvePathLabel asks findGroupByPath for the group that owns
 * the path, then scans that group again for the exact tag to get its label.
 */
package app.account;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import kotlin.Pair;
import kotlin.collections.CollectionsKt;
import kotlin.jvm.internal.Intrinsics;

public abstract class CategoryRegistry {

    /**
     * Built once when the class loads. The same sub-path, such as fantasy, appears in several
     * groups, but the group prefix keeps the tag paths distinct: comic-drama/fantasy is not
     * real-drama/fantasy.
     */
    public static final List GROUPS = CollectionsKt.listOf(new CategoryGroup[]{new CategoryGroup("漫剧", "comic-drama", buildTags("comic-drama", new Pair("脑洞", "creative"), new Pair("玄幻", "fantasy"), new Pair("剧情", "drama"), new Pair("末世", "apocalypse"), new Pair("豪门", "wealthy-family"), new Pair("奇幻", "wonder"), new Pair("科幻", "sci-fi"), new Pair("冒险", "adventure"))), new CategoryGroup("真人", "real-drama", buildTags("real-drama", new Pair("爱情", "romance"), new Pair("年代", "period"), new Pair("逆袭", "comeback"), new Pair("传奇", "legend"), new Pair("成长", "growth"), new Pair("家庭", "family"), new Pair("家族", "clan"), new Pair("萌宝", "cute-kids"), new Pair("悬疑", "suspense"), new Pair("惊悚", "thriller"), new Pair("恐怖", "horror"), new Pair("志怪", "supernatural"), new Pair("古装", "costume"), new Pair("玄幻", "fantasy"), new Pair("奇幻", "wonder"), new Pair("都市", "urban"), new Pair("青春", "youth"), new Pair("喜剧", "comedy"), new Pair("科幻", "sci-fi"), new Pair("灾难", "disaster"), new Pair("动作冒险", "action-adventure"), new Pair("战争", "war"), new Pair("综艺", "variety"), new Pair("剧情", "drama"))), new CategoryGroup("AI剧", "ai-drama", buildTags("ai-drama", new Pair("脑洞", "creative"), new Pair("玄幻", "fantasy"), new Pair("剧情", "drama"), new Pair("末世", "apocalypse"), new Pair("豪门", "wealthy-family"), new Pair("奇幻", "wonder"), new Pair("科幻", "sci-fi"), new Pair("冒险", "adventure")))});

    public static String resolvePathLabel(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        CategoryGroup group = findGroupByPath(path);
        // An unknown path comes back unchanged, so the caller still gets a printable string.
        if (group == null) {
            return path;
        }
        String groupLabel = group.label;
        List tags = group.tags;
        Object match = null;
        Iterator it = tags.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            if (Intrinsics.areEqual(((CategoryTag) next).path, path)) {
                match = next;
                break;
            }
        }
        CategoryTag categoryTag = (CategoryTag) match;
        if (categoryTag == null) {
            return groupLabel;
        }
        String tagLabel = categoryTag.label;
        // Both branches give the group label, a middle dot and the tag label. "ai-drama/sci-fi"
        // gives "AI剧 · 科幻". The bare group path "real-drama" matches that group's 全部 tag and gives
        // "真人 · 全部".
        return Intrinsics.areEqual(tagLabel, "全部") ? groupLabel.concat(" · 全部") : groupLabel + " · " + tagLabel;
    }

    public static CategoryGroup findGroupByPath(String path) {
        Intrinsics.checkNotNullParameter(path, "path");
        Iterator it = GROUPS.iterator();
        while (it.hasNext()) {
            Object next = it.next();
            ArrayList tags = ((CategoryGroup) next).tags;
            // Groups are scanned in list order, and the first group holding a tag with exactly
            // this path wins. Matching compares whole tag paths, not prefixes.
            if (!tags.isEmpty()) {
                Iterator tagIterator = tags.iterator();
                while (tagIterator.hasNext()) {
                    if (Intrinsics.areEqual(((CategoryTag) tagIterator.next()).path, path)) {
                        return (CategoryGroup) next;
                    }
                }
            }
        }
        return null;
    }

    // An "all" tag for the group path, followed by one tag per (label, sub-path) pair.
    public static ArrayList buildTags(String path, Pair... pairs) {
        List head = CollectionsKt.listOf(new CategoryTag("全部", path));
        ArrayList tags = new ArrayList(pairs.length);
        for (Pair pair : pairs) {
            tags.add(new CategoryTag((String) pair.getFirst(), path + "/" + pair.getSecond()));
        }
        // The result holds pairs.length + 1 tags: the 全部 tag first, then one tag per pair in the
        // order given.
        return (ArrayList) CollectionsKt.plus(head, tags);
    }
}
