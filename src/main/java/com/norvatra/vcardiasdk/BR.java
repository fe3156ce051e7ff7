/*
 * Gives thirteen names fixed int ids, with no gaps: _all is 0, and the others run from 1 to 12 in
 * alphabetical order of their names.
 */
package com.norvatra.vcardiasdk;

public class BR {
  public static final int _all = 0;

  public static final int combLiveFilter = 1;

  public static final int info = 2;

  public static final int isDemoECG = 3;

  public static final int isDemoModeEnabled = 4;

  public static final int isHighlighted = 5;

  public static final int isSelected = 6;

  public static final int layoutType = 7;

  public static final int leadName = 8;

  public static final int longLeadName = 9;

  public static final int notchFilterName = 10;

  public static final int patientInfo = 11;

  public static final int value = 12;
}
