package app.account;

import d1.j_2;
import j1.h_2;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import util.HashCombiner;

public abstract class ImageUrls {
    public static final j_2 signHostPattern = new j_2("^p\\d+-reading-sign\\.fqnovelpic\\.com$");
    public static final j_2 novelHostPattern = new j_2("^p\\d+-novel\\.byteimg\\.com$");
    public static final j_2 templatePattern = new j_2("~tplv-[^?/]+");

    // Points images on the known novel image hosts at the 640px wide webp variant; other URLs are returned unchanged.
    public static String rewriteImageUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        if (url.length() == 0) {
            return url;
        }
        String afterScheme = h_2.G0(url, "//", url);
        String host = h_2.I0(afterScheme, '/', afterScheme);
        if (signHostPattern.b(host)) {
            String path = h_2.G0(url, "//", url);
            String textBefore = h_2.I0(path, '~', path);
            String imagePath = h_2.F0(h_2.I0(textBefore, '?', textBefore), '/', "");
            if (imagePath.length() != 0 && h_2.q0(url, '~')) {
                return HashCombiner.concat("https://p3-novel.byteimg.com/", imagePath, "~tplv-shrink:640:0.webp");
            }
        } else if (novelHostPattern.b(host)) {
            MatchResult find = templatePattern.a(url);
            if (find != null) {
                String substring = url.substring(find.getRange().getLast() + 1);
                Intrinsics.checkNotNullExpressionValue(substring, "substring(...)");
                String substring2 = url.substring(0, find.getRange().getFirst());
                Intrinsics.checkNotNullExpressionValue(substring2, "substring(...)");
                return substring2 + "~tplv-shrink:640:0.webp" + substring;
            }
        }
        return url;
    }
}
