/*
 * Keeps a fixed-capacity store of sample values as 13 rows of `capacity` doubles each. When
 * history is requested, it also keeps per-sample flag arrays of 8 and 9 rows. `lastIndex` starts
 * at -1 before any sample is written.
 */
package app.core;

import java.util.Arrays;

import leads.Defaults;
import leads.HeaderFlagRegistry;

public final class SampleBuffer {
   public int lastIndex;
   public final int size;
   public final String[] leadNames;
   public final String[] flagNames;
   public double[][] values;
   public boolean[][] leadFlags;
   public boolean[][] headerFlags;
   public boolean withHistory = false;

   public SampleBuffer(int capacity, boolean storeHistory) {
      this.leadNames = Defaults.leadNames;
      this.flagNames = HeaderFlagRegistry.flagNames;
      this.size = capacity;
      this.lastIndex = -1;
      this.values = new double[13][capacity];
      if(storeHistory) {
         this.withHistory = true;
         // The flag arrays stay null unless storeHistory is true, so check withHistory before
         // touching them.
         this.leadFlags = new boolean[8][capacity];
         this.headerFlags = new boolean[9][capacity];
      }

   }

   /**
    * Zeroes every column of one row; index must be 0 to 12.
    */
   public final void clearRow(int index) {
      Arrays.fill(this.values[index], 0.0D);
   }
}
