/*
 * Handles a pick in the file share list. After closing the dialog it checks the file and reads it
 * into memory. For positions 0 to 2 it passes the bytes with a caption to the matching
 * UMSnsService call, while positions 3 and 4 start a thread that works from the stored path.
 * Positions follow the share title order in ShareDialogHelper.
 */
package com.calnovo.promo;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.umeng.api.sns.UMSnsService;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 文件分享选项点击事件
 */
final class FileShareItemClickListener implements AdapterView.OnItemClickListener {
    final ThemedDialog dialog;
    final String filePath;
    final Activity activity;
    final String title;
    /**
     * Filled from the detailLink argument of showFileShareDialog, so every caption puts that link
     * inside the brackets.
     */
    final String description;

    FileShareItemClickListener(ThemedDialog dialog, String filePath, Activity activity, String title, String description) {
        this.dialog = dialog;
        this.filePath = filePath;
        this.activity = activity;
        this.title = title;
        this.description = description;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position,
                                  long id) {
        // The dialog is closed first, so it is gone even when the file check fails.
        dialog.dismiss();
        BufferedInputStream bis = null;
        try {
            File file = new File(filePath);

            // A missing path, a directory or a file that can't be opened shows the retry toast and
            // returns before any read; finally still runs.
            if (!file.exists() || file.isDirectory()) {
                Toast.makeText(activity, "发送失败,请重试！",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                bis = new BufferedInputStream(new FileInputStream(
                        filePath));
            } catch (IOException ex) {
                ex.printStackTrace();
                Toast.makeText(activity, "发送失败,请重试！",
                        Toast.LENGTH_SHORT).show();
                return;
            }
            // The buffer is sized from available() and filled by a single read call.
            byte[] data = new byte[bis.available()];
            bis.read(data);
            // Example: title T and description L give the caption T,详情点击[L] for each of the three
            // UMSnsService calls.
            switch (position) {
                case 0:
                    UMSnsService.shareToTenc(activity, data, title +
                            ",详情点击[" + description + "]", null);
                    break;
                case 1:
                    UMSnsService.shareToSina(activity, data, title +
                            ",详情点击[" + description + "]", null);
                    break;
                case 2:
                    UMSnsService.shareToRenr(activity, data, title +
                            ",详情点击[" + description + "]", null);
                    break;
                case 3:
                    new EmailShareThread(this).start();
                    break;
                case 4:
                    new GenericShareThread(this).start();
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Read or share failures land here and are only printed, with no toast.
            e.printStackTrace();
        } finally {
            // bis stays null when the file check or the open fails, so close runs only after a
            // successful open.
            if (bis != null) {
                try {
                    bis.close();
                } catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
        }
    }
}
