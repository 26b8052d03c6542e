/*
 * Splits a string into an ordered list of segments, where each recognised emoji sequence becomes
 * its own segment carrying an image file name and all other text is merged into plain runs.
 * segment first replaces bracketed tags in the input with whatever a LambdaMapper returns for each
 * match. It then walks the resulting string one sequence at a time with emojiSequenceEnd and looks
 * each whole sequence up in emojiToImage. segmentCached puts segmentCache in front of segment and
 * holds the cache's lock for the whole lookup, compute and store. The static initializer builds
 * the alias table, the image table, the tag regex and the cache once, when the class is loaded.
 */
package app.account;

import app.actions.LambdaMapper;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import kotlin.Pair;
import kotlin.TuplesKt;
import kotlin.collections.MapsKt;
import kotlin.jvm.internal.Intrinsics;
import kotlin.text.MatchResult;
import kotlin.text.Regex;

/**
 * Holds only static tables and functions; the class is abstract and declares no instance members,
 * so callers use it through its static members.
 */
public abstract class EmojiSplitter {
   /**
    * Alias text mapped to the emoji string it stands for.
    */
   public static final Map emojiByAlias;
   public static final Map emojiToImage;
   /**
    * Matches one tag in any of three bracket styles, with the inner text captured as group 1, 2 or
    * 3 depending on the style. The inner text must be 1 to 16 characters and may contain no
    * bracket character of any of the three styles and no CR or LF, so tags can't nest or span
    * lines.
    */
   public static final Regex tagPattern;
   /**
    * Shared cache from input text to its finished segment list; segmentCached reads and writes it
    * only while synchronized on this object.
    */
   public static final LruMap segmentCache;

