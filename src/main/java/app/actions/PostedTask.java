package app.actions;

import com.welrevel.star.MainActivity;

import app.account.NovelClient;
import app.account.PlaylistState;

import java.util.List;

/**
 * Runs one of three jobs chosen by kind. target and argument must match the types the case casts
 * to.
 */
public final class PostedTask implements Runnable {
    public final Object target;
    public final long requestId;
    public final Object argument;
    public final int kind;

    public PostedTask(Object target, Object argument, long requestId, int kind) {
        this.kind = kind;
        this.target = target;
        this.argument = argument;
        this.requestId = requestId;
    }

    @Override
    public final void run() {
        int kind = this.kind;
        Object argument = this.argument;
        Object target = this.target;

        switch (kind) {
            case 0: {
                MainActivity activity = (MainActivity) target;
                String seriesId = (String) argument;
                Object result;
                // Failures are wrapped in Result.Failure instead of thrown, so a UiUpdateTask is always
                // posted. A missing detail id is sent as an empty string.
                try {
                    NovelClient client = activity.client;
                    PlaylistState detail = activity.currentDetail;
                    String id = detail != null ? detail.series.id : null;
                    String detailId = id != null ? id : "";
                    result = client.getRelated(seriesId, detailId);
                } catch (Throwable error) {
                    result = new kotlin.Result.Failure(error);
                }
                // The requestId travels with the result so the UI task can discard answers to
                // superseded requests.
                activity.mainHandler.post(new UiUpdateTask(activity, requestId, result, seriesId));
                break;
            }
            case 1: {
                MainActivity activity = (MainActivity) target;
                String query = (String) argument;
                Object result;
                try {
                    result = activity.client.suggestWords(10, query);
                } catch (Throwable error) {
                    result = new kotlin.Result.Failure(error);
                }
                // A failed suggestion lookup is replaced by an empty list before posting.
                List words = (List) (result instanceof kotlin.Result.Failure ? kotlin.collections.CollectionsKt.emptyList() : result);
                activity.mainHandler.post(new UiUpdateTask(requestId, activity, query, words));
                break;
            }
            default: {
                // Media3's rendered-first-frame event, sent inside ExoPlayerImpl; no public API
                // sends it, so nothing is done here.
                break;
            }
        }
    }
}
