/*
 * Hide-button handler: it closes the dialog, then moves the whole task to the background instead
 * of finishing the activity.
 */
package com.calnovo.promo;

import android.app.Activity;
import android.view.View;

// 转入后台
final class MinimizeClickListener implements View.OnClickListener {
    final ThemedDialog dialog;
    final Activity activity;

    MinimizeClickListener(ThemedDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        activity.moveTaskToBack(true);
    }
}