   static {
      // Alias pairs for emojiByAlias, alias first and emoji string second. Several aliases share
      // the same emoji, and some values are two emoji in a row or a joined sequence rather than a
      // single code point.
      Pair[] pairs = new Pair[]{
         TuplesKt.to(
            "\u5077\u7b11", "\ud83e\udd2d"
         ),
         TuplesKt.to(
            "\u6342\u5634\u7b11", "\ud83e\udd2d"
         ),
         TuplesKt.to(
            "\u7b11\u54ed", "\ud83d\ude02"
         ),
         TuplesKt.to(
            "\u6342\u8138", "\ud83e\udd26"
         ),
         TuplesKt.to(
            "\u5fae\u7b11", "\ud83d\ude42"
         ),
         TuplesKt.to(
            "\u5927\u7b11", "\ud83d\ude06"
         ),
         TuplesKt.to(
            "\u5472\u7259", "\ud83d\ude01"
         ),
         TuplesKt.to(
            "\u5c2c\u7b11", "\ud83d\ude05"
         ),
         TuplesKt.to(
            "\u5bb3\u7f9e", "\ud83d\ude0a"
         ),
         TuplesKt.to(
            "\u5978\u7b11", "\ud83d\ude0f"
         ),
         TuplesKt.to(
            "\u574f\u7b11", "\ud83d\ude0f"
         ),
         TuplesKt.to(
            "\u8d5e", "\ud83d\udc4d"
         ),
         TuplesKt.to(
            "\u70b9\u8d5e", "\ud83d\udc4d"
         ),
         TuplesKt.to(
            "\u9f13\u638c", "\ud83d\udc4f"
         ),
         TuplesKt.to(
            "\u6d41\u6cea", "\ud83d\ude22"
         ),
         TuplesKt.to(
            "\u5927\u54ed", "\ud83d\ude2d"
         ),
         TuplesKt.to(
            "\u6cea\u5954", "\ud83d\ude2d"
         ),
         TuplesKt.to(
            "\u53d1\u6012", "\ud83d\ude20"
         ),
         TuplesKt.to(
            "\u6124\u6012", "\ud83d\ude21"
         ),
         TuplesKt.to(
            "\u60ca\u8bb6", "\ud83d\ude2e"
         ),
         TuplesKt.to(
            "\u60ca\u5446", "\ud83d\ude32"
         ),
         TuplesKt.to(
            "\u9707\u60ca", "\ud83d\ude31"
         ),
         TuplesKt.to(
            "\u601d\u8003", "\ud83e\udd14"
         ),
         TuplesKt.to(
            "\u7075\u5149\u4e00\u95ea",
            "\ud83d\udca1"
         ),
         TuplesKt.to(
            "\u7231\u6155", "\ud83d\ude0d"
         ),
         TuplesKt.to(
            "\u8272", "\ud83d\ude0d"
         ),
         TuplesKt.to(
            "\u9177", "\ud83d\ude0e"
         ),
         TuplesKt.to(
            "\u9177\u62fd", "\ud83d\ude0e"
         ),
         TuplesKt.to(
            "\u8c03\u76ae", "\ud83d\ude1b"
         ),
         TuplesKt.to(
            "\u5410\u820c", "\ud83d\ude1b"
         ),
         TuplesKt.to(
            "\u5f97\u610f", "\ud83d\ude0f"
         ),
         TuplesKt.to(
            "\u95ed\u5634", "\ud83e\udd10"
         ),
         TuplesKt.to(
            "\u56f0", "\ud83d\ude2a"
         ),
         TuplesKt.to(
            "\u7761", "\ud83d\ude34"
         ),
         TuplesKt.to(
            "\u7761\u89c9", "\ud83d\ude34"
         ),
         TuplesKt.to(
            "\u6655", "\ud83d\ude35"
         ),
         TuplesKt.to(
            "\u6d41\u6c57", "\ud83d\ude13"
         ),
         TuplesKt.to(
            "\u51b7\u6c57", "\ud83d\ude30"
         ),
         TuplesKt.to(
            "\u4eb2\u4eb2", "\ud83d\ude18"
         ),
         TuplesKt.to(
            "\u98de\u543b", "\ud83d\ude18"
         ),
         TuplesKt.to(
            "\u62e5\u62b1", "\ud83e\udd17"
         ),
         TuplesKt.to(
            "\u63e1\u624b", "\ud83e\udd1d"
         ),
         TuplesKt.to(
            "\u7948\u7977", "\ud83d\ude4f"
         ),
         TuplesKt.to(
            "\u62b1\u62f3", "\ud83d\ude4f"
         ),
         TuplesKt.to(
            "\u52a0\u6cb9", "\ud83d\udcaa"
         ),
         TuplesKt.to(
            "\u8036", "\u270c\ufe0f"
         ),
         TuplesKt.to(
            "\u80dc\u5229", "\u270c\ufe0f"
         ),
         TuplesKt.to(
            "OK", "\ud83d\udc4c"
         ),
         TuplesKt.to(
            "\u7231\u5fc3", "\u2764\ufe0f"
         ),
         TuplesKt.to(
            "\u6bd4\u5fc3", "\u2764\ufe0f"
         ),
         TuplesKt.to(
            "\u5fc3\u788e", "\ud83d\udc94"
         ),
         TuplesKt.to(
            "\u73ab\u7470", "\ud83c\udf39"
         ),
         TuplesKt.to(
            "\u793c\u7269", "\ud83c\udf81"
         ),
         TuplesKt.to(
            "\u5e86\u795d", "\ud83c\udf89"
         ),
         TuplesKt.to(
            "\u86cb\u7cd5", "\ud83c\udf82"
         ),
         TuplesKt.to(
            "\u5564\u9152", "\ud83c\udf7a"
         ),
         TuplesKt.to(
            "\u5496\u5561", "\u2615\ufe0f"
         ),
         TuplesKt.to(
            "\u72d7\u5934", "\ud83d\udc36"
         ),
         TuplesKt.to(
            "\u723d", "\ud83d\ude06"
         ),
         TuplesKt.to(
            "\u6012", "\ud83d\ude20"
         ),
         TuplesKt.to(
            "\u53d1\u5446", "\ud83d\ude36"
         ),
         TuplesKt.to(
            "\u62a0\u9f3b", "\ud83d\udc43"
         ),
         TuplesKt.to(
            "\u8214\u5c4f", "\ud83d\ude0b"
         ),
         TuplesKt.to(
            "\u770b", "\ud83d\udc40"
         ),
         TuplesKt.to(
            "\u611f\u8c22", "\ud83d\ude4f"
         ),
         TuplesKt.to(
            "\u62b1\u62b1\u4f60", "\ud83e\udd17"
         ),
         TuplesKt.to(
            "\u5c34\u5c2c\u6d41\u6c57",
            "\ud83d\ude05"
         ),
         TuplesKt.to(
            "\u6233\u624b\u624b", "\ud83d\udc49\ud83d\udc48"
         ),
         TuplesKt.to(
            "\u661f\u661f\u773c", "\ud83e\udd29"
         ),
         TuplesKt.to(
            "\u6740\u9a6c\u7279", "\ud83d\ude0e"
         ),
         TuplesKt.to(
            "\u9ec4\u8138\u5e72\u676f",
            "\ud83c\udf7b"
         ),
         TuplesKt.to(
            "\u62b1\u7d27\u81ea\u5df1",
            "\ud83e\udd17"
         ),
         TuplesKt.to(
            "\u62dc\u62dc", "\ud83d\udc4b"
         ),
         TuplesKt.to(
            "\u70ed\u5316\u4e86", "\ud83e\udd75"
         ),
         TuplesKt.to(
            "\u9ec4\u8138\u7948\u7977",
            "\ud83d\ude4f"
         ),
         TuplesKt.to(
            "\u61f5", "\ud83d\ude35"
         ),
         TuplesKt.to(
            "\u4e3e\u624b", "\ud83d\ude4b"
         ),
         TuplesKt.to(
            "\u52a0\u529f\u5fb7", "\ud83d\ude4f"
         ),
         TuplesKt.to(
            "\u644a\u624b", "\ud83e\udd37"
         ),
         TuplesKt.to(
            "\u65e0\u8bed\u6d41\u6c57", "\ud83d\ude13"
         ),
         TuplesKt.to(
            "\u7eed\u706b\u82b1\u5427", "\ud83d\udd25"
         ),
         TuplesKt.to(
            "\u70b9\u706b", "\ud83d\udd25"
         ),
         TuplesKt.to(
            "\u54ed\u54ed", "\ud83d\ude22"
         ),
         TuplesKt.to(
            "\u5410\u820c\u5c0f\u72d7",
            "\ud83d\udc36\ud83d\ude1b"
         ),
         TuplesKt.to(
            "\u9001\u82b1", "\ud83d\udc90"
         ),
         TuplesKt.to(
            "\u7231\u5fc3\u624b", "\u2764\ufe0f"
         ),
         TuplesKt.to(
            "\u8d34\u8d34", "\ud83e\udd17"
         ),
         TuplesKt.to(
            "\u7075\u673a\u4e00\u52a8",
            "\ud83d\udca1"
         ),
         TuplesKt.to(
            "\u6253\u8138", "\ud83e\udd26"
         ),
         TuplesKt.to(
            "\u673a\u667a", "\ud83e\udde0"
         ),
         TuplesKt.to(
            "\u9001\u5fc3", "\ud83d\udc9d"
         ),
         TuplesKt.to(
            "666", "\ud83e\udd19"
         ),
         TuplesKt.to(
            "\u6765\u770b\u6211", "\ud83d\udc40"
         ),
         TuplesKt.to(
            "\u4e00\u8d77\u52a0\u6cb9",
            "\ud83d\udcaa"
         ),
         TuplesKt.to(
            "\u54c8\u6b20", "\ud83d\ude2a"
         ),
         TuplesKt.to(
            "\u8870", "\ud83d\ude1e"
         ),
         TuplesKt.to(
            "\u7591\u95ee", "\u2753"
         ),
         TuplesKt.to(
            "\u6ce3\u4e0d\u6210\u58f0",
            "\ud83d\ude2d"
         ),
         TuplesKt.to(
            "\u5c0f\u9f13\u638c", "\ud83d\udc4f"
         ),
         TuplesKt.to(
            "\u5927\u91d1\u7259", "\ud83d\ude01"
         ),
         TuplesKt.to(
            "\u77f3\u5316", "\ud83d\ude28"
         ),
         TuplesKt.to(
            "\u5410\u8840", "\ud83d\ude35\ud83d\udc94"
         ),
         TuplesKt.to(
            "\u53ef\u601c", "\ud83e\udd7a"
         ),
         TuplesKt.to(
            "\u5618", "\ud83e\udd2b"
         ),
         TuplesKt.to(
            "\u6487\u5634", "\ud83d\ude12"
         ),
         TuplesKt.to(
            "\u61a8\u7b11", "\ud83d\ude04"
         ),
         TuplesKt.to(
            "\u6293\u72c2", "\ud83d\ude2b"
         ),
         TuplesKt.to(
            "\u94b1", "\ud83d\udcb0"
         ),
         TuplesKt.to(
            "\u6050\u60e7", "\ud83d\ude28"
         ),
         TuplesKt.to(
            "\u6109\u5feb", "\ud83d\ude04"
         ),
         TuplesKt.to(
            "\u5feb\u54ed\u4e86", "\ud83e\udd7a"
         ),
         TuplesKt.to(
            "\u7ffb\u767d\u773c", "\ud83d\ude44"
         ),
         TuplesKt.to(
            "\u4e92\u7c89", "\ud83e\udd1d"
         ),
         TuplesKt.to(
            "\u6211\u60f3\u9759\u9759",
            "\ud83d\ude14"
         ),
         TuplesKt.to(
            "\u59d4\u5c48", "\ud83e\udd7a"
         ),
         TuplesKt.to(
            "\u9119\u89c6", "\ud83d\ude12"
         ),
         TuplesKt.to(
            "\u518d\u89c1", "\ud83d\udc4b"
         ),
         TuplesKt.to(
            "\u7d2b\u8587\u522b\u8d70",
            "\ud83e\udd7a\ud83d\udc4b"
         ),
         TuplesKt.to(
            "\u542c\u6b4c", "\ud83c\udfa7"
         ),
         TuplesKt.to(
            "\u6c42\u62b1\u62b1", "\ud83e\udd17"
         ),
         TuplesKt.to(
            "\u7edd\u671b\u7684\u51dd\u89c6",
            "\ud83d\ude11"
         ),
         TuplesKt.to(
            "\u4e0d\u5931\u793c\u8c8c\u7684\u5fae\u7b11",
            "\ud83d\ude42"
         ),
         TuplesKt.to(
            "\u4e0d\u770b", "\ud83d\ude48"
         ),
         TuplesKt.to(
            "\u88c2\u5f00", "\ud83d\udc94"
         ),
         TuplesKt.to(
            "\u5e72\u996d\u4eba", "\ud83c\udf5a"
         ),
         TuplesKt.to(
            "\u5446\u65e0\u8f9c", "\ud83d\ude07"
         ),
         TuplesKt.to(
            "\u767d\u773c", "\ud83d\ude44"
         ),
         TuplesKt.to(
            "\u732a\u5934", "\ud83d\udc37"
         ),
         TuplesKt.to(
            "\u51b7\u6f20", "\ud83d\ude10"
         ),
         TuplesKt.to(
            "\u6697\u4e2d\u89c2\u5bdf",
            "\ud83d\udc40"
         ),
         TuplesKt.to(
            "\u4e8c\u54c8", "\ud83d\udc36"
         ),
         TuplesKt.to(
            "\u83dc\u72d7", "\ud83d\udc36\ud83e\udd6c"
         ),
         TuplesKt.to(
            "\u9ed1\u8138", "\ud83c\udf1a"
         ),
         TuplesKt.to(
            "\u5c55\u5f00\u8bf4\u8bf4",
            "\ud83d\udcac"
         ),
         TuplesKt.to(
            "\u871c\u8702\u72d7",
            "\ud83d\udc36\ud83d\udc1d"
         ),
         TuplesKt.to(
            "\u67f4\u72ac", "\ud83d\udc15"
         ),
         TuplesKt.to(
            "\u6478\u5934", "\ud83d\udd90\ufe0f"
         ),
         TuplesKt.to(
            "\u76b1\u7709", "\ud83d\ude1f"
         ),
         TuplesKt.to(
            "\u64e6\u6c57", "\ud83d\ude13"
         ),
         TuplesKt.to(
            "\u7ea2\u8138", "\ud83d\ude33"
         ),
         TuplesKt.to(
            "\u505a\u9b3c\u8138", "\ud83d\ude1c"
         ),
         TuplesKt.to(
            "\u5f3a", "\ud83d\udc4d"
         ),
         TuplesKt.to(
            "\u5982\u82b1", "\ud83e\udd21"
         ),
         TuplesKt.to(
            "\u5410", "\ud83e\udd2e"
         ),
         TuplesKt.to(
            "\u60ca\u559c", "\ud83e\udd29"
         ),
         TuplesKt.to(
            "\u6572\u6253", "\ud83d\udd28"
         ),
         TuplesKt.to(
            "\u594b\u6597", "\ud83d\udcaa"
         ),
         TuplesKt.to(
            "\u5410\u5f69\u8679", "\ud83c\udf08"
         ),
         TuplesKt.to(
            "\u563f\u54c8", "\ud83d\udcaa"
         ),
         TuplesKt.to(
            "\u60ca\u6050", "\ud83d\ude31"
         ),
         TuplesKt.to(
            "\u56e7", "\ud83d\ude16"
         ),
         TuplesKt.to(
            "\u96be\u8fc7", "\ud83d\ude1e"
         ),
         TuplesKt.to(
            "\u659c\u773c", "\ud83d\ude12"
         ),
         TuplesKt.to(
            "\u9634\u9669", "\ud83d\ude0f"
         ),
         TuplesKt.to(
            "\u60a0\u95f2", "\ud83d\ude0c"
         ),
         TuplesKt.to(
            "\u5492\u9a82", "\ud83e\udd2c"
         ),
         TuplesKt.to(
            "\u5403\u74dc\u7fa4\u4f17",
            "\ud83c\udf49"
         ),
         TuplesKt.to(
            "\u54ed", "\ud83d\ude2d"
         ),
         TuplesKt.to(
            "\u7b11", "\ud83d\ude04"
         ),
         TuplesKt.to(
            "\u6ca1\u770b\u591f",
            "\ud83e\udd29"
         ),
         TuplesKt.to(
            "\u63a2\u7a76", "\ud83d\udd0d"
         ),
         TuplesKt.to(
            "\u5403\u74dc", "\ud83c\udf49"
         ),
         TuplesKt.to(
            "\u656c\u793c", "\ud83e\udee1"
         ),
         TuplesKt.to(
            "\u6c42\u7206\u66f4", "\ud83d\ude4f"
         ),
         TuplesKt.to(
            "\u9876\u5e16", "\u2b06\ufe0f"
         ),
         TuplesKt.to(
            "\u4ec0\u4e48", "\u2753"
         ),
         TuplesKt.to(
            "\u4f60\u7ec6\u54c1", "\ud83e\uddd0"
         ),
         TuplesKt.to(
            "\u91cd\u62f3\u51fa\u51fb",
            "\ud83d\udc4a"
         ),
         TuplesKt.to(
            "\u5b66\u4f1a\u4e86", "\ud83e\udd13"
         ),
         TuplesKt.to(
            "\u6311\u7709", "\ud83e\udd28"
         ),
         TuplesKt.to(
            "\u998b", "\ud83e\udd24"
         ),
         TuplesKt.to(
            "\u7eff\u5e3d\u5b50", "\ud83e\udde2"
         ),
         TuplesKt.to(
            "\u6562\u6012\u4e0d\u6562\u8a00",
            "\ud83d\ude24"
         ),
         TuplesKt.to(
            "\u6c42\u6c42\u4e86", "\ud83d\ude4f"
         ),
         TuplesKt.to(
            "\u773c\u542b\u70ed\u6cea",
            "\ud83e\udd7a"
         ),
         TuplesKt.to(
            "\u53f9\u6c14", "\ud83d\ude2e\u200d\ud83d\udca8"
         ),
         TuplesKt.to(
            "\u597d\u5f00\u5fc3", "\ud83d\ude04"
         ),
         TuplesKt.to(
            "\u4e0d\u662f\u5427", "\ud83d\ude32"
         ),
         TuplesKt.to(
            "\u97a0\u8eac", "\ud83d\ude47"
         ),
         TuplesKt.to(
            "\u8eba\u5e73", "\ud83d\udecc"
         ),
         TuplesKt.to(
            "\u4e5d\u8f6c\u5927\u80a0",
            "\ud83c\udf72"
         ),
         TuplesKt.to(
            "\u4e0d\u4f60\u4e0d\u60f3",
            "\ud83d\ude45"
         ),
         TuplesKt.to(
            "\u4e00\u5934\u4e71\u9ebb",
            "\ud83d\ude35"
         ),
         TuplesKt.to(
            "kisskiss", "\ud83d\ude18"
         ),
         TuplesKt.to(
            "\u4f60\u4e0d\u5927\u884c",
            "\ud83d\udc4e"
         ),
         TuplesKt.to(
            "\u5662\u4e70\u5c2c", "\ud83d\ude31"
         ),
         TuplesKt.to(
            "\u5b95\u673a", "\ud83d\ude35"
         ),
         TuplesKt.to(
            "\u82e6\u6da9", "\ud83d\ude23"
         ),
         TuplesKt.to(
            "\u901e\u5f3a\u843d\u6cea",
            "\ud83e\udd72"
         ),
         TuplesKt.to(
            "\u6c42\u673a\u4f4d-\u9ec4\u8138",
            "\ud83d\udccd"
         ),
         TuplesKt.to(
            "\u6c42\u673a\u4f4d3",
            "\ud83d\udccd"
         ),
         TuplesKt.to(
            "\u7cbe\u9009", "\u2b50"
         ),
         TuplesKt.to(
            "\u5f3a\u58ee", "\ud83d\udcaa"
         ),
         TuplesKt.to(
            "\u78b0\u62f3", "\ud83d\udc4a"
         ),
         TuplesKt.to(
            "\u51fb\u638c", "\ud83d\ude4c"
         ),
         TuplesKt.to(
            "\u5de6\u4e0a", "\u2196\ufe0f"
         ),
         TuplesKt.to(
            "\u52fe\u5f15", "\ud83d\ude0f"
         ),
         TuplesKt.to(
            "\u62f3\u5934", "\u270a"
         ),
         TuplesKt.to(
            "\u5f31", "\ud83d\udc4e"
         ),
         TuplesKt.to(
            "\u53f3\u8fb9", "\ud83d\udc49"
         ),
         TuplesKt.to(
            "\u5de6\u8fb9", "\ud83d\udc48"
         ),
         TuplesKt.to(
            "\u5634\u5507", "\ud83d\udc8b"
         ),
         TuplesKt.to(
            "\u51cb\u8c22", "\ud83e\udd40"
         ),
         TuplesKt.to(
            "\u5783\u573e", "\ud83d\uddd1\ufe0f"
         ),
         TuplesKt.to(
            "\u6492\u82b1", "\ud83c\udf89"
         ),
         TuplesKt.to(
            "\u52a0\u4e00", "\u2795"
         ),
         TuplesKt.to(
            "\u51cf\u4e00", "\u2796"
         ),
         TuplesKt.to(
            "okk", "\ud83d\udc4c"
         ),
         TuplesKt.to(
            "V5", "\ud83d\udcaa"
         ),
         TuplesKt.to(
            "\u7edd", "\ud83e\udd29"
         ),
         TuplesKt.to(
            "\u7ed9\u529b", "\ud83d\udcaa"
         ),
         TuplesKt.to(
            "\u7ea2\u5305", "\ud83e\udde7"
         ),
         TuplesKt.to(
            "\u5c4e", "\ud83d\udca9"
         ),
         TuplesKt.to(
            "\u53d1", "\ud83d\udcb0"
         ),
         TuplesKt.to(
            "18\u7981", "\ud83d\udd1e"
         ),
         TuplesKt.to(
            "\u70b8\u5f39", "\ud83d\udca3"
         ),
         TuplesKt.to(
            "\u897f\u74dc", "\ud83c\udf49"
         ),
         TuplesKt.to(
            "\u52a0\u9e21\u817f", "\ud83c\udf57"
         ),
         TuplesKt.to(
            "\u63e1\u722a", "\ud83d\udc3e"
         ),
         TuplesKt.to(
            "\u592a\u9633", "\u2600\ufe0f"
         ),
         TuplesKt.to(
            "\u6708\u4eae", "\ud83c\udf19"
         ),
         TuplesKt.to(
            "\u7ed9\u8dea\u4e86", "\ud83d\ude47"
         ),
         TuplesKt.to(
            "\u8549\u7eff", "\ud83d\ude30"
         ),
         TuplesKt.to(
            "\u624e\u5fc3", "\ud83d\udc94"
         ),
         TuplesKt.to(
            "\u80e1\u74dc", "\ud83e\udd52"
         ),
         TuplesKt.to(
            "\u6253call", "\ud83d\udce3"
         ),
         TuplesKt.to(
            "\u6813Q", "\ud83d\ude13"
         ),
         TuplesKt.to(
            "\u96ea\u82b1", "\u2744\ufe0f"
         ),
         TuplesKt.to(
            "\u5723\u8bde\u6811", "\ud83c\udf84"
         ),
         TuplesKt.to(
            "\u5e73\u5b89\u679c", "\ud83c\udf4e"
         ),
         TuplesKt.to(
            "\u5723\u8bde\u5e3d", "\ud83c\udf85"
         ),
         TuplesKt.to(
            "\u6c14\u7403", "\ud83c\udf88"
         ),
         TuplesKt.to(
            "\u70df\u82b1", "\ud83c\udf86"
         ),
         TuplesKt.to(
            "\u798f", "\ud83e\udde7"
         ),
         TuplesKt.to(
            "candy", "\ud83c\udf6c"
         ),
         TuplesKt.to(
            "\u7cd6\u846b\u82a6", "\ud83c\udf61"
         ),
         TuplesKt.to(
            "\u97ad\u70ae", "\ud83e\udde8"
         ),
         TuplesKt.to(
            "\u5143\u5b9d", "\ud83d\udcb0"
         ),
         TuplesKt.to(
            "\u706f\u7b3c", "\ud83c\udfee"
         ),
         TuplesKt.to(
            "\u9526\u9ca4", "\ud83c\udf8f"
         ),
         TuplesKt.to(
            "\u5de7\u514b\u529b", "\ud83c\udf6b"
         ),
         TuplesKt.to(
            "\u6212\u6307", "\ud83d\udc8d"
         ),
         TuplesKt.to(
            "\u68d2\u68d2\u7cd6", "\ud83c\udf6d"
         ),
         TuplesKt.to(
            "\u7eb8\u98de\u673a", "\u2708\ufe0f"
         ),
         TuplesKt.to(
            "\u7cbd\u5b50", "\ud83c\udf59"
         )
      };
      // mapOf builds a new map from the pair contents. If an alias key ever appears twice, the
      // later pair replaces the earlier value.
      emojiByAlias = MapsKt.mapOf(pairs);
      // The array variable is reused for the image table. The first map was already filled from
      // the old array and keeps no link to it, so this reassignment leaves emojiByAlias unchanged.
      pairs = new Pair[]{
         TuplesKt.to(
            "\ud83d\udd0d", "1f50d.webp"
         ),
         TuplesKt.to(
            "\ud83e\udee1", "1fae1.webp"
         ),
         TuplesKt.to(
            "\u2b06\ufe0f", "2b06-fe0f.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd28", "1f928.webp"
         ),
         TuplesKt.to(
            "\ud83e\uddd0", "1f9d0.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd13", "1f913.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd24", "1f924.webp"
         ),
         TuplesKt.to(
            "\u2196\ufe0f", "2196-fe0f.webp"
         ),
         TuplesKt.to(
            "\u2600\ufe0f", "2600-fe0f.webp"
         ),
         TuplesKt.to(
            "\u2615\ufe0f", "2615-fe0f.webp"
         ),
         TuplesKt.to(
            "\u2708\ufe0f", "2708-fe0f.webp"
         ),
         TuplesKt.to(
            "\u270a", "270a.webp"
         ),
         TuplesKt.to(
            "\u270c\ufe0f", "270c-fe0f.webp"
         ),
         TuplesKt.to(
            "\u2744\ufe0f", "2744-fe0f.webp"
         ),
         TuplesKt.to(
            "\u2753", "2753.webp"
         ),
         TuplesKt.to(
            "\u2764\ufe0f", "2764-fe0f.webp"
         ),
         TuplesKt.to(
            "\u2795", "2795.webp"
         ),
         TuplesKt.to(
            "\u2796", "2796.webp"
         ),
         TuplesKt.to(
            "\u2b50", "2b50.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf08", "1f308.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf19", "1f319.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf1a", "1f31a.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf39", "1f339.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf49", "1f349.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf4e", "1f34e.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf57", "1f357.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf59", "1f359.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf5a", "1f35a.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf61", "1f361.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf6b", "1f36b.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf6c", "1f36c.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf6d", "1f36d.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf72", "1f372.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf7a", "1f37a.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf7b", "1f37b.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf81", "1f381.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf82", "1f382.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf84", "1f384.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf85", "1f385.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf86", "1f386.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf88", "1f388.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf89", "1f389.webp"
         ),
         TuplesKt.to(
            "\ud83c\udf8f", "1f38f.webp"
         ),
         TuplesKt.to(
            "\ud83c\udfa7", "1f3a7.webp"
         ),
         TuplesKt.to(
            "\ud83c\udfee", "1f3ee.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc15", "1f415.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc1d", "1f41d.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc36", "1f436.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc37", "1f437.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc3e", "1f43e.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc40", "1f440.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc43", "1f443.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc48", "1f448.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc49", "1f449.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc4a", "1f44a.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc4b", "1f44b.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc4c", "1f44c.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc4d", "1f44d.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc4e", "1f44e.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc4f", "1f44f.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc8b", "1f48b.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc8d", "1f48d.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc90", "1f490.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc94", "1f494.webp"
         ),
         TuplesKt.to(
            "\ud83d\udc9d", "1f49d.webp"
         ),
         TuplesKt.to(
            "\ud83d\udca1", "1f4a1.webp"
         ),
         TuplesKt.to(
            "\ud83d\udca3", "1f4a3.webp"
         ),
         TuplesKt.to(
            "\ud83d\udca9", "1f4a9.webp"
         ),
         TuplesKt.to(
            "\ud83d\udcaa", "1f4aa.webp"
         ),
         TuplesKt.to(
            "\ud83d\udcac", "1f4ac.webp"
         ),
         TuplesKt.to(
            "\ud83d\udcb0", "1f4b0.webp"
         ),
         TuplesKt.to(
            "\ud83d\udccd", "1f4cd.webp"
         ),
         TuplesKt.to(
            "\ud83d\udce3", "1f4e3.webp"
         ),
         TuplesKt.to(
            "\ud83d\udd1e", "1f51e.webp"
         ),
         TuplesKt.to(
            "\ud83d\udd25", "1f525.webp"
         ),
         TuplesKt.to(
            "\ud83d\udd28", "1f528.webp"
         ),
         TuplesKt.to(
            "\ud83d\udd90\ufe0f", "1f590-fe0f.webp"
         ),
         TuplesKt.to(
            "\ud83d\uddd1\ufe0f", "1f5d1-fe0f.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude01", "1f601.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude02", "1f602.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude04", "1f604.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude05", "1f605.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude06", "1f606.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude07", "1f607.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude0a", "1f60a.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude0b", "1f60b.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude0c", "1f60c.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude0d", "1f60d.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude0e", "1f60e.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude0f", "1f60f.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude10", "1f610.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude11", "1f611.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude12", "1f612.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude13", "1f613.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude14", "1f614.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude16", "1f616.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude18", "1f618.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude1b", "1f61b.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude1c", "1f61c.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude1e", "1f61e.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude1f", "1f61f.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude20", "1f620.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude21", "1f621.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude22", "1f622.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude23", "1f623.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude24", "1f624.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude28", "1f628.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude2a", "1f62a.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude2b", "1f62b.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude2d", "1f62d.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude2e", "1f62e.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude2e\u200d\ud83d\udca8",
            "1f62e-200d-1f4a8.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude30", "1f630.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude31", "1f631.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude32", "1f632.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude33", "1f633.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude34", "1f634.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude35", "1f635.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude36", "1f636.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude42", "1f642.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude44", "1f644.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude45", "1f645.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude47", "1f647.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude48", "1f648.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude4b", "1f64b.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude4c", "1f64c.webp"
         ),
         TuplesKt.to(
            "\ud83d\ude4f", "1f64f.webp"
         ),
         TuplesKt.to(
            "\ud83d\udecc", "1f6cc.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd10", "1f910.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd14", "1f914.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd17", "1f917.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd19", "1f919.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd1d", "1f91d.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd21", "1f921.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd26", "1f926.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd29", "1f929.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd2b", "1f92b.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd2c", "1f92c.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd2d", "1f92d.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd2e", "1f92e.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd37", "1f937.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd40", "1f940.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd52", "1f952.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd6c", "1f96c.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd72", "1f972.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd75", "1f975.webp"
         ),
         TuplesKt.to(
            "\ud83e\udd7a", "1f97a.webp"
         ),
         TuplesKt.to(
            "\ud83e\udde0", "1f9e0.webp"
         ),
         TuplesKt.to(
            "\ud83e\udde2", "1f9e2.webp"
         ),
         TuplesKt.to(
            "\ud83e\udde7", "1f9e7.webp"
         ),
         TuplesKt.to(
            "\ud83e\udde8", "1f9e8.webp"
         )
      };
      // Keys here are full emoji sequences, including the variation-selector and joiner forms, so
      // each key must equal a token emojiSequenceEnd can produce to ever be found.
      emojiToImage = MapsKt.mapOf(pairs);
      // Each alternative keeps its own capture group, so a consumer of the match must check which
      // of the three groups is non-null. The 16-character limit keeps long bracketed prose from
      // being treated as a tag.
      tagPattern = new Regex(
         "\\[([^\\[\\]\u3010\u3011\uff3b\uff3d\\r\\n]{1,16})\\]|\u3010([^\\[\\]\u3010\u3011\uff3b\uff3d\\r\\n]{1,16})\u3011|\uff3b([^\\[\\]\u3010\u3011\uff3b\uff3d\\r\\n]{1,16})\uff3d"
      );
      // Created with a capacity of 64, a factor of 0.75 and the flag true. All access from this
      // class goes through segmentCached's synchronized block.
      segmentCache = new LruMap(64, 0.75F, true);
   }

