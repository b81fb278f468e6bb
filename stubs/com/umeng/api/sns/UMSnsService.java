/*
 * Stand-in for the social-share SDK's UMSnsService (sign-in and posting to Tencent, Sina and
 * Renren weibo), which is not rebuilt here. Each call opens that platform's share screen as an
 * Intent carrying the platform, the text and, where given, the picture; nothing is posted.
 */
package com.umeng.api.sns;

import android.app.Activity;
import android.content.Intent;

public final class UMSnsService {
    public static final String ACTION_SHARE = "com.umeng.api.sns.SHARE";
    public static final String EXTRA_PLATFORM = "platform";
    public static final String EXTRA_PICTURE = "picture";

    private UMSnsService() {
    }

    // listener: the SDK's result callback; the stand-in calls none.
    public static void shareToTenc(Activity activity, String text, Object listener) {
        share(activity, "tenc", null, text);
    }

    public static void shareToTenc(Activity activity, byte[] picture, String text, Object listener) {
        share(activity, "tenc", picture, text);
    }

    public static void shareToSina(Activity activity, String text, Object listener) {
        share(activity, "sina", null, text);
    }

    public static void shareToSina(Activity activity, byte[] picture, String text, Object listener) {
        share(activity, "sina", picture, text);
    }

    public static void shareToRenr(Activity activity, String text, Object listener) {
        share(activity, "renr", null, text);
    }

    public static void shareToRenr(Activity activity, byte[] picture, String text, Object listener) {
        share(activity, "renr", picture, text);
    }

    private static void share(Activity activity, String platform, byte[] picture, String text) {
        Intent intent = new Intent(ACTION_SHARE);
        intent.putExtra(EXTRA_PLATFORM, platform);
        intent.putExtra(Intent.EXTRA_TEXT, text);
        if (picture != null) {
            intent.putExtra(EXTRA_PICTURE, picture);
        }
        activity.startActivity(intent);
    }
}
