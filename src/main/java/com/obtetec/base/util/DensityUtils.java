/*
 * Static lookups of display metrics and system dimensions, plus a setter for a window's alpha.
 */
package com.obtetec.base.util;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * Converts between dp and px and reads the screen and status bar sizes.
 */
public class DensityUtils {

  public static float dpToPx(Context context, float dp) {
    // There is no rounding: 16 dp at density 2.75 gives 44.0 px.
    return dp * context.getResources().getDisplayMetrics().density;
  }

  public static int screenWidth(Context context) {
    return context.getResources().getDisplayMetrics().widthPixels;
  }

  /**
   * Returns 0 if the system defines no status bar height.
   */
  public static int getStatusBarHeight(Context context) {
    // getIdentifier returns 0 when the resource is missing, hence the id > 0 check.
    int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
    return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
  }

  /**
   * Dims everything behind the window, e.g. while a popup shows: 1 is opaque.
   */
  public static void setWindowAlpha(Window window, float alpha) {
    WindowManager.LayoutParams params = window.getAttributes();
    // The change takes effect only when setAttributes hands the params back to the window.
    params.alpha = alpha;
    window.setAttributes(params);
  }
}
