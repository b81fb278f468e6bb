/*
 * Derives a per-device UUID and persists it in the shared preferences under "_device_id". The
 * constructor fills uuid under a lock on the class: it reuses a stored string, else builds a
 * name-based UUID from ANDROID_ID, else from the telephony device id, else picks a random one. It
 * reads PublishChecker.prefs, which only checkPublished sets, so that call must come first. getId
 * falls back to InstallationId's file-based id when uuid is null.
 */
package com.calnovo.promo;

import android.content.Context;
import android.provider.Settings.Secure;
import android.telephony.TelephonyManager;

import java.io.UnsupportedEncodingException;
import java.util.UUID;

final class DeviceId {
  private Context context;
  public DeviceId(Context context) {
    this.context = context;
    if (uuid == null) {
      synchronized (DeviceId.class) {
        if (uuid == null) {
          final String id
          = PublishChecker.prefs.getString("_device_id", null);
          if (id != null) {
            // Use the ids previously computed and stored in the prefs file
            uuid = UUID.fromString(id);
          } else {
            final String androidId = Secure.getString(context.getContentResolver(),
                Secure.ANDROID_ID);

            try {
              // A null ANDROID_ID, or the one fixed value compared here, falls through to the
              // telephony id instead.
              if (androidId != null && !"9774d56d682e549c".equals(androidId)) {
                uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
              } else {
                final String deviceId
                = ((TelephonyManager)context.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
                // Name-based UUIDs of the same bytes are always equal, so the result is stable
                // whenever the source id is; a random UUID persists only through the stored
                // preference.
                uuid = deviceId != null ? UUID.nameUUIDFromBytes(deviceId.getBytes("utf8"))
                    : UUID.randomUUID();
              }
            } catch (UnsupportedEncodingException e) {
              // The charset name is a fixed constant, so this failure is rethrown unchecked rather
              // than declared.
              throw new RuntimeException(e);
            }
            PublishChecker.prefs.edit().putString("_device_id", uuid.toString()).commit();
          }
        }
      }
    }
  }
  public final String getId() {
    // Returns the 36-character UUID text, falling back to the installation-file id only when uuid
    // is null.
    return (uuid == null || uuid.toString().equals("") ? InstallationId.getInstallationId(context) : uuid.toString());
  }

  public UUID uuid;
}
