// Stand-in for KProgressHUD 1.2.0 (com.kaopiz.kprogresshud): the same builder calls over a plain
// Dialog holding a platform ProgressBar and a label, built in code.
package com.kaopiz.kprogresshud;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class KProgressHUD {

    public enum Style {
        SPIN_INDETERMINATE, ANNULAR_DETERMINATE
    }

    private final Dialog dialog;
    private final LinearLayout content;
    private final TextView label;
    private ProgressBar progressBar;

    private KProgressHUD(Context context) {
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(false);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setGravity(Gravity.CENTER);
        content.setPadding(padding, padding, padding, padding);
        label = new TextView(context);
        label.setVisibility(View.GONE);
        content.addView(label);
        dialog.setContentView(content);
        setStyle(Style.SPIN_INDETERMINATE);
    }

    public static KProgressHUD create(Context context) {
        return new KProgressHUD(context);
    }

    public KProgressHUD setStyle(Style style) {
        Context context = dialog.getContext();
        if (progressBar != null) {
            content.removeView(progressBar);
        }
        if (style == Style.SPIN_INDETERMINATE) {
            progressBar = new ProgressBar(context);
            content.addView(progressBar, 0);
        } else {
            // ANNULAR_DETERMINATE is shown here as a horizontal bar 200 dp wide, whereas
            // KProgressHUD draws a ring that fills as progress grows.
            progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
            int width = (int) (200 * context.getResources().getDisplayMetrics().density);
            content.addView(progressBar, 0, new LinearLayout.LayoutParams(width, LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        return this;
    }

    public KProgressHUD setCancellable(boolean isCancellable) {
        dialog.setCancelable(isCancellable);
        return this;
    }

    /**
     * The platform spinner runs at its own speed, so the scale is not applied.
     */
    public KProgressHUD setAnimationSpeed(int scale) {
        return this;
    }

    public KProgressHUD setDimAmount(float dimAmount) {
        dialog.getWindow().setDimAmount(dimAmount);
        return this;
    }

    public KProgressHUD setLabel(String text) {
        label.setText(text);
        label.setVisibility(text != null ? View.VISIBLE : View.GONE);
        return this;
    }

    public KProgressHUD setMaxProgress(int maxProgress) {
        progressBar.setMax(maxProgress);
        return this;
    }

    public void setProgress(int progress) {
        progressBar.setProgress(progress);
    }

    public KProgressHUD show() {
        if (!dialog.isShowing()) {
            dialog.show();
        }
        return this;
    }

    public void dismiss() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
