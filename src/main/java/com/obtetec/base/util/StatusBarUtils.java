/*
 * One call that switches a screen's window to draw its content behind a transparent status bar.
 */
package com.obtetec.base.util;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.WindowManager;

/**
 * Lets the content draw under a transparent status bar; the screens pad their action bar by its
 * height.
 */
public class StatusBarUtils {

  public static void setTranslucent(Activity activity) {
    // The translucent flag would override the colour set below, and
    // FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS is needed for setStatusBarColor to have any effect.
    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
    activity.getWindow().getDecorView().setSystemUiVisibility(
        View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
    activity.getWindow().setStatusBarColor(Color.TRANSPARENT);
  }
}
