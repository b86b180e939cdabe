/*
 * Holds at most one ProgressDialog in a static field. show dismisses any current dialog before
 * creating and showing a non-cancelable one, and dismiss closes it and drops the reference.
 */
package common.ui.widget.dialog;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * A modal waiting dialog with a message. Only one is shown at a time: show() replaces the one
 * already showing.
 */
public class WaitingDialog {
    private static ProgressDialog dialog;

    public static void show(Context context, String message) {
        dismiss();
        dialog = new ProgressDialog(context);
        dialog.setMessage(message);
        // Back cannot close it; only dismiss does.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void dismiss() {
        // With no dialog held, or on a second call, this does nothing.
        if (dialog != null) {
            // A dialog whose screen is already gone has left the window with it.
            Activity owner = dialog.getOwnerActivity();
            if (dialog.isShowing() && (owner == null || !owner.isDestroyed())) {
                dialog.dismiss();
            }
            // The reference is cleared even when the window was not dismissed, so the next show
            // starts fresh.
            dialog = null;
        }
    }
}
