/*
 * Background thread that asks a remote publish endpoint whether the app is published and, if the
 * body is "true", latches the same two preference flags as PublishChecker. It posts the channel
 * (package name and UMENG_CHANNEL metadata joined by an underscore), the app_name string, the
 * device id, and the current time in milliseconds through PublishChecker.postForm. It reads
 * PublishChecker.prefs, so it must start only after checkPublished has set them. Every failure is
 * printed and dropped, leaving the flags unchanged.
 */
package com.calnovo.promo;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.calnovo.dtytx.R;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

final class PublishReportThread extends Thread {
  final Context context;
  final String statusKey;

  PublishReportThread(Context context, final String statusKey) {
    this.context = context;
    this.statusKey = statusKey;
  }

  @Override
  public final void run() {
    try {
      ApplicationInfo appInfo
      = context.getPackageManager().getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);
      // metaData is null when the manifest declares no meta-data; the resulting exception is
      // caught below and no request is sent.
      String appChannel
      = appInfo.metaData.getString("UMENG_CHANNEL");
      String appPname = context.getPackageName();
      String appName = context.getString(R.string.app_name);

      String deviceId = null;
      // DeviceId itself stores its UUID under this key, so writing its result back stores the same
      // string again.
      if (PublishChecker.prefs.getString("_device_id", null) == null
          || PublishChecker.prefs.getString("_device_id", null).equals("")) {
        deviceId = new DeviceId(context).getId();
        PublishChecker.prefs.edit().putString("_device_id", deviceId).commit();
      } else {
        deviceId = PublishChecker.prefs.getString("_device_id", null);
      }
      long postTime = System.currentTimeMillis();

      // The promo.publish.url system property, when set, replaces the default endpoint.
      String actionUrl = System.getProperty("promo.publish.url",
          "http://publish.example/api/publishapi.php");
      // 1.請求數據
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      // 参数设定
      params.add(new BasicNameValuePair("appChannel", appPname + "_"
          + appChannel));
      params.add(new BasicNameValuePair("appName", appName));
      params.add(new BasicNameValuePair("deviceId", deviceId));
      params.add(new BasicNameValuePair("posttime", postTime + ""));

      String answer = PublishChecker.postForm(actionUrl, params);
      System.out.println("获取发布状态：" + answer);

      // Only a body that is exactly "true" after trimming latches the flags; anything else leaves
      // them as they were.
      if (answer != null && answer.trim().equals("true")) {
        PublishChecker.prefs.edit().putBoolean("_publish_status", true).commit();
        PublishChecker.prefs.edit().putBoolean(statusKey, true).commit();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
