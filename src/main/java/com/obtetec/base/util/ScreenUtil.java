/*
 * Thin wrappers that pass an activity to DensityUtils for the status bar height, or set its
 * window's status bar colour.
 */
package com.obtetec.base.util;

import android.app.Activity;

import androidx.annotation.ColorInt;

/**
 * Status bar size and colour of a screen.
 */
public class ScreenUtil {

  public static int getStatusBarHeight(Activity activity) {
    return DensityUtils.getStatusBarHeight(activity);
  }

  public static void setStatusBarColor(Activity activity, @ColorInt int color) {
    activity.getWindow().setStatusBarColor(color);
  }
}
