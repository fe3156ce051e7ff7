package app.core;

import app.lifecycle.LifecycleApplication;

public final class Limits {
   public static int softLimit;
   public static int hardLimit;
   public static int level;
   /** Frames the ECG box sends per stored sample: it samples at 2000 Hz, the buffers hold 500 Hz. */
   public static int downsampleFactor = 4;

   static {
      // Chosen once at class load; later visibility changes don't update these limits.
      softLimit = LifecycleApplication.Companion.isAppVisible() ? 7500 : 5000;
      hardLimit = LifecycleApplication.Companion.isAppVisible() ? 9500 : 7000;
      level = 1;
   }

   public static int getHardLimit() {
      return hardLimit;
   }

   public static int getLevel() {
      return level;
   }
}
