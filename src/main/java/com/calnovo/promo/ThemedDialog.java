/*
 * A Dialog whose only addition is a public constructor that passes a theme resource id through to
 * Dialog.
 */
package com.calnovo.promo;

import android.app.Dialog;
import android.content.Context;

public final class ThemedDialog extends Dialog {

    public ThemedDialog(Context context, int theme) {
        super(context, theme);
    }
}
