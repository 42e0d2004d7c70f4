/*
 * Plain mutable holder for one cell tower's codes and radio type, filled field by field.
 */
package com.ralbetro.location;

class CellIDInfo {
	  public int cellId;
	  public int locationAreaCode;
	  public String mobileCountryCode;
	  public String mobileNetworkCode;
	  public String signalStrength;
	  public String timingAdvance;
	  public String radioType;
	  public CellIDInfo(){}
	}
