/*
 * Keeps a share folder on external storage and writes into it. saveImage stores PNG bytes,
 * buildShareFilePath copies a file, and shareCopy wraps that copy with a fallback to the original
 * file. Both writers go through shareFolder, so they fail with an IOException when storage is not
 * mounted or the folder can't be made. Both stamp the file name with the time to the second.
 */
package com.calnovo.promo;

import android.os.Environment;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The app's share folder on external storage: screenshots and the copies of shared files.
 */
final class ShareUtils {

    static boolean isExternalStorageAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    private static File shareFolder() throws IOException {
        if (!isExternalStorageAvailable()) {
            throw new IOException("external storage is not mounted");
        }
        File folder = new File(Environment.getExternalStorageDirectory(), "calnovo/share");
        // mkdirs is tried only when the folder isn't already a directory; a plain file at that
        // path makes mkdirs fail and raises the IOException.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            throw new IOException("can't create " + folder);
        }
        return folder;
    }

    /** Writes the PNG bytes as NAME_TIME.png in the share folder and returns its path. */
    String saveImage(String name, byte[] data) throws IOException {
        File file = new File(shareFolder(),
                name + "_" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + ".png");
        OutputStream out = new FileOutputStream(file);
        try {
            out.write(data);
        } finally {
            out.close();
        }
        return file.getPath();
    }

    /** Copies the file as TITLE_TIME.EXT in the share folder and returns the copy's path. */
    String buildShareFilePath(String filePath, String title, String time) throws IOException {
        String name = new File(filePath).getName();
        int dot = name.lastIndexOf('.');
        // Only the last extension is kept, and a leading dot doesn't count: 'a.tar.gz' keeps
        // '.gz', while '.profile' and 'notes' keep none, giving TITLE_TIME.gz and TITLE_TIME.
        File copy = new File(shareFolder(), title + "_" + time + (dot > 0 ? name.substring(dot) : ""));
        InputStream in = new FileInputStream(filePath);
        try {
            OutputStream out = new FileOutputStream(copy);
            try {
                byte[] buffer = new byte[8192];
                // read returns -1 at end of file, which ends the loop; the file is copied in
                // chunks of up to 8192 bytes.
                for (int n; (n = in.read(buffer)) > 0; ) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
            }
        } finally {
            in.close();
        }
        return copy.getPath();
    }

    /** The copy that buildShareFilePath makes, or the file itself when the copy can't be made. */
    File shareCopy(String filePath, String title) {
        File shareFile = null;
        try {
            // Any failure here, such as a source that doesn't exist, a directory or unmounted
            // storage, is caught, so the caller always gets a File, though it may not exist.
            shareFile = new File(buildShareFilePath(filePath, title,
                    new SimpleDateFormat("yyyyMMddHHmmss").format(new Date())));
        } catch (Exception ex) {
            ex.printStackTrace();
            // If building the derived path fails, the original file is attached instead.
            shareFile = new File(filePath);
        }
        return shareFile;
    }
}
