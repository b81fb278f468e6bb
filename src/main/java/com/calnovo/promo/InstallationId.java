/*
 * Returns a random UUID string stored in a file named INSTALLATION in the app's private files
 * directory, creating the file on first use and caching its text in a static field. The method is
 * synchronized, so concurrent first calls cannot both create the file, and any I/O error is
 * rethrown as a RuntimeException.
 */
package com.calnovo.promo;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.RandomAccessFile;
import java.util.UUID;

final class InstallationId {

  private static String cachedId = null;

  public synchronized static String getInstallationId(final Context context) {
    if (cachedId == null) {
      final File installationFile = new File(context.getFilesDir(), "INSTALLATION");
      try {
        // The file is written only once, so later calls and later processes read the same value
        // until the app's data is cleared.
        if (!installationFile.exists()) {
          final FileOutputStream fos = new FileOutputStream(installationFile);
          fos.write(UUID.randomUUID().toString().getBytes());
          fos.close();
        }
        final RandomAccessFile f = new RandomAccessFile(installationFile, "r");
        // The whole file is read back; a UUID string is 36 ASCII bytes, so the int cast and the
        // default charset cannot alter it.
        final byte[] bytes = new byte[(int) f.length()];
        f.readFully(bytes);
        f.close();
        cachedId = new String(bytes);
      } catch (Exception e) {
        throw new RuntimeException(e);
      }
    }
    return cachedId;
  }
}
