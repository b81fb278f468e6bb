/*
 * Builds and shows the exit prompt, a themed dialog using the game_alert_dialog layout. Its
 * confirm button finishes the activity, its hide button sends the task to the background, and its
 * cancel button just closes the dialog.
 */
package com.calnovo.promo;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.calnovo.dtytx.R;

public final class ExitDialogHelper {
    public static void showExitDialog(Activity activity) {
        final ThemedDialog exitDialog = new ThemedDialog(activity, R.style.dialog);
        // Touching outside cancels the dialog, the same outcome as the cancel button.
        exitDialog.setCanceledOnTouchOutside(true);
        View exitView = LayoutInflater.from(activity).inflate(R.layout.game_alert_dialog, null);
        // The view is attached with wrap_content on both sides, so the dialog sizes itself to the
        // layout.
        exitDialog.addContentView(exitView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final TextView message = exitView.findViewById(R.id.msg_content);
        message.setText( "\r\n您确定要退出游戏吗？");
        final Button yesButton = exitView.findViewById(R.id.ok_btn);
        final Button hideButton = exitView.findViewById(R.id.hide_btn);
        final Button noButton = exitView.findViewById(R.id.cancle_btn);

        yesButton.setOnClickListener(new ExitConfirmClickListener(exitDialog, activity));
        hideButton.setOnClickListener(new MinimizeClickListener(exitDialog, activity));
        noButton.setOnClickListener(new DismissClickListener(exitDialog));
        exitDialog.show();
    }
}
