/*
 * Click handler that closes the dialog, shows a waiting toast, then asks the points manager to
 * query the balance with an empty first argument and the openvip_save_success key.
 */
package com.calnovo.promo;

import android.view.View;
import android.widget.Toast;

final class VipSaveClickListener implements View.OnClickListener {
    final PointsManager manager;
    final ThemedDialog dialog;

    VipSaveClickListener(PointsManager pointsmanager, ThemedDialog gmdialog) {
        manager = pointsmanager;
        dialog = gmdialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        // 提示用户
        Toast.makeText(manager.activity,
                "正在获取您的积分，请稍等....",
                Toast.LENGTH_LONG).show();
        // 查询积分
        try {
            // Only exceptions thrown by this call itself reach the catch and show the failure
            // toast.
            manager.queryBalanceThenOpen("", new String[]{"openvip_save_success"});
        } catch (Exception ex) {
            ex.printStackTrace();
            Toast.makeText(manager.activity, "获取积分失败,请重试！",
                    Toast.LENGTH_SHORT).show();
        }
    }
}
