/*
 * Builds and starts a share chooser for the file of a FileShareItemClickListener: shareCopy makes
 * a timestamped copy in the share folder, the copy's name picks the MIME type, and the title and
 * description become subject and text.
 */
package com.calnovo.promo;

import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.net.URLConnection;

/**
 * Sends a copy of the owner's file through any app, off the UI thread, as EmailShareThread mails
 * it.
 */
final class GenericShareThread extends Thread {
    final FileShareItemClickListener owner;

    GenericShareThread(FileShareItemClickListener owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void run() {
        File shareFile = new ShareUtils().shareCopy(owner.filePath, owner.title);
        String type = URLConnection.guessContentTypeFromName(shareFile.getName());
        Intent anyintent = new Intent(Intent.ACTION_SEND);
        // guessContentTypeFromName gives null for an unknown extension, so the generic binary type
        // is used; a '.txt' copy gets text/plain.
        anyintent.setType(type != null ? type : "application/octet-stream");
        anyintent.putExtra(Intent.EXTRA_SUBJECT, owner.title);
        anyintent.putExtra(Intent.EXTRA_TEXT, owner.title + ",详情点击[" + owner.description + "]");
        anyintent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(shareFile));
        owner.activity.startActivity(Intent.createChooser(anyintent, owner.title));
    }
}
