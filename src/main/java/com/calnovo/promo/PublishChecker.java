/*
 * Decides whether the app counts as "published", returning the string "true" or "false"; once
 * true, it latches that in default shared preferences under "_publish_status" and the caller's
 * statusKey. checkPublished must run first because it sets the static prefs that DeviceId and
 * PublishReportThread read. Checks run in order: stored latch, launch counter, days since the date
 * in the publishdate asset, and finally an asynchronous server query whose answer can only change
 * later calls. postForm is the HTTP helper shared with the report thread.
 */
package com.calnovo.promo;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class PublishChecker {

  private static int connectTimeout = 25000;
  private static int socketTimeout = 25000;
  static SharedPreferences prefs = null;

  // 自动开启条件
  // 最小已发布天数
  private static int minPublishDays = 3;
  // 最小使用累计次数
  private static int minUseTimes = 4;
  // 多久才认为是一次启动（分钟）
  private static int useIntervalMinutes = 60;

  /**
   * Gives whole days from the parsed date, at local midnight, to now, truncated; for a date 80
   * hours back, 288,000,000 / 86,400,000 = 3. An unparsable date is treated as now, giving 0, and
   * a future date gives a negative count.
   */
  private static int daysSincePublish(final String publish_date) {
    Date publishDate = null;
    try {
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      publishDate = format.parse(publish_date);
    } catch (ParseException e) {
      e.printStackTrace();
      publishDate = new Date();
    }
    long from = publishDate.getTime();
    long to = new Date().getTime();
    long days = (to - from) / (1000 * 60 * 60 * 24);
    System.out.println("publish_date=" + publish_date + ",iDay=" + days);
    return (int) days;
  }

  /**
   * Joins the lines of asset "publishdate" with no separators and trims them; a missing or
   * unreadable asset yields today's date, so the age check then sees 0 days and fails.
   */
  private static String readPublishDate(Context context) {
    try {
      InputStreamReader inputReader = new InputStreamReader(context
          .getAssets().open("publishdate"));
      BufferedReader bufReader = new BufferedReader(inputReader);
      String line = "";
      String result = "";
      while ((line = bufReader.readLine()) != null)
        result += line;
      bufReader.close();
      return result.trim();
    } catch (Exception e) {
      e.printStackTrace();
      SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
      return format.format(new Date());
    }
  }

  public static String checkPublished(Context context, String statusKey) {
    prefs = PreferenceManager.getDefaultSharedPreferences(context);
    // 如果已经是true，那么不要再检测
    if (prefs.getBoolean("_publish_status", false)) {
      return "true";
    }

    // 间隔useIntervalMinutes后，累计一次
    long _last_use_time = prefs.getLong("_last_use_time",
        System.currentTimeMillis());
    // Minutes truncate before comparing: a gap of 61 minutes increments the counter, while 60
    // minutes 59 seconds gives 60 and does not.
    if ((System.currentTimeMillis() - _last_use_time) / (1000 * 60) > useIntervalMinutes) {
      int _use_times = prefs.getInt("_use_times", 0);
      prefs.edit().putInt("_use_times", _use_times + 1).commit();
    }

    // 如果使用次数超过minUseTimes，本地使用即停止检测
    if (prefs.getInt("_use_times", 0) > minUseTimes) {
      prefs.edit().putBoolean("_publish_status", true).commit();
      prefs.edit().putBoolean(statusKey, true).commit();
      return "true";
    }
    // Refreshed on every call that gets here, so a launch counts only after more than an hour
    // since the previous call, not since the previous counted launch.
    prefs.edit().putLong("_last_use_time", System.currentTimeMillis())
        .commit();

    String publish_date = readPublishDate(context);
    boolean publish = daysSincePublish(publish_date) >= minPublishDays;
    if (publish) {
      prefs.edit().putBoolean("_publish_status", true).commit();
      prefs.edit().putBoolean(statusKey, true).commit();
      return "true";
    } else {
      boolean netState = false;
      ConnectivityManager connectivity = (ConnectivityManager) context
          .getSystemService(Context.CONNECTIVITY_SERVICE);
      if (connectivity != null) {
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        if (info != null) {
          netState = info.isAvailable();
        }
      }
      // 网络正常，在线检测
      if (netState) {
        (new PublishReportThread(context, statusKey)).start();
      }
    }
    return "false";
  }

  /**
   * Concatenates lines with their breaks removed; a read error is printed and whatever was read so
   * far is returned, and the stream is always closed.
   */
  private static String readStream(InputStream in) {
    BufferedReader reader = new BufferedReader(new InputStreamReader(in), 8192);
    StringBuilder sb = new StringBuilder();
    String line = null;

    try {
      while ((line = reader.readLine()) != null) {
        sb.append(line);
      }
    } catch (Exception e) {
      e.printStackTrace();
    } finally {
      try {
        in.close();
      } catch (Exception e) {
        e.printStackTrace();
      }
    }
    return sb.toString();
  }

  /**
   * A null list is sent as an empty form; a non-200 status or transport failure is rethrown as a
   * plain Exception carrying the original message.
   */
  public static String postForm(String uri, List<NameValuePair> nameValuePairs) throws Exception {
    if (nameValuePairs == null) {
      nameValuePairs = new ArrayList<NameValuePair>();
    }
    BasicHttpParams httpParameters = new BasicHttpParams();
    HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
    HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

    DefaultHttpClient httpclient = new DefaultHttpClient(httpParameters);
    HttpPost httpPost = new HttpPost(uri);
    InputStream in = null;
    HttpResponse response = null;
    StringBuffer sb = null;
    try {
      // This body is encoded as GBK, unlike the crash report, which uses the utf-8 charset field.
      httpPost.setEntity(new UrlEncodedFormEntity(nameValuePairs, "gbk"));
      response = httpclient.execute(httpPost);
      if (response.getStatusLine().getStatusCode() != 200) {
        throw new Exception(
            "异常信息,DoPost请求状态："
                + response.getStatusLine().getStatusCode());
      }
      try {
        in = response.getEntity().getContent();
        sb = new StringBuffer();
        sb.append(readStream(in));
      } catch (Exception e) {
        e.printStackTrace();
      }
    } catch (Exception e) {
      e.printStackTrace();
      throw new Exception("DoPost异常信息：" + e.getMessage());
    }
    return sb.toString();
  }
}
