/*
 * Background thread started by the file share listener for the email choice. It takes a share copy
 * of the listener's file and builds a send intent: the title is the subject, the text carries the
 * listener's description in brackets, and the copy is the stream. It then opens a chooser from the
 * listener's activity.
 */
package com.calnovo.promo;

import android.content.Intent;
import android.net.Uri;

import java.io.File;

final class EmailShareThread extends Thread {
    final FileShareItemClickListener owner;

    EmailShareThread(FileShareItemClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        // shareCopy runs on this thread, not on the thread that handled the click.
        File shareFile = new ShareUtils().shareCopy(owner.filePath, owner.title);

        Intent emailintent = new Intent(
                android.content.Intent.ACTION_SEND);
        String[] emailto = {"your_email@qq.com"};
        String[] emailccs = {"contact@mail.example"};
        emailintent.putExtra(
                android.content.Intent.EXTRA_EMAIL,
                emailto);
        emailintent.putExtra(android.content.Intent.EXTRA_TEXT,
                owner.title + ",详情点击[" +
                        owner.description + "]");
        emailintent.putExtra(android.content.Intent.EXTRA_SUBJECT,
                owner.title);
        emailintent.putExtra(Intent.EXTRA_STREAM, Uri
                .fromFile(shareFile));
        // The MIME type follows the copy's name and the check is case sensitive: save.gz gives
        // application/x-gzip and log.txt gives text/plain, while SAVE.GZ or data.bin fall to
        // application/octet-stream.
        if (shareFile.getName().endsWith(".gz")) {
            emailintent.setType("application/x-gzip");
        } else if (shareFile.getName().endsWith(".txt")) {
            emailintent.setType("text/plain");
        } else {
            emailintent.setType("application/octet-stream");
        }

        owner.activity.startActivity(Intent.createChooser(emailintent,
                "发送"));
    }
}
