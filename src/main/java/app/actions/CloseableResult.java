package app.actions;

import app.account.CacheWriter;

public final class CloseableResult implements kotlin.jvm.functions.Function0 {
   public final int kind;
   public final Object value;

   public CloseableResult(int kind, Object value) {
      this.kind = kind;
      this.value = value;
   }

   /**
    * Kind 0 closes a CacheWriter value and returns Unit.INSTANCE; every other kind returns value
    * unchanged.
    */
   @Override
   public final Object invoke() {
      switch (this.kind) {
         case 0:
            Object value = this.value;
            if (value instanceof CacheWriter) {
               ((CacheWriter)value).close();
            }
            return kotlin.Unit.INSTANCE;
         default:
            return this.value;
      }
   }
}
