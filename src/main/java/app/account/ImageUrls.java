/*
 * Abstract only as a holder for the static rewriter and the three regexes it uses. The host is
 * taken as the text between the first "//" and the next '/'. A URL without "//" is read as if it
 * began with the host.
 */
package app.account;

import kotlin.text.Regex;
import kotlin.text.StringsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;

public abstract class ImageUrls {
    public static final Regex signHostPattern = new Regex("^p\\d+-reading-sign\\.fqnovelpic\\.com$");
    public static final Regex novelHostPattern = new Regex("^p\\d+-novel\\.byteimg\\.com$");
    public static final Regex templatePattern = new Regex("~tplv-[^?/]+");

    // Points images on the known novel image hosts at the 640px wide webp variant; other URLs are returned unchanged.
    public static String rewriteImageUrl(String url) {
        Intrinsics.checkNotNullParameter(url, "url");
        if (url.length() == 0) {
            return url;
        }
        String afterScheme = StringsKt.substringAfter(url, "//", url);
        String host = StringsKt.substringBefore(afterScheme, '/', afterScheme);
        if (signHostPattern.matches(host)) {
            String path = StringsKt.substringAfter(url, "//", url);
            String textBefore = StringsKt.substringBefore(path, '~', path);
            // Takes the path before any '~' and '?', dropping the host. For a sign-host URL ending
            // in "/a/b~tplv-x.image?q=1" this yields "a/b", and the result is
            // "…/a/b~tplv-shrink:640:0.webp" on the fixed novel host, with the query dropped.
            String imagePath = StringsKt.substringAfter(StringsKt.substringBefore(textBefore, '?', textBefore), '/', "");
            // With an empty path or no '~' anywhere in the URL, a sign-host URL falls through and
            // is returned unchanged.
            if (imagePath.length() != 0 && StringsKt.contains(url, '~', false)) {
                return "https://p3-novel.byteimg.com/" + imagePath + "~tplv-shrink:640:0.webp";
            }
        } else if (novelHostPattern.matches(host)) {
            MatchResult template = templatePattern.find(url, 0);
            if (template != null) {
                // getRange is inclusive, so last + 1 starts the suffix. For
                // "…/img~tplv-abc.jpeg?x=1" the template "~tplv-abc.jpeg" is replaced and "?x=1"
                // is kept.
                String suffix = url.substring(template.getRange().getLast() + 1);
                Intrinsics.checkNotNullExpressionValue(suffix, "substring(...)");
                String prefix = url.substring(0, template.getRange().getFirst());
                Intrinsics.checkNotNullExpressionValue(prefix, "substring(...)");
                return prefix + "~tplv-shrink:640:0.webp" + suffix;
            }
        }
        return url;
    }
}
