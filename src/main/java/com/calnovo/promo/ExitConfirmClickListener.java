/*
 * Click handler for the exit dialog's confirm button: it dismisses the dialog, then finishes the
 * activity.
 */
package com.calnovo.promo;

import android.app.Activity;
import android.view.View;

// 确定退出
final class ExitConfirmClickListener implements View.OnClickListener {
    final ThemedDialog dialog;
    final Activity activity;
    ExitConfirmClickListener(ThemedDialog dialog, Activity activity) {
        this.dialog = dialog;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        // Dismissing first keeps the dialog window from outliving the finishing activity.
        dialog.dismiss();
        activity.finish();
    }
}
