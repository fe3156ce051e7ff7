/*
 * Integer ids of bindable variables, numbered from 0 in alphabetical order of their names;
 * setVariable and notifyPropertyChanged take ids of this kind.
 */
package com.norvatra.clinics.doctor;

public class BR {
  /**
   * Id 0 stands for every property at once rather than for one variable.
   */
  public static final int _all = 0;

  public static final int billingDetails = 1;

  public static final int combLiveFilter = 2;

  public static final int info = 3;

  public static final int isDemoECG = 4;

  public static final int isDemoModeEnabled = 5;

  public static final int isHighlighted = 6;

  public static final int isSelected = 7;

  public static final int itemClickListener = 8;

  public static final int layoutType = 9;

  public static final int leadName = 10;

  public static final int longLeadName = 11;

  public static final int model = 12;

  public static final int notchFilterName = 13;

  public static final int patientDetailViewModel = 14;

  public static final int patientInfo = 15;

  public static final int questionNumber = 16;

  public static final int selectionIndex = 17;

  public static final int troubleShootingQuestionsModel = 18;

  public static final int value = 19;

  public static final int viewModel = 20;

  /**
   * The last id, 21, makes 22 ids counting from 0, and each name has a distinct value.
   */
  public static final int vital = 21;
}
