package app.core;

import java.util.Arrays;

import o8.Defaults;
import o8.HeaderFlagRegistry;

public final class SampleBuffer {
   public int lastIndex;
   public final int size;
   public final String[] names1;
   public final String[] names2;
   public double[][] values;
   public boolean[][] flagsA;
   public boolean[][] flagsB;
   public boolean withHistory = false;

   public SampleBuffer(int capacity, boolean storeHistory) {
      Defaults.LeadStatusEvaluator.a();
      this.names1 = Defaults.names;
      HeaderFlagRegistry.leads.a();
      this.names2 = HeaderFlagRegistry.names;
      this.size = capacity;
      this.lastIndex = -1;
      // Always 13 rows of capacity samples. The flag arrays exist only with storeHistory and are
      // null otherwise.
      this.values = new double[13][capacity];
      if(storeHistory) {
         this.withHistory = true;
         this.flagsA = new boolean[8][capacity];
         this.flagsB = new boolean[9][capacity];
      }

   }

   /**
    * index selects one of the 13 value rows and must be 0 to 12.
    */
   public final void clearRow(int index) {
      Arrays.fill(this.values[index], 0.0D);
   }
}
