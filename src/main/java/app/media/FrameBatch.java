package app.media;

import androidx.media3.common.C;
import androidx.media3.common.util.Assertions;
import androidx.media3.decoder.DecoderInputBuffer;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Packs several input buffers into one. The first sets the timestamp, and lastTimestampUs tracks
 * the newest appended.
 */
public final class FrameBatch extends DecoderInputBuffer {
   public int frameCount;
   public int maxFrameCount;
   public long lastTimestampUs;

   public FrameBatch(int bufferReplacementMode) {
      super(bufferReplacementMode);
   }

   @Override
   public final void clear() {
      // Resetting the count makes the next append start a fresh batch.
      super.clear();
      this.frameCount = 0;
   }

   /**
    * Returns false when the batch is full by count or would pass 3072000 bytes. The first buffer
    * is always accepted, whatever its size.
    */
   public final boolean append(DecoderInputBuffer buffer) {
      Assertions.checkArgument(!buffer.isEncrypted());
      Assertions.checkArgument(!buffer.hasSupplementalData());
      Assertions.checkArgument(!buffer.isEndOfStream());
      if (this.hasFrames()) {
         if (this.frameCount >= this.maxFrameCount) {
            return false;
         }

         Buffer incomingData = buffer.data;
         if (incomingData != null) {
            Buffer batchData = this.data;
            if (batchData != null && batchData.position() + incomingData.remaining() > 3072000) {
               return false;
            }
         }
      }

      this.frameCount++;
      if (this.frameCount == 1) {
         this.timeUs = buffer.timeUs;
         if (buffer.isKeyFrame()) {
            this.setFlags(C.BUFFER_FLAG_KEY_FRAME);
         }
      }

      ByteBuffer data = buffer.data;
      if (data != null) {
         this.ensureSpaceForWrite(data.remaining());
         this.data.put(data);
      }

      this.lastTimestampUs = buffer.timeUs;
      return true;
   }

   public final boolean hasFrames() {
      return this.frameCount > 0;
   }
}
