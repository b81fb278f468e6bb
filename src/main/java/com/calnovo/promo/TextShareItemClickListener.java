/*
 * Handles a pick in the text share list: it closes the dialog and shares text built from the
 * title, description and detailLink. Positions 0 to 2 hand the text to UMSnsService and add the
 * link only when it is non-blank. Position 3 opens an email chooser and position 4 a general text
 * chooser, both through the activity.
 */
package com.calnovo.promo;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.umeng.api.sns.UMSnsService;

/**
 * 分享选项点击事件
 */
final class TextShareItemClickListener implements AdapterView.OnItemClickListener {
    final ThemedDialog dialog;
    final String detailLink;
    final Activity activity;
    final String title;
    final String description;

    TextShareItemClickListener(ThemedDialog dialog, String detailLink, Activity activity, String title, String description) {
        this.dialog = dialog;
        this.detailLink = detailLink;
        this.activity = activity;
        this.title = title;
        this.description = description;
    }

    @Override
    public final void onItemClick(AdapterView adapterview, View view, int position,
                                  long id) {
        // Closed before any share, so the dialog is gone whichever branch runs.
        dialog.dismiss();
        // position matches the order of the share titles in ShareDialogHelper.
        switch (position) {
            case 0:
                // Without a link, the title and description are shared without the link part.
                if (detailLink == null || detailLink.trim().equals("")) {
                    UMSnsService.shareToTenc(activity, title + "\r\n" + description,
                            null);
                } else {
                    // For title A, description B and link L, the text is A\r\nB,详情点击[L]; without a
                    // link it is A\r\nB, and a whitespace-only link counts as missing.
                    UMSnsService.shareToTenc(activity,
                            title + "\r\n" + description +
                                    ",详情点击[" + detailLink + "]", null);
                }
                break;
            case 1:
                // Same text rules as position 0, sent through shareToSina.
                if (detailLink == null || detailLink.trim().equals("")) {
                    UMSnsService.shareToSina(activity, title + "\r\n" + description,
                            null);
                } else {
                    UMSnsService.shareToSina(activity,
                            title + "\r\n" + description +
                                    ",详情点击[" + detailLink + "]", null);
                }
                break;
            case 2:
                // Same text rules again, sent through shareToRenr.
                if (detailLink == null || detailLink.trim().equals("")) {
                    UMSnsService.shareToRenr(activity, title + "\r\n" + description,
                            null);
                } else {
                    UMSnsService.shareToRenr(activity,
                            title + "\r\n" + description +
                                    ",详情点击[" + detailLink + "]", null);
                }
                break;
            case 3:
                try {
                    Intent emailintent = new Intent(
                            Intent.ACTION_SEND);
                    String[] emailto = new String[]{"your_email@qq.com"};
                    String[] emailccs = new String[]{"contact@mail.example"};
                    emailintent
                            .putExtra(
                                    android.content.Intent.EXTRA_EMAIL,
                                    emailto);
                    // Unlike positions 0 to 2, the link is always appended; a null detailLink is
                    // written as null inside the brackets.
                    emailintent.putExtra(
                            android.content.Intent.EXTRA_TEXT,
                            title + "\r\n" +
                                    description + "详情请点击:[" +
                                    detailLink + "]");
                    emailintent.putExtra(
                            android.content.Intent.EXTRA_SUBJECT, title);
                    // message/rfc822 asks the chooser for apps that handle mail.
                    emailintent.setType("message/rfc822");
                    activity.startActivity(Intent
                            .createChooser(emailintent, "发送"));
                } catch (Exception e) {
                    // A failure to build or start the chooser shows the retry toast.
                    e.printStackTrace();
                    Toast.makeText(activity,
                            "发送失败,请重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case 4:
                try {
                    Intent anyintent = new Intent(
                            Intent.ACTION_SEND);
                    // Plain text goes to any app that accepts text/plain sends, with the title as
                    // the chooser heading.
                    anyintent.setType("text/plain");
                    anyintent.putExtra(
                            android.content.Intent.EXTRA_SUBJECT, title);
                    // The text matches the email body, so both choosers carry the same wording.
                    anyintent.putExtra(
                            android.content.Intent.EXTRA_TEXT,
                            title + "\r\n" +
                                    description + "详情请点击:[" +
                                    detailLink + "]");
                    activity.startActivity(Intent
                            .createChooser(anyintent, title));
                } catch (Exception e) {
                    // Here a failure is only printed; no toast is shown, unlike position 3.
                    e.printStackTrace();
                }
                break;

            // Positions past 4 do nothing beyond closing the dialog.
            default:
                break;
        }
    }
}