   // Returns the index after the emoji sequence starting at start: variation selectors,
   // the keycap mark and skin tone modifiers are absorbed, and ZWJ joins the next sequence.
   public static final int emojiSequenceEnd(int start, String text) {
      // The first code point is always consumed whether or not it is an emoji, so the result is at
      // least one code point past start. This guarantees progress for segment's loop. Start must
      // be a valid index into text, or codePointAt throws.
      int end = Character.charCount(text.codePointAt(start)) + start;

      // Keeps extending the sequence while the next code point is a modifier that belongs to it.
      // The loop stops at the end of the string or at the first code point that neither modifies
      // nor joins the sequence.
      while (end < text.length()) {
         int cp = text.codePointAt(end);
         // Code points 65038 and 65039 are the two variation selectors, 8419 is the keycap mark,
         // and 127995 up to but not including 128000 covers the five skin tone modifiers. Any of
         // these falls to the absorb step below, and anything else is tested as a joiner.
         if (cp != 65038 && cp != 65039 && cp != 8419 && (127995 > cp || cp >= 128000)) {
            if (cp != 8205 || end + Character.charCount(cp) >= text.length()) {
               break;
            }

            end = emojiSequenceEnd(end + Character.charCount(cp), text);
            continue;
         }

         end += Character.charCount(cp);
      }

      // The result is an exclusive end index, ready for substring(start, end). It never exceeds
      // text.length() because the loop only advances while end is below it.
      return end;
   }

