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
  final String _publish_status;

  PublishReportThread(Context context, final String _publish_status) {
    this.context = context;
    this._publish_status = _publish_status;
  }

  @Override
  public final void run() {
    try {
      ApplicationInfo appInfo
      = context.getPackageManager().getApplicationInfo(context.getPackageName(),
          PackageManager.GET_META_DATA);
      String appChannel
      = appInfo.metaData.getString("UMENG_CHANNEL");
      String appPname = context.getPackageName();
      String appName = context.getString(R.string.app_name);

      String mDevId = null;
      if (PublishChecker.prefs.getString("_device_id", null) == null
          || PublishChecker.prefs.getString("_device_id", null).equals("")) {
        DeviceId mDeviceId = new DeviceId(context);
        mDevId = mDeviceId.getId();
        PublishChecker.prefs.edit().putString("_device_id", mDevId).commit();
      } else {
        mDevId = PublishChecker.prefs.getString("_device_id", null);
      }
      long mTime = System.currentTimeMillis();

      String actionUrl = System.getProperty("promo.publish.url",
          "http://publish.example/api/publishapi.php");
      // 1.請求數據
      List<NameValuePair> params = new ArrayList<NameValuePair>();
      // 参数设定
      params.add(new BasicNameValuePair("appChannel", appPname + "_"
          + appChannel));
      params.add(new BasicNameValuePair("appName", appName));
      params.add(new BasicNameValuePair("deviceId", mDevId));
      params.add(new BasicNameValuePair("posttime", mTime + ""));

      String strJson;
      strJson = PublishChecker.postForm(actionUrl, params);
      System.out.println("获取发布状态：" + strJson);

      if (strJson != null && strJson.trim().equals("true")) {
        PublishChecker.prefs.edit().putBoolean("_publish_status", true).commit();
        PublishChecker.prefs.edit().putBoolean(_publish_status, true).commit();
      }
    } catch (Exception e) {
      e.printStackTrace();
    }
  }
}
