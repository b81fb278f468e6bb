/*
 * Catches any exception no other code handled, sends its stack trace as an HTML form post to a
 * fixed report endpoint, then ends the process. The constructor fills the device and app fields
 * once from Build and PackageManager. uncaughtException reads those fields, checks for an active
 * network, and posts from a helper thread that it joins, so the upload finishes or fails before
 * the activity is finished and System.exit runs. serverUrl and apiPath are joined with no
 * separator, so any base set through initialize must end with a slash.
 */
package com.calnovo.promo;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;

public final class CrashReporter implements Thread.UncaughtExceptionHandler {

  // 发送地址
  private static String serverUrl = "http://203.0.113.10:8080/androidserver/";
  private static String apiPath = "api/comments_manager.do";

  /**
   * Both values are milliseconds, as HttpConnectionParams expects, so connecting and each read may
   * each block for up to 25 seconds before the crashing thread can go on to exit.
   */
  private static int connectTimeout = 25000;
  private static int socketTimeout = 25000;

  // app的名字
  public String appName = "软件名称";
  // 手机品牌和型号
  public String phoneModel = "手机品牌和型号";
  // app的包名
  public String packageName = "com.example.app";
  // 版本号（取系统版本）
  public String appVersion = "v1.0.1";
  // 设备类型
  public String clientType = "1";
  /**
   * Used only to form-encode the report body in the sender thread.
   */
  public String charset = "utf-8";

  private final Context context;

  /**
   * Keeps the current base when the promo.crash.url property is unset; it must run before a crash
   * to matter, because the post URL is built from serverUrl while the report is being sent.
   */
  public static void initialize() {
    serverUrl = System.getProperty("promo.crash.url", serverUrl);
  }

  public CrashReporter(Context context) {
    this.context = context;
    // 获取手机品牌和型号
    phoneModel = Build.BRAND + " " + Build.MODEL;
    // Holds the Android OS release string from Build, so reports carry the platform version rather
    // than anything read from the package.
    appVersion = Build.VERSION.RELEASE;
    this.packageName = context.getPackageName();

    // If the package lookup or label loading fails, the error is printed and appName keeps its
    // default, so construction never throws here.
    try {
      PackageManager packageManager = this.context.getPackageManager();
      PackageInfo packageInfo = packageManager.getPackageInfo(this.packageName, 0);
      try {
        this.appName = packageInfo.applicationInfo.loadLabel(packageManager).toString();
      } catch (Exception e1) {
        e1.printStackTrace();
      }
    } catch (PackageManager.NameNotFoundException e) {
      e.printStackTrace();
    }
  }

  @Override
  public void uncaughtException(Thread t, Throwable e) {
    StringWriter writer = new StringWriter();
    PrintWriter printWriter = new PrintWriter(writer);
    // Prints the full trace, including causes, into an in-memory buffer so it can be embedded as
    // text in the form field.
    e.printStackTrace(printWriter);
    String msg = writer.toString();

    // A report is attempted only when an active network says it is available; otherwise the
    // handler goes straight to finishing and exiting.
    boolean netState = false;
    ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
    if (connectivity != null) {
      NetworkInfo info = connectivity.getActiveNetworkInfo();
      if (info != null) {
        netState = info.isAvailable();
      }
    }
    if (netState) {
      List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
      nameValuePairs.add(new BasicNameValuePair("request_op", "1"));
      nameValuePairs.add(new BasicNameValuePair("data_uuid", "138758"));
      nameValuePairs.add(new BasicNameValuePair("user_name", "匿名"));
      StringBuffer sbContent = new StringBuffer();
      // The content field is an HTML fragment: a red h5 heading with app name, phone model,
      // bracketed appVersion and the context's runtime class, followed by the raw trace inside
      // pre.
      sbContent.append("<div align=\"left\"><h5 style=\"color:#FF0000;\">").append(appName)
      .append("-").append(phoneModel + " ").append("【" + appVersion + "】 ")
      .append(this.context.getClass())
      .append("</h5><pre>").append(msg)
      .append("</pre><div>");
      msg = sbContent.toString();
      nameValuePairs.add(new BasicNameValuePair("content", msg));
      // Any exception while building the request or waiting in join is printed and swallowed, so
      // the handler always reaches finish and exit.
      try {
        nameValuePairs.add(new BasicNameValuePair("app_name", appName));
        nameValuePairs.add(new BasicNameValuePair("package_name", packageName));
        nameValuePairs.add(new BasicNameValuePair("app_version", appVersion));
        nameValuePairs.add(new BasicNameValuePair("client_type", clientType));

        BasicHttpParams httpParameters = new BasicHttpParams();
        // Set the connection timeout
        HttpConnectionParams.setConnectionTimeout(httpParameters, connectTimeout);
        // Set the socket timeout
        HttpConnectionParams.setSoTimeout(httpParameters, socketTimeout);

        final DefaultHttpClient httpClient = new DefaultHttpClient(httpParameters);
        final HttpPost httpMethod = new HttpPost(serverUrl + apiPath);
        // 主线程不能联网（NetworkOnMainThreadException），在新线程中发送并等它结束再退出
        Thread sender = new Thread() {
          @Override
          public void run() {
            try {
              httpMethod.setEntity(new UrlEncodedFormEntity(nameValuePairs, charset));
              // 执行POST方法，返回HttpResponse
              HttpResponse response = httpClient.execute(httpMethod);
              // Only status 200 counts as success; either outcome is just logged to stdout and the
              // response body is never read.
              if (response.getStatusLine().getStatusCode() == 200) {
                System.out.println("UncaughtExceptionHandler  doPost():执行成功." + apiPath);
              } else {
                System.out.println("UncaughtExceptionHandler  doPost():执行失败."
                    + "状态码：" + response.getStatusLine().getStatusCode() + "." + apiPath);
              }
            } catch (IllegalStateException e1) {
              e1.printStackTrace();
            } catch (IOException e2) {
              e2.printStackTrace();
            }
          }
        };
        sender.start();
        // Blocks the crashing thread until the post completes or times out; without the join, exit
        // could kill the upload mid-request.
        sender.join();
      } catch (Exception je) {
        je.printStackTrace();
      }
    }
    // Only an Activity context is finished; an application context goes straight to exit.
    if (this.context instanceof Activity) {
      ((Activity) this.context).finish();
    }
    // This handler never passes the throwable to another handler, so exiting with status 10 is
    // what ends the process.
    System.exit(10);
  }
}
