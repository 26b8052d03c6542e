/*
 * Supplier that fetches word suggestions for one keyword and returns (text, code) pairs in source
 * order. A failed fetch gives an empty list.
 */
package app.account;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.function.Supplier;
import kotlin.Pair;
import kotlin.Result;
import kotlin.collections.CollectionsKt;

public final class SearchSuggestions
implements Supplier {
    public final NovelClient source;
    public final String keyword;

    public SearchSuggestions(NovelClient source, String keyword) {
        this.source = source;
        this.keyword = keyword;
    }

    @Override
    public final Object get() {
        String keyword = this.keyword;
        NovelClient source = this.source;
        // Throws NullPointerException right away if source is null.
        source.getClass();
        Object result;
        try {
            // Only exceptions from this call are caught. Errors during the filtering below are
            // not.
            result = source.suggestWords(20, keyword);
        }
        catch (Throwable throwable) {
            result = new Result.Failure(throwable);
        }
        Iterable items = (Iterable) (result instanceof Result.Failure ? CollectionsKt.emptyList() : result);
        // Keep error-free suggestions of 2 to 12 characters.
        ArrayList filtered = new ArrayList<>();
        for (Object item : items) {
            SuggestionItem suggestion = (SuggestionItem) item;
            if (suggestion.error == null) {
                int length = suggestion.text.length();
                if (2 <= length && length < 13) {
                    filtered.add(item);
                }
            }
        }
        ArrayList pairs = new ArrayList<>(CollectionsKt.collectionSizeOrDefault(filtered, 10));
        int size = filtered.size();
        int pairIndex = 0;
        int index = 0;
        while (index < size) {
            Object item = filtered.get(index);
            index++;
            SuggestionItem suggestion = (SuggestionItem) item;
            pairs.add(new Pair(suggestion.text, suggestion.code));
        }
        // Drop repeated texts, keeping the first occurrence.
        HashSet seen = new HashSet<>();
        ArrayList distinct = new ArrayList<>();
        int pairCount = pairs.size();
        while (pairIndex < pairCount) {
            Object pair = pairs.get(pairIndex);
            pairIndex++;
            // Example: the texts "ab", "a", "ab" and a 13-character word give one pair. "a" is too
            // short, the long word is too long, and the second "ab" is a repeat.
            if (seen.add((String) ((Pair) pair).getFirst())) {
                distinct.add(pair);
            }
        }
        return distinct;
    }
}
