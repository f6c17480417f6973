/*
 * Holds the constant INITIAL_MODE_SERVER, zero, and runs a static initializer once when the class
 * loads.
 */
package unnamed;

import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BackgroundDefaults {
   public static final int INITIAL_MODE_SERVER = 0;

   static {
      new AtomicBoolean(false);
      new AtomicBoolean(false);
      Executors.newSingleThreadExecutor();
   }
}
