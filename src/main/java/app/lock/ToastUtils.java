/*
 * Shows a short toast with the given text through the application context.
 */
package app.lock;

import android.widget.Toast;

import com.obtetec.smartlock.App;

public class ToastUtils {
    public static void showToast(String msg){
        Toast.makeText(App.getAppContext(), msg, Toast.LENGTH_SHORT).show();
    }
}
