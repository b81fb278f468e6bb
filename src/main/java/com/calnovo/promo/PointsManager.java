/*
 * Shows the VIP dialog and carries out its purchase. showVipDialog fills the shared alert layout,
 * sets the button labels and gives the ok, hide and cancel buttons listeners that receive this
 * manager and the dialog. Points are kept by OfferWall; a purchase spends them there and marks its
 * keys true in the default shared preferences.
 */
package com.calnovo.promo;

import android.app.Activity;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.calnovo.dtytx.R;

import offerwall.OfferWall;

/**
 * Points and VIP: the dialog that opens the VIP with the player's offer-wall points, or opens the
 * offer wall to earn them.
 */
public final class PointsManager {
    // 开通VIP所需积分
    static final int VIP_PRICE = 100;

    final Activity activity;

    public PointsManager(Activity activity) {
        this.activity = activity;
    }

    public void showVipDialog() {
        final ThemedDialog vipDialog = new ThemedDialog(activity, R.style.dialog);
        // An outside touch closes the dialog without going through any button listener.
        vipDialog.setCanceledOnTouchOutside(true);
        View vipView = LayoutInflater.from(activity).inflate(R.layout.game_alert_dialog, null);
        // -2 is WRAP_CONTENT for both sides, so the dialog takes the size of the layout.
        vipDialog.addContentView(vipView, new ViewGroup.LayoutParams(-2, -2));
        ((TextView) vipView.findViewById(R.id.msg_content))
                .setText("\r\n开通VIP需要" + VIP_PRICE + "积分，积分可在积分墙免费获取。");
        Button vipButton = (Button) vipView.findViewById(R.id.ok_btn);
        Button pointsButton = (Button) vipView.findViewById(R.id.hide_btn);
        Button cancelButton = (Button) vipView.findViewById(R.id.cancle_btn);
        vipButton.setText("开通VIP");
        pointsButton.setText("获取积分");
        cancelButton.setText("取消");
        vipButton.setOnClickListener(new VipSaveClickListener(this, vipDialog));
        pointsButton.setOnClickListener(new DismissRefreshClickListener(this, vipDialog));
        cancelButton.setOnClickListener(new DismissClickListener(vipDialog));
        vipDialog.show();
    }

    void showOfferWall() {
        OfferWall.show(activity);
    }

    /**
     * Opens the VIP when the balance covers its price: spends it and sets each key true.
     * tag: its one caller passes it empty; nothing reads it.
     */
    void queryBalanceThenOpen(String tag, String[] keys) {
        // A balance of 30 gives the toast for 70 more points and changes nothing; a balance of 105
        // spends 100 and leaves 5, as PointsManagerTest checks.
        int points = OfferWall.queryPoints();
        if (points < VIP_PRICE) {
            Toast.makeText(activity, "积分不足，还差" + (VIP_PRICE - points) + "积分",
                    Toast.LENGTH_LONG).show();
            return;
        }
        OfferWall.spendPoints(VIP_PRICE);
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(activity).edit();
        for (String key : keys) {
            editor.putBoolean(key, true);
        }
        // commit writes synchronously, so the flags are readable as soon as this returns; the
        // points were already spent before any flag was written.
        editor.commit();
        Toast.makeText(activity, "VIP已开通，扣除" + VIP_PRICE + "积分", Toast.LENGTH_LONG).show();
    }
}
