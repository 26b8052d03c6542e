package app.media;

import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * Packs several input buffers into one. The first sets the timestamp, and lastTimestampUs tracks
 * the newest appended.
 */
public final class FrameBatch extends w.f_2 {
   public int frameCount;
   public int maxFrameCount;
   public long lastTimestampUs;

   public FrameBatch(int bufferReplacementMode) {
      super(bufferReplacementMode);
   }

   @Override
   public final void d() {
      // Resetting the count makes the next append start a fresh batch.
      super.d();
      this.frameCount = 0;
   }

   /**
    * Returns false when the batch is full by count or would pass 3072000 bytes. The first buffer
    * is always accepted, whatever its size.
    */
   public final boolean append(w.f_2 buffer) {
      t.a_2.c(!buffer.c(1073741824));
      t.a_2.c(!buffer.c(268435456));
      t.a_2.c(!buffer.c(4));
      if (this.hasFrames()) {
         if (this.frameCount >= this.maxFrameCount) {
            return false;
         }

         Buffer batchByteBuffer = buffer.h;
         if (batchByteBuffer != null) {
            Buffer byteBuffer = this.h;
            if (byteBuffer != null && byteBuffer.position() + batchByteBuffer.remaining() > 3072000) {
               return false;
            }
         }
      }

      this.frameCount++;
      if (this.frameCount == 1) {
         this.j = buffer.j;
         if (buffer.c(1)) {
            this.e = 1;
         }
      }

      ByteBuffer data = buffer.h;
      if (data != null) {
         this.i(data.remaining());
         this.h.put(data);
      }

      this.lastTimestampUs = buffer.j;
      return true;
   }

   public final boolean hasFrames() {
      return this.frameCount > 0;
   }
}
