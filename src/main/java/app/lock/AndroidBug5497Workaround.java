package app.lock;

import android.app.Activity;
import android.graphics.Rect;
import android.os.Build;
import android.view.View;
import android.widget.FrameLayout;

/**
 * Sizes the content view's first child to the visible window height, so it shrinks when the soft
 * keyboard takes space and grows back when it goes.
 */
public class AndroidBug5497Workaround {

    // To use this class, simply invoke assistActivity() on an Activity that already has its content view set.

    public View mChildOfContent;
    /**
     * Starts at 0, so the first layout with a nonzero usable height always resizes.
     */
    public int usableHeightPrevious;
    public FrameLayout.LayoutParams frameLayoutParams;

    public AndroidBug5497Workaround(Activity activity) {
        FrameLayout content = (FrameLayout) activity.findViewById(android.R.id.content);
        mChildOfContent = content.getChildAt(0);
        // Runs on every global layout; the comparison with usableHeightPrevious keeps the
        // requestLayout from looping.
        mChildOfContent.getViewTreeObserver().addOnGlobalLayoutListener(() -> possiblyResizeChildOfContent(activity));
        frameLayoutParams = (FrameLayout.LayoutParams) mChildOfContent.getLayoutParams();
    }

    public static void assistActivity(Activity activity) {
        new AndroidBug5497Workaround(activity);
    }

    private int computeUsableHeight(Activity activity) {
        Rect decorFrame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(decorFrame);
        // The top of the decor view's visible frame is taken as the status bar height.
        int statusBarHeight = decorFrame.top;
        Rect contentFrame = new Rect();
        mChildOfContent.getWindowVisibleDisplayFrame(contentFrame);
        // contentFrame.bottom is the position above soft keypad or device button.
        // if keypad is shown, the contentFrame.bottom is smaller than that before.
        int usableHeight;
        // From KITKAT on, that height is added back, so usable height is counted from the top of
        // the screen.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
            usableHeight = contentFrame.bottom - contentFrame.top + statusBarHeight;
        else
            usableHeight = contentFrame.bottom - contentFrame.top;
        return usableHeight;
    }

    private void possiblyResizeChildOfContent(Activity activity) {
        int usableHeightNow = computeUsableHeight(activity);
        if (usableHeightNow != usableHeightPrevious) {
            int heightNow = mChildOfContent.getRootView().getHeight();
            int keyboardHeight = heightNow - usableHeightNow;
            // Example: root height 2000 and usable height 1200 give 800, more than 500, so it
            // counts as shown. Both branches end with height equal to usableHeightNow.
            if (keyboardHeight > heightNow / 4) {
                // keyboard probably just became visible
                frameLayoutParams.height = heightNow - keyboardHeight;
            } else {
                // keyboard probably just became hidden
                frameLayoutParams.height = usableHeightNow;
            }
            mChildOfContent.requestLayout();
            usableHeightPrevious = usableHeightNow;
        }
    }
}
