/*
 * Builds the share-choice dialogs and takes screenshots for sharing. Both dialog methods inflate
 * the same list layout and bind it to one static item list built at class load, so row positions 0
 * to 4 follow shareTitles. The text dialog attaches a TextShareItemClickListener and the file
 * dialog a FileShareItemClickListener.
 */
package com.calnovo.promo;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import com.calnovo.dtytx.R;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ShareDialogHelper {
    private static String[] shareTitles = new String[]{"腾讯微博", "新浪微博", "人人网", "邮件", "其他更多方式"};
    /**
     * shareIcons is indexed inside the shareTitles loop, so both arrays must keep the same length
     * and order; a shorter icon array makes class initialisation fail with an index error.
     */
    private static int[] shareIcons = new int[]{R.drawable.umeng_share_logo_tenc, R.drawable.umeng_share_logo_sina,
        R.drawable.umeng_share_logo_renren, R.drawable.weibo_icon_email, R.drawable.weibo_icon_more};
    /**
     * Shared by every dialog; each entry maps share_title and share_icon, the keys the
     * SimpleAdapter reads.
     */
    private static List shareItems = null;
    static {
        shareItems = new ArrayList();
        for (int j = 0; j < shareTitles.length; j++) {
            Map map = new HashMap();
            map.put("share_title", shareTitles[j]);
            map.put("share_icon", shareIcons[j]);
            shareItems.add(map);
        }
    }

    /**
     * Returns the name from saveImage, or null when external storage is unavailable or any step
     * throws.
     */
    public static String captureScreenshot(Activity activity) {
        String file = null;
        try {
            if (ShareUtils.isExternalStorageAvailable()) {
                Bitmap bitmap = null;
                View view = activity.getWindow().getDecorView();
                Display display = activity.getWindowManager().getDefaultDisplay();
                // Lays the decor view out at the full display size before reading its drawing
                // cache.
                view.layout(0, 0, display.getWidth(), display.getHeight());
                view.setDrawingCacheEnabled(true);
                Rect rect = new Rect();
                activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
                // rect.top of the visible frame is taken as the status bar height.
                int statusBarHeight = rect.top;
                bitmap = view.getDrawingCache();
                // 去掉状态栏
                bitmap = Bitmap.createBitmap(bitmap, 0, statusBarHeight, bitmap.getWidth(), bitmap.getHeight()-statusBarHeight);
                if (bitmap != null) {
                    ByteArrayOutputStream baos = new ByteArrayOutputStream();
                    // The crop is encoded as PNG in memory, and those bytes go to saveImage.
                    bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                    file = new ShareUtils().saveImage("jietu", baos.toByteArray());
                    // The cache and bitmap are released only after the bytes are saved.
                    if (!bitmap.isRecycled()) {
                        view.destroyDrawingCache();
                        bitmap.recycle();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return file;
    }



    /**
     * 采用腾讯微博，新浪微博，人人网等自带分享模式
     *
     * @param activity
     * @param title          分享内容的标题
     * @param description    分享内容的描述
     * @param detailLink     分享详情连接，点击查看详情将跳转到这个连接，非必须参数，如果不需要分享详情，此字段可以为空
     */
    public static void showTextShareDialog(final Activity activity, final String title, final String description, final String detailLink) {
        final ThemedDialog shareDialog = new ThemedDialog(activity, R.style.dialog);
        // Outside touches cancel the dialog without choosing an item.
        shareDialog.setCanceledOnTouchOutside(true);
        View shareView = LayoutInflater.from(activity).
                inflate(R.layout.game_select_share_way, null);
        shareDialog.addContentView(shareView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final ListView shareItemList = shareView.findViewById(R.id.share_list);
        shareItemList.setOnItemClickListener(
                new TextShareItemClickListener(shareDialog, detailLink,
                        activity, title, description));
        // Each row binds share_icon to R.id.share_icon and share_title to R.id.share_title.
        shareItemList.setAdapter(new SimpleAdapter(activity, shareItems, R.layout.game_select_share_way_item,
                new String[]{"share_icon", "share_title"},
                new int[]{R.id.share_icon, R.id.share_title}));
        shareDialog.show();
    }

    /**
     * 采用腾讯微博，新浪微博，人人网等自带分享模式
     * 邮件分享的是文件和系统通用分享分享的也是文件
     *
     * @param activity
     * @param title          分享内容的标题
     * @param filePath       分享文件的路径
     * @param detailLink     分享详情连接
     */
    public static void showFileShareDialog(final Activity activity, final String title, final String filePath, final String detailLink) {
        final ThemedDialog shareDialog = new ThemedDialog(activity, R.style.dialog);
        shareDialog.setCanceledOnTouchOutside(true);
        View shareView = LayoutInflater.from(activity).
                inflate(R.layout.game_select_share_way, null);
        shareDialog.addContentView(shareView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        final ListView shareItemList = shareView.findViewById(R.id.share_list);
        // detailLink is passed in the description slot, so the file listener uses it as the
        // caption's bracketed text.
        shareItemList.setOnItemClickListener(new FileShareItemClickListener(
                shareDialog, filePath, activity, title, detailLink));
        shareItemList.setAdapter(new SimpleAdapter(activity, shareItems, R.layout.game_select_share_way_item,
                new String[]{"share_icon", "share_title"},
                new int[]{R.id.share_icon, R.id.share_title}));
        shareDialog.show();
    }

}
