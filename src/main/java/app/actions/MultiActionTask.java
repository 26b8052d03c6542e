/*
 * Runs one of three actions, picked by kind: setting the sleep timer from a menu choice,
 * downloading an app update file, or dismissing an action sheet and reporting the picked index.
 * value is the menu index in kinds 0 and 2 and is passed to the download progress listener in kind
 * 1. Every Throwable is rethrown unchanged, so an IOException from a failed download reaches
 * whoever calls invoke().
 */
package app.actions;

import app.account.AppUpdate;
import app.account.ContentParseKt;
import app.account.DanmakuMode;
import app.account.NetworkClient;

import app.choice.ChoiceGroupView;

import app.dialog.ActionSheet;

import app.player.SleepTimer;

import app.store.DownloadProgressListener;
import app.store.UpdateController;

import app.playback.PlaybackControls;

import com.welrevel.star.MainActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class MultiActionTask implements kotlin.jvm.functions.Function0 {
   public final int kind;
   public final Object owner;
   public final Object callback;
   public final int value;

   public MultiActionTask(int value, int kind, Object owner, Object callback) {
      this.kind = kind;
      this.owner = owner;
      this.callback = callback;
      this.value = value;
   }

   /**
    * Shortcut constructor for kind 0, the sleep timer choice.
    */
   public MultiActionTask(MainActivity owner, int value, ChoiceGroupView callback) {
      this.kind = 0;
      this.owner = owner;
      this.value = value;
      this.callback = callback;
   }

   @Override
   public final Object invoke() {
      try {
         Object done = kotlin.Unit.INSTANCE;
         int value = this.value;
         switch (this.kind) {
            case 0: {
               MainActivity activity = (MainActivity)this.owner;
               ChoiceGroupView choices = (ChoiceGroupView)this.callback;
               activity.sleepTimerOption = value;
               SleepTimer timer = activity.sleepTimer;
               // Menu indices: 0 turns the timer off, 1 to 4 set a time limit and 5 to 7 set an
               // episode count. Any other index makes a list lookup throw.
               if (value == 0) {
                  timer.cancel();
               } else if (1 <= value && value < 5) {
                  // value 2 picks 30 minutes, so the deadline becomes the clock's value plus
                  // 1,800,000 ms.
                  int minutes = ((Number)kotlin.collections.CollectionsKt.listOf(new Integer[]{15, 30, 60, 90}).get(value - 1)).intValue();
                  // Both range checks pass for every entry in the fixed lists.
                  if (1 > minutes || minutes >= 181) {
                     throw new IllegalArgumentException("Failed requirement.");
                  }

                  timer.cancel();
                  timer.deadline = minutes * 60000L + ((Number)timer.clock.invoke()).longValue();
               } else {
                  int episodes = ((Number)kotlin.collections.CollectionsKt.listOf(new Integer[]{1, 3, 5}).get(value - 5)).intValue();
                  if (1 > episodes || episodes >= 11) {
                     throw new IllegalArgumentException("Failed requirement.");
                  }

                  timer.cancel();
                  timer.remainingEpisodes = episodes;
               }

               DanmakuMode mode = activity.getLibrary().danmakuMode();
               // The sleep choice group sits at position 7 while danmaku is shown and at position
               // 4 while it is hidden.
               choices.selectChoice(mode != DanmakuMode.HIDDEN ? 7 : 4, value);
               PlaybackControls.refreshControls(activity);
               return done;
            }
            case 1: {
               UpdateController controller = (UpdateController)this.owner;
               AppUpdate update = (AppUpdate)this.callback;
               NetworkClient repository = controller.host;
               File file = controller.apkFile;
               DownloadProgressListener listener = new DownloadProgressListener(controller, value, update);
               // The download is skipped when the file already matches the update; onDownloaded
               // runs in both cases.
               if (!ContentParseKt.isUpdateFileReady(file, update)) {
                  okhttp3.OkHttpClient client = repository.client;
                  String url = controller.downloadUrl(update);
                  okhttp3.Request.Builder builder = new okhttp3.Request.Builder();
                  builder.url(url);
                  builder.header("User-Agent", "HGTV-Updater");
                  builder.header("Cache-Control", "no-cache");
                  okhttp3.Request request = builder.build();

                  // The outer try-with-resources closes the response and the inner one closes the
                  // stream on every path, including the throws below.
                  try (okhttp3.Response response = client.newCall(request).execute()) {
                     if (!response.isSuccessful()) {
                        throw new IOException("安装包下载失败，请稍后重试");
                     }

                     okhttp3.ResponseBody body = response.body();
                     if (body == null) {
                        throw new IOException("安装包为空");
                     }

                     long contentLength = body.contentLength();
                     // A negative contentLength means the length is unknown and skips the check; a
                     // known length must equal update.size exactly.
                     if (contentLength >= 0L && contentLength != update.size) {
                        throw new IOException("安装包长度异常");
                     }

                     try (InputStream stream = body.source().inputStream()) {
                        ContentParseKt.writeUpdate(stream, file, update, listener);
                     }
                  }
               }

               controller.onDownloaded(update);
               return done;
            }
            default: {
               ActionSheet dialog = (ActionSheet)this.owner;
               kotlin.jvm.functions.Function1 callback = (kotlin.jvm.functions.Function1)this.callback;
               // The sheet is dismissed before the callback runs, and value reaches the callback
               // boxed as an Integer.
               dialog.dismiss();
               callback.invoke(value);
               return done;
            }
         }
      } catch (Throwable error) {
         // Any Throwable, checked or not, leaves invoke() unwrapped.
         throw sneakyThrow(error);
      }
   }

   // Lets checked exceptions such as IOException pass through invoke() unchanged.
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      throw (T)thrown;
   }
}
