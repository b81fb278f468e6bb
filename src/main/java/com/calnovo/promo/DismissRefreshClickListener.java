/*
 * Click handler that first dismisses its dialog and then calls showOfferWall on the points
 * manager, so the dialog is closed before that call runs.
 */
package com.calnovo.promo;

import android.view.View;

final class DismissRefreshClickListener implements View.OnClickListener {
    final PointsManager manager;
    final ThemedDialog dialog;

    DismissRefreshClickListener(PointsManager manager, ThemedDialog dialog) {
        this.manager = manager;
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        manager.showOfferWall();
    }
}
