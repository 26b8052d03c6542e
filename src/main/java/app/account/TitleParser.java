package app.account;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import kotlin.jvm.internal.Intrinsics;
import kotlin.text.StringsKt;

/**
 * Splits a show title into its base title and season number: "逆袭人生 第二季" gives
 * ("逆袭人生", 2), "逆袭人生（第3季）" gives ("逆袭人生", 3). A title without a season mark is its
 * own base title with season 0.
 */
public final class TitleParser {
    public static final TitleParser INSTANCE = new TitleParser();

    /**
     * A season mark at the end of the title, optionally in brackets: 第N季 (N in digits or Chinese
     * numerals) or "Season N" / "S N".
     */
    private static final Pattern SEASON = Pattern.compile(
            "[\\s·:：\\-_]*[（(【\\[]?\\s*(?:第\\s*([0-9]{1,3}|[零一二两三四五六七八九十]{1,3})\\s*季|(?:season|s)\\s*([0-9]{1,3}))\\s*[）)】\\]]?\\s*$",
            Pattern.CASE_INSENSITIVE);

    /**
     * The result of parse: the title without its season mark, and the season (0 when none).
     */
    public static final class Parsed {
        public final String title;
        public final int season;

        public Parsed(String title, int season) {
            this.title = title;
            this.season = season;
        }

        @Override
        public final String toString() {
            return "Parsed(title=" + title + ", season=" + season + ")";
        }
    }

    private TitleParser() {
    }

    public static Parsed parse(String title) {
        Intrinsics.checkNotNullParameter(title, "title");
        String trimmed = StringsKt.trim(title).toString();
        Matcher matcher = SEASON.matcher(trimmed);
        if (!matcher.find()) {
            return new Parsed(trimmed, 0);
        }
        String digits = matcher.group(1) != null ? matcher.group(1) : matcher.group(2);
        int season = digits.charAt(0) >= '0' && digits.charAt(0) <= '9' ? Integer.parseInt(digits) : chineseNumber(digits);
        String base = StringsKt.trim(trimmed.substring(0, matcher.start())).toString();
        // A title that is nothing but a season mark keeps its text as the base title.
        return new Parsed(base.length() == 0 ? trimmed : base, season);
    }

    /**
     * Reads 一 … 九十九 (and 两 for 2).
     */
    private static int chineseNumber(String text) {
        String digits = "零一二三四五六七八九";
        int value = 0;
        int pending = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '十') {
                value += (pending == 0 ? 1 : pending) * 10;
                pending = 0;
            } else {
                pending = c == '两' ? 2 : digits.indexOf(c);
            }
        }
        return value + pending;
    }
}
