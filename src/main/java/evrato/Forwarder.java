/*
 * Passes the four overridden calls, with arguments and return values unchanged, to the delegate
 * object.
 */
package evrato;

import java.util.Map;

public final class Forwarder implements ms.bd.c.m1.a {
   /**
    * Public and non-final, so the target can be replaced after construction; if it is null, every
    * call throws NullPointerException.
    */
   public ms.bd.c.m1.a delegate;

   public Forwarder(ms.bd.c.m1.a delegate) {
      this.delegate = delegate;
   }

   @Override
   public Map<String, String> a(String value, byte[] data) {
      return this.delegate.a(value, data);
   }

   @Override
   public void b(String value) {
      this.delegate.b(value);
   }

   @Override
   public void c(String value) {
      this.delegate.c(value);
   }

   @Override
   public String d() {
      return this.delegate.d();
   }
}
