/*
 * Click handler that only dismisses its dialog; the exit dialog wires it to the cancel button.
 */
package com.calnovo.promo;

import android.view.View;

final class DismissClickListener implements View.OnClickListener {
    final ThemedDialog dialog;

    DismissClickListener(ThemedDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
    }
}
