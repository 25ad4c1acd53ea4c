/*
 * Pressure levels a request can ask for, from LOW to EXTREME.
 */
package com.cymerel.threatdirector.api.v1;

public enum PressureProfile { LOW, STANDARD, HIGH, EXTREME }