   /**
    * Returns the cached segment list for text, or computes and stores it on a miss. Equal strings
    * share one list instance, which is acceptable because segment returns an unmodifiable view
    * over a list nothing else holds.
    */
   public static final List segmentCached(String text) {
      // A null argument fails here with an exception naming "text", before the lock is taken or
      // the cache is touched.
      Intrinsics.checkNotNullParameter(text, "text");
      // The lock covers the miss check, the call to segment and the put together. Two threads
      // asking for the same text therefore can't both compute and store it, but segment also runs
      // while the lock is held, so other callers wait for it.
      synchronized (segmentCache) {
         List segments = (List) segmentCache.get(text);
         if (segments == null) {
            // A null from get is treated as a miss. segment never returns null, so a stored entry
            // is never mistaken for an absent one.
            segments = segment(text);
            segmentCache.put(text, segments);
         }

         return segments;
      }
   }

   public static final List segment(String text) {
      ArrayList result = new ArrayList();
      StringBuilder plain = new StringBuilder();
      // Null input fails here with an exception naming "text", before any matching begins. The two
      // builders above are only allocated, not yet used.
      Intrinsics.checkNotNullParameter(text, "text");
      // The mapper receives each tag match and its result is spliced in place of the tag, so what
      // a tag turns into is decided entirely by this mapper.
      LambdaMapper mapper = new LambdaMapper(14);
      // Searches from index 0. A null result means the string has no tag at all, and the original
      // string is segmented as is, without copying.
      MatchResult match = tagPattern.find(text, 0);
      String source;
      if (match != null) {
         // Replace every bracketed alias tag with what the mapper yields for it
         int length = text.length();
         // Sized to the input length as a starting capacity only; replacements may be longer or
         // shorter than their tags.
         StringBuilder replaced = new StringBuilder(length);

         int last = 0;
         do {
            // Copies the untouched text between the previous tag's end and this tag's start. The
            // first time round, last is 0, so any text before the first tag is kept.
            replaced.append(text, last, match.getRange().getFirst());
            // The mapper's result replaces the whole match, brackets included. The cast assumes
            // the mapper returns a CharSequence and would throw a ClassCastException otherwise.
            replaced.append((CharSequence)mapper.invoke(match));
            // getRange() is inclusive of its last index, so adding 1 gives the first index after
            // the tag. For a tag covering indices 2 to 6, last becomes 7.
            last = match.getRange().getLast() + 1;
            // Moves to the next non-overlapping match after this one. The loop ends when no match
            // remains or when the tag reached the end of the string.
            match = match.next();
         } while (last < length && match != null);

         // Appends whatever follows the final tag. When the last tag ends the string, last equals
         // length and nothing is added.
         if (last < length) {
            replaced.append(text, last, length);
         }

         source = replaced.toString();
         Intrinsics.checkNotNullExpressionValue(source, "toString(...)");
      } else {
         // No tag was found, so the input is scanned directly.
         source = text;
      }

      // Index always sits on a code point boundary, because it only ever takes values returned by
      // emojiSequenceEnd.
      int index = 0;

      while(index < source.length()) {
         // Each step consumes one base code point plus its modifiers and joined parts. Non-emoji
         // characters are also consumed here, normally one code point at a time, and the loop
         // always advances because the end is past index.
         int next = emojiSequenceEnd(index, source);
         String token = source.substring(index, next);
         Intrinsics.checkNotNullExpressionValue(token, "substring(...)");
         // Only an exact match of the whole token counts. A sequence whose modifiers differ from
         // every key, such as one with a skin tone modifier added, is treated as plain text.
         String image = (String) emojiToImage.get(token);
         // Unknown tokens are buffered rather than emitted, so a run of ordinary characters
         // becomes one segment instead of one per code point.
         if (image == null) {
            plain.append(token);
         } else {
            // Before an emoji segment is added, any buffered plain text is emitted first, so
            // segment order matches the text order.
            if (plain.length() > 0) {
               String pending = plain.toString();
               Intrinsics.checkNotNullExpressionValue(pending, "toString(...)");
               result.add(new TextSegment(pending, null));
               // Clears the buffer so the next plain run starts empty. Without this, earlier text
               // would be repeated in the following plain segment.
               plain.setLength(0);
            }

            // The segment keeps the emoji token as text alongside its file name. The null image
            // used for plain runs is what tells the two kinds apart.
            result.add(new TextSegment(token, image));
         }

         // Continues from the exclusive end of the token just handled, so no char is skipped or
         // read twice.
         index = next;
      }

      // Emits text left after the last emoji, or the whole input when it had no known emoji. The
      // length check keeps an empty plain segment out of the list.
      if (plain.length() > 0) {
         String rest = plain.toString();
         Intrinsics.checkNotNullExpressionValue(rest, "toString(...)");
         result.add(new TextSegment(rest, null));
         plain.setLength(0);
      }

      // The unmodifiable wrapper lets segmentCached hand the same cached list to every caller
      // without any caller changing it for the others.
      List segments = Collections.unmodifiableList(result);
      Intrinsics.checkNotNullExpressionValue(segments, "unmodifiableList(...)");
      return segments;
   }
}
