/*
 * Shows a short toast, or writes a console line and skips it when no context is given.
 */
package com.welsania.pglive.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtils {
    public static void showToast(Context context, CharSequence message) {
        if (context == null) {
            System.out.println("Toast Context is null");
            return;
        }
        Toast toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        toast.setText(message);
        toast.show();
    }
}
