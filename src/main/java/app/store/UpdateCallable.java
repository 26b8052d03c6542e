/*
 * Runs update-flow actions chosen by kind: cancel a running check, open the right screen from a
 * menu entry, record a decline, cancel out of a sheet, or download and parse the update manifest.
 * Kind 4 alone returns data, the parsed manifest, and it does blocking network I/O, so it belongs
 * on a worker thread.
 */
package app.store;

import app.account.ContentParseKt;
import kotlin.Unit;
import kotlin.jvm.functions.Function0;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Constructor kind selects the branch invoke() runs. Any kind not listed falls through to showing the
 * prompt.
 */
public final class UpdateCallable implements Function0 {
   public final int kind;
   public final UpdateController owner;

   public UpdateCallable(UpdateController owner, int kind) {
      this.kind = kind;
      this.owner = owner;
   }

   @Override
   public final Object invoke() {
      UpdateController owner = this.owner;
      switch (this.kind) {
         case 0:
            // Abort a running update check
            if (owner.checking) {
               // Bumping generation first means progress already posted with the old token is
               // ignored by ProgressRunnable.
               owner.generation++;
               Future checkFuture = owner.checkFuture;
               if (checkFuture != null) {
                  checkFuture.cancel(true);
               }
               owner.checkFuture = null;
               // cancelAll stops every queued and running call on the shared client, not only the
               // manifest request.
               owner.host.client.dispatcher().cancelAll();
               owner.checking = false;
            }
            return Unit.INSTANCE;
         case 1:
            // Priority: a finished download goes straight to the prompt, a known update is shown
            // again, and only otherwise does a fresh manual check run.
            if (owner.readyToInstall) {
               owner.showPrompt();
            } else if (owner.availableUpdate != null) {
               owner.showAvailable();
            } else {
               owner.checkForUpdate(true);
            }
            return Unit.INSTANCE;
         case 2:
            owner.dismissDialog();
            owner.prefs.edit().putBoolean("declined", true).putLong("declined_at", 35L).apply();
            return Unit.INSTANCE;
         case 3:
            owner.dismissWith(null, "取消", true);
            return Unit.INSTANCE;
         case 4: {
            // Fetch and parse the update manifest
            OkHttpClient client = owner.host.client;
            Request.Builder builder = new Request.Builder();
            builder.url(owner.manifestUrl);
            builder.header("User-Agent", "HGTV-Updater");
            builder.header("Cache-Control", "no-cache");
            Request request = builder.build();
            Call call = client.newCall(request);
            // This timeout bounds the whole call, from connecting through reading the body, at 25
            // seconds, for this request only.
            call.timeout().timeout(25L, TimeUnit.SECONDS);
            try (Response response = call.execute()) {
               if (!response.isSuccessful()) {
                  // A 404 gets its own message that no release exists yet; every other
                  // unsuccessful status gets a generic retry message.
                  throw new IOException(response.code() == 404
                          ? "尚无可用的更新版本"
                          : "无法检查更新，请稍后重试");
               }
               ResponseBody body = response.body();
               if (body == null) {
                  throw new IOException("更新信息为空");
               }
               byte[] bytes;
               try (InputStream stream = body.byteStream()) {
                  ByteArrayOutputStream output = new ByteArrayOutputStream();
                  byte[] buffer = new byte[4096];
                  while (true) {
                     int read = stream.read(buffer);
                     if (read < 0) {
                        break;
                     }
                     // The limit is checked before each write. With 63,000 bytes held and a
                     // 4,096-byte read, the total of 67,096 exceeds 65,536 and the fetch aborts.
                     if (output.size() + read > 65536) {
                        throw new IOException("更新信息过大");
                     }
                     output.write(buffer, 0, read);
                  }
                  bytes = output.toByteArray();
               }
               return ContentParseKt.parseAppUpdate(new String(bytes, StandardCharsets.UTF_8));
            } catch (IOException error) {
               // Rethrown unchecked because invoke() declares no checked exceptions. Callers still
               // receive the original IOException.
               throw sneakyThrow(error);
            }
         }
         // Same effect as kind 2.
         case 5:
            owner.dismissDialog();
            owner.prefs.edit().putBoolean("declined", true).putLong("declined_at", 35L).apply();
            return Unit.INSTANCE;
         default:
            owner.showPrompt();
            return Unit.INSTANCE;
      }
   }

   // Rethrows a checked exception without declaring it
   @SuppressWarnings("unchecked")
   private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
      // At the call site T is inferred as RuntimeException, so the compiler accepts the checked
      // exception, and the erased cast rethrows it unchanged. The return type lets callers write
      // "throw sneakyThrow(...)" so the compiler sees that the branch ends.
      throw (T) thrown;
   }
}
